/*
 * Serves a JSON catalogue over the JDK's built-in HttpServer. handle merges query and form-body
 * parameters into one map, with body values replacing query ones of the same name, then calls
 * route under the class lock; route dispatches on the first path segment and builds the reply from
 * the catalogue. The reply's Java type sets the status and content type: null gives 404, a caught
 * RuntimeException gives 500 with its text, a String is sent as HTML, bytes get a media type from
 * the path's extension, and any other reply is sent as JSON. The catalogue, the premium flag and
 * the logged-in member names are static state shared by all requests; start loads the catalogue
 * through reset when none is loaded, and put and reset change what later requests see. Listings
 * are paged by the catalogue's page_size, or by 3 when it is absent or not a number.
 */
package contentserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's content servers: gallery.example (links document, sections, galleries,
 * files, topics, search, member, payment and one-day-pass pages, media), www.store.example
 * (update notice, apk) and www.appzilo.com (offer pages). It listens on 127.0.0.1 and is reached
 * as an HTTP proxy, so requests keep the app's own URLs. Every reply is built from the request and
 * the catalogue (stubs/server/catalogue.json, or -Dcontentserver.catalogue); its links name the
 * request's host. Members and passes are never premium unless a test calls setPremium(true).
 */
public final class ContentServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;
    private static JsonObject catalogue;
    private static volatile boolean premium;
    /** Names of the members who logged in, by id. */
    private static final Map<String, String> members = new HashMap<>();

    public static synchronized void start(int port) throws IOException {
        if (server == null) {
            if (catalogue == null) {
                reset();
            }
            System.setProperty("java.awt.headless", "true");
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", ContentServer::handle);
            server.start();
        }
    }

    /** Not under the class lock, which a request being answered waits for. */
    public static void stop() {
        final HttpServer s;
        synchronized (ContentServer.class) {
            s = server;
            server = null;
        }
        if (s != null) {
            s.stop(0);
        }
    }

    /** The port listened on (after start(0) too), or -1 when stopped. */
    public static synchronized int getPort() {
        return server != null ? server.getAddress().getPort() : -1;
    }

    public static void setPremium(boolean value) {
        premium = value;
    }

    /** Replaces a top-level catalogue entry, such as "landing" or "updates", with this JSON. */
    public static synchronized void put(String key, String json) {
        catalogue.add(key, new JsonParser().parse(json));
    }

    /** Reads the catalogue afresh and clears premium. */
    public static synchronized void reset() throws IOException {
        final String path = System.getProperty("contentserver.catalogue", "stubs/server/catalogue.json");
        catalogue = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(path)), "UTF-8")).getAsJsonObject();
        premium = false;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("content server on 127.0.0.1:" + getPort());
    }

    private static void handle(HttpExchange ex) throws IOException {
        final String path = ex.getRequestURI().getPath();
        Object reply;
        try {
            final Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            final InputStream in = ex.getRequestBody();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            q.putAll(params(body.toString("UTF-8")));
            synchronized (ContentServer.class) {
                reply = route(path.replaceAll("^/+|/+$", "").split("/"), q, "http://" + ex.getRequestHeaders().getFirst("Host"));
            }
        } catch (RuntimeException e) {
            reply = e;
        }
        String type = "application/json";
        if (reply instanceof String) {
            type = "text/html; charset=utf-8";
        } else if (reply instanceof byte[]) {
            type = path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif"
                    : path.endsWith(".wav") ? "audio/wav" : path.endsWith(".avi") ? "video/x-msvideo" : "application/octet-stream";
        }
        final byte[] bytes = reply instanceof byte[] ? (byte[]) reply : (reply instanceof JsonElement
                ? GSON.toJson((JsonElement) reply) : String.valueOf(reply)).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(reply == null ? 404 : reply instanceof Exception ? 500 : 200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A JsonElement (JSON reply), a String (HTML page), bytes (media) or null (not found). */
    private static Object route(String[] segments, Map<String, String> q, String base) throws IOException {
        final String sub = segments.length > 1 ? segments[1] : "";
        switch (segments[0]) {
            case "api":
                switch (sub) {
                    case "links": return links(base);
                    case "gallery": return gallery(q, base);
                    case "filters":
                        final String type = "folders".equals(q.get("type")) ? "folders" : "categories";
                        return ok(type, filters(q.get("f"), type, q.get("parent"), base));
                    case "file": return file(q, base);
                    case "topic": return topic(q, base);
                    case "search": return search(q, base);
                    default: return null;
                }
            case "s":
                return section(sub, segments.length > 2 ? num(segments[2], 1) : num(q.get("pg"), 1), base);
            case "member":
                if (sub.equals("status") || q.containsKey("user")) {
                    final String id = q.containsKey("user") ? "m" + Math.abs(q.get("user").hashCode()) : q.get("id");
                    if (q.containsKey("user")) {
                        members.put(id, q.get("user"));
                    }
                    final JsonObject member = obj("id", id, "name", members.containsKey(id) ? members.get(id) : id);
                    member.addProperty("premium", premium);
                    return ok("member", member);
                }
                // No text on the form: the login dialog reads any page text as the login's reply.
                return "<html><body><form action=\"/member/login/\"><input name=\"user\">"
                        + "<input type=\"submit\" value=\"Log in\"></form></body></html>";
            case "pay":
                return page("Payment", q.get("premium_type") + ": payment is not available here. <a href=\"intent://payment_"
                        + (premium ? "success" : "fail") + "\">Back</a>");
            case "pass":
                if ("1".equals(q.get(""))) {
                    return ok("premium_pass", premium);
                }
                return page("One-day pass", "video".equals(q.get("by")) ? "<a href=\"intent://watch_video\">Watch a video</a>"
                        : "<a href=\"market://details?id=com.example.offer\">Open the offer</a>");
            case "o":
                final JsonObject offer = find("appzilo", "id", sub);
                return offer == null ? null : page(str(offer, "name"), "<a href=\"market://details?id=" + str(offer, "app_id") + "\">Get it</a>");
            case "berry":
                final JsonObject update = catalogue.getAsJsonObject("updates").getAsJsonObject(String.valueOf(q.get("app")));
                if (update == null) {
                    return error("No such app");
                } else if ("download".equals(q.get("act"))) {
                    return str(update, "version").equals(q.get("v")) ? Media.zip(new String[] {"AndroidManifest.xml", "classes.dex"},
                            new byte[][] {(q.get("app") + " " + q.get("v")).getBytes("UTF-8"), null}, q.get("v").hashCode()) : null;
                }
                final JsonObject notice = update.deepCopy();
                final String direct = base + "/berry/?act=download&app=" + q.get("app") + "&v=" + str(update, "version");
                notice.addProperty("status", "ok");
                notice.addProperty("app", q.get("app"));
                notice.addProperty("update", bool(update, "in_store") ? "market://details?id=" + q.get("app") : direct);
                notice.addProperty("upgrade", direct);
                return notice;
            case "img":
                final String name = segments.length > 2 ? segments[2] : "";
                return name.startsWith("thumb") ? Media.image("png", 96, 96, sub.hashCode(), 1)
                        : Media.image("png", 240, 400, sub.hashCode(), num(name.replaceAll("\\D", ""), 1));
            case "manga":
                return segments.length == 4 && find("manga", "id", sub) != null
                        ? Media.image("png", 240, 360, (sub + segments[2]).hashCode(), num(segments[3].replaceAll("\\D", ""), 1)) : null;
            case "media":
            case "dl":
                final JsonObject f = find("files", "id", sub.replaceAll("\\..*", ""));
                return f == null ? null : bytes(f);
            default:
                return null;
        }
    }

    private static JsonObject links(String base) {
        final JsonObject search = obj("section", new JsonObject()), sections = new JsonObject(), families = new JsonObject();
        final JsonObject overview = obj("section", new JsonObject(), "gallery", new JsonObject());
        for (JsonObject s : list(catalogue.getAsJsonArray("sections"))) {
            final String id = str(s, "id");
            search.getAsJsonObject("section").addProperty(id, base + "/api/search/?s=" + id);
            overview.getAsJsonObject("section").addProperty(id, base + "/api/topic/?s=" + id);
            sections.add(id, obj("name", s.get("name"), "link", base + "/s/" + id + "/", "families", s.get("families")));
        }
        for (String family : catalogue.getAsJsonObject("families").keySet()) {
            search.addProperty(family, base + "/api/search/?f=" + family);
            overview.getAsJsonObject("gallery").addProperty(family, base + "/api/topic/?f=" + family);
            families.add(family, categoryLinks(base, family, "cat", ""));
        }
        return ok("app_source", catalogue.get("app_source"), "search", search, "payment", base + "/pay/",
                "member", obj("login", base + "/member/login/", "status", base + "/member/status/"),
                "incentivized", obj("ad_url", base + "/pass/?by=ad", "video_url", base + "/pass/?by=video"),
                "content", catalogue.get("landing"), "gallery", obj("file", base + "/api/file/"),
                "sections", sections, "family", families, "topic_overview", overview);
    }

    /** Page pg of a section: its folders (with their files), collections and folder groups. */
    private static JsonObject section(String id, int pg, String base) {
        final JsonObject s = find("sections", "id", id);
        final JsonArray items = new JsonArray();
        for (JsonObject ref : pageOf(list(s != null ? s.getAsJsonArray("items") : new JsonArray()), pg)) {
            if (ref.has("folder")) {
                final JsonObject item = gallery(folder(str(ref, "folder")), "folder", base);
                item.add("files", cards(where("folder", str(ref, "folder")), base));
                items.add(item);
            } else if (ref.has("collection")) {
                items.add(collection(find("collections", "id", str(ref, "collection")), base));
            } else {
                final String family = str(ref, "folder_group");
                items.add(obj("type", "folder_group", "name", ref.has("name") ? str(ref, "name") : family, "family", family,
                        "folders", filters(family, "folders", null, base)));
            }
        }
        return s == null ? error("No such section") : ok("items", items);
    }

    /** A folder as a list item of the given type: GalleryFolder or GallerySuggestion. */
    private static JsonObject gallery(JsonObject folder, String type, String base) {
        final JsonObject item = filter(base, str(folder, "family"), folder, "folders");
        item.addProperty("id", num(str(folder, "id"), 0));
        item.addProperty("type", type);
        item.addProperty("family", str(folder, "family"));
        item.addProperty("title", str(folder, "name"));
        return item;
    }

    /** Files of a family, category, folder or collection, sorted and paged; or manga series. */
    private static JsonObject gallery(Map<String, String> q, String base) {
        final String family = q.get("f");
        final int pg = num(q.get("pg"), 1), sort = num(q.get("sort"), 1);
        final JsonArray items = new JsonArray();
        if ("manga".equals(family)) {
            for (JsonObject m : list(catalogue.getAsJsonArray("manga"))) {
                if (!q.containsKey("cat") || q.get("cat").equals(str(m, "category"))) {
                    items.add(obj("id", str(m, "id"), "name", str(m, "name"), "link", base + "/manga/?id=" + str(m, "id")));
                }
            }
            return ok("manga", items);
        }
        final List<JsonObject> files = where("family", family);
        final JsonObject c = find("collections", "id", q.get("collection"));
        files.removeIf(f -> q.containsKey("cat") && !q.get("cat").equals(str(f, "category"))
                || q.containsKey("folder") && !q.get("folder").equals(str(f, "folder"))
                || c != null && !has(c.getAsJsonArray("files"), str(f, "id")));
        final JsonObject fam = catalogue.getAsJsonObject("families").getAsJsonObject(family);
        if (pg == 1 && c == null && !q.containsKey("cat") && !q.containsKey("folder") && fam != null && fam.has("suggestions")) {
            for (JsonObject s : list(fam.getAsJsonArray("suggestions"))) {
                final JsonObject item = gallery(folder(str(s, "id")), "suggestion", base);
                item.addProperty("sorting", sort);
                item.add("gallery", s.get("gallery"));
                items.add(item);
            }
        }
        files.sort(sort == 1 ? Comparator.comparingInt((JsonObject f) -> -num(str(f, "downloads"), 0))
                : sort == 2 ? Comparator.comparingInt((JsonObject f) -> -num(str(f, "id"), 0))
                : Comparator.comparing((JsonObject f) -> str(f, "name")));
        items.addAll(cards(pageOf(files, pg), base));
        return ok("items", items);
    }

    private static JsonArray filters(String family, String type, String parent, String base) {
        final JsonArray result = new JsonArray();
        final JsonObject fam = catalogue.getAsJsonObject("families").getAsJsonObject(family);
        for (JsonObject f : list(fam != null ? fam.getAsJsonArray(type) : new JsonArray())) {
            if (parent == null || parent.equals(str(f, "category"))) {
                result.add(filter(base, family, f, type));
            }
        }
        return result;
    }

    /** A category or folder with its links. */
    private static JsonObject filter(String base, String family, JsonObject f, String type) {
        return obj("id", str(f, "id"), "name", str(f, "name"),
                "links", categoryLinks(base, family, type.equals("folders") ? "folder" : "cat", str(f, "id")));
    }

    /** A gallery's links: its files, and (not for a folder) its categories and folders. */
    private static JsonObject categoryLinks(String base, String family, String key, String id) {
        final String files = base + "/api/gallery/?f=" + family + (id.isEmpty() ? "" : "&" + key + "=" + id);
        final String filters = base + "/api/filters/?f=" + family + "&type=";
        return key.equals("folder") ? obj("files", files) : obj("files", files,
                "categories", id.isEmpty() ? filters + "categories" : null,
                "folders", filters + "folders" + (id.isEmpty() ? "" : "&parent=" + id));
    }

    /** One file by whichever id the request names, with related files and appzilo offers. */
    private static JsonObject file(Map<String, String> q, String base) {
        final JsonObject m = find("manga", "id", q.get("manga"));
        if (m != null) {
            return ok("file", manga(m, base));
        }
        JsonObject f = null;
        for (String key : new String[] {"id", "lbf", "gif", "mgif", "asf", "app"}) {
            if (f == null && q.containsKey(key)) {
                f = find("files", key.equals("id") ? key : key + "_id", q.get(key));
            }
        }
        if (f == null) {
            return error("File not found");
        }
        final JsonObject file = card(f, base);
        final JsonArray previews = new JsonArray();
        for (int i = 1; i <= num(str(f, "previews"), 0); i++) {
            previews.add(base + "/img/" + str(f, "id") + "/p" + i + ".png");
        }
        final List<JsonObject> related = where("folder", str(f, "folder"));
        related.remove(f);
        file.add("content", f.get("content"));
        file.add("previews", previews);
        file.add("related_files", cards(related, base));
        final JsonArray ads = new JsonArray();
        for (JsonObject o : "apps".equals(str(f, "family")) ? list(catalogue.getAsJsonArray("appzilo")) : new ArrayList<JsonObject>()) {
            ads.add(offer(o, base));
        }
        final JsonObject offer = find("appzilo", "id", str(f, "appzilo"));
        return ok("file", file, "appzilo", offer != null ? offer(offer, base) : null, "appzilo_ads", ads);
    }

    /** A manga series as a file, with its volumes, chapters and their pages. */
    private static JsonObject manga(JsonObject m, String base) {
        final String id = str(m, "id"), link = base + "/manga/?id=" + id;
        final JsonArray volumes = new JsonArray();
        JsonObject latest = null;
        for (JsonObject v : list(m.getAsJsonArray("volumes"))) {
            final JsonArray chapters = new JsonArray();
            for (JsonObject c : list(v.getAsJsonArray("chapters"))) {
                final JsonArray pages = new JsonArray();
                for (int i = 1; i <= num(str(c, "pages"), 0); i++) {
                    pages.add(base + "/manga/" + id + "/" + str(c, "id") + "/" + i + ".png");
                }
                chapters.add(latest = obj("id", str(c, "id"), "name", str(c, "name"), "pages", pages));
            }
            volumes.add(obj("name", str(v, "name"), "chapters", chapters));
        }
        return obj("type", "file", "family", "manga", "manga_id", id, "name", str(m, "name"), "kind", "free",
                "thumb", base + "/img/" + id + "/thumb.png", "links", obj("file", link, "share", link),
                "volumes", volumes, "latest_chapter", latest);
    }

    /**
     * A topic: the files tagged t (or tp) in a section (s) or family (f), their folders and
     * collections. With cat=list and a folder id as tp, that folder's files only.
     */
    private static JsonObject topic(Map<String, String> q, String base) {
        final String tp = q.get("tp");
        final boolean inFolder = "list".equals(q.get("cat")) && folder(tp) != null;
        final String tag = q.containsKey("t") ? q.get("t") : inFolder ? null : tp;
        if (tag == null || tag.isEmpty()) {
            return error("No topic given");
        }
        final List<JsonObject> files = scoped(q);
        files.removeIf(f -> !has(f.getAsJsonArray("tags"), tag) || inFolder && !tp.equals(str(f, "folder")));
        final JsonArray folders = new JsonArray(), collections = new JsonArray();
        for (JsonObject f : files) {
            addOnce(folders, filter(base, str(f, "family"), folder(str(f, "folder")), "folders"));
            for (JsonObject c : list(catalogue.getAsJsonArray("collections"))) {
                if (has(c.getAsJsonArray("files"), str(f, "id"))) {
                    addOnce(collections, collection(c, base));
                }
            }
        }
        final String family = q.containsKey("f") ? q.get("f") : files.isEmpty() ? null : str(files.get(0), "family");
        return ok("topic", obj("name", Character.toUpperCase(tag.charAt(0)) + tag.substring(1), "family", family,
                "link", base + "/api/topic/?t=" + tag + "&" + scope(q), "files", cards(files, base), "folders", folders),
                "collections", collections);
    }

    /** The tags of a section's or family's files that contain q, as topic results. */
    private static JsonObject search(Map<String, String> q, String base) {
        if (!q.containsKey("q")) {
            return error("No query given");
        }
        final String query = q.get("q").toLowerCase();
        final JsonArray results = new JsonArray();
        for (JsonObject f : scoped(q)) {
            for (JsonElement t : f.has("tags") ? f.getAsJsonArray("tags") : new JsonArray()) {
                if (t.getAsString().contains(query) && results.size() < 20) {
                    addOnce(results, obj("type", "tag", "tag", t, "link", base + "/api/topic/?t=" + t.getAsString() + "&" + scope(q)));
                }
            }
        }
        return ok("results", results);
    }

    /** A file's own bytes, made for its extension. */
    private static byte[] bytes(JsonObject f) throws IOException {
        final int id = num(str(f, "id"), 0), seconds = num(str(f, "duration"), 2);
        switch (str(f, "ext")) {
            case "wav": return Media.wav(seconds, id);
            case "gif": return Media.image("gif", 64, 64, id, 2);
            case "png": return Media.image("png", 240, 400, id, 1);
            case "avi": return Media.avi(seconds, id);
            case "apk": return Media.zip(new String[] {"AndroidManifest.xml", "classes.dex"},
                    new byte[][] {str(f, "app_id").getBytes("UTF-8"), null}, id);
            case "zip": return Media.zip(new String[] {"icons/1.png", "icons/2.png"},
                    new byte[][] {Media.image("png", 48, 48, id, 1), Media.image("png", 48, 48, id, 2)}, id);
            default: return String.valueOf(str(f, "content")).getBytes("UTF-8");
        }
    }

    /** A file as cards show it, with its links. */
    private static JsonObject card(JsonObject f, String base) {
        final String id = str(f, "id"), ext = str(f, "ext");
        final JsonObject card = f.deepCopy(), folder = folder(str(f, "folder"));
        for (String key : new String[] {"tags", "category", "downloads", "content", "previews", "appzilo"}) {
            card.remove(key);
        }
        final String page = base + "/f/" + id + "/";
        final String media = ext.equals("png") ? base + "/img/" + id + "/full.png" : base + "/media/" + id + "." + ext;
        final String market = f.has("app_id") ? "market://details?id=" + str(f, "app_id") : null;
        for (Map.Entry<String, JsonElement> e : obj("type", "file", "folder", folder != null ? str(folder, "name") : null,
                "folder_id", num(str(f, "folder"), 0), "kind", f.has("kind") ? str(f, "kind") : "free",
                "thumb", base + "/img/" + id + "/thumb.png", "links", obj("file", page, "media", media, "share", page,
                "download", base + "/dl/" + id + "/" + id + "." + ext, "market", market)).entrySet()) {
            card.add(e.getKey(), e.getValue());
        }
        return card;
    }

    private static JsonObject offer(JsonObject o, String base) {
        final JsonObject offer = o.deepCopy();
        offer.addProperty("kind", "free");
        offer.addProperty("thumb", base + "/img/" + str(o, "id") + "/thumb.png");
        offer.add("links", obj("file", "http://www.appzilo.com/o/" + str(o, "id") + "/"));
        return offer;
    }

    private static JsonObject collection(JsonObject c, String base) {
        final List<JsonObject> files = new ArrayList<>();
        final JsonArray thumbs = new JsonArray();
        for (JsonElement id : c.getAsJsonArray("files")) {
            files.add(find("files", "id", id.getAsString()));
            thumbs.add(base + "/img/" + id.getAsString() + "/thumb.png");
        }
        return obj("type", "collection", "id", c.get("id"), "name", str(c, "name"), "family", str(c, "family"),
                "link", base + "/api/gallery/?f=" + str(c, "family") + "&collection=" + str(c, "id"),
                "total", files.size(), "cover_img", thumbs.size() > 0 ? thumbs.get(0) : null, "thumbs", thumbs,
                "files", cards(files, base));
    }

    private static JsonArray cards(List<JsonObject> files, String base) {
        final JsonArray cards = new JsonArray();
        for (JsonObject f : files) {
            cards.add(card(f, base));
        }
        return cards;
    }

    /** The files of the request's section (s) or family (f). */
    private static List<JsonObject> scoped(Map<String, String> q) {
        final JsonObject section = find("sections", "id", q.get("s"));
        final List<JsonObject> files = list(catalogue.getAsJsonArray("files"));
        files.removeIf(f -> section != null ? !has(section.getAsJsonArray("families"), str(f, "family")) : !str(f, "family").equals(q.get("f")));
        return files;
    }

    private static String scope(Map<String, String> q) {
        return q.containsKey("s") ? "s=" + q.get("s") : "f=" + q.get("f");
    }

    private static List<JsonObject> where(String key, String value) {
        final List<JsonObject> files = list(catalogue.getAsJsonArray("files"));
        files.removeIf(f -> !String.valueOf(value).equals(str(f, key)));
        return files;
    }

    /** A folder of any family, named with its family; null when there is none. */
    private static JsonObject folder(String id) {
        for (Map.Entry<String, JsonElement> fam : catalogue.getAsJsonObject("families").entrySet()) {
            for (JsonObject folder : list(fam.getValue().getAsJsonObject().getAsJsonArray("folders"))) {
                if (str(folder, "id").equals(id)) {
                    final JsonObject copy = folder.deepCopy();
                    copy.addProperty("family", fam.getKey());
                    return copy;
                }
            }
        }
        return null;
    }

    private static <T> List<T> pageOf(List<T> all, int pg) {
        final int size = num(str(catalogue, "page_size"), 3), from = Math.min(all.size(), Math.max(0, pg - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static List<JsonObject> list(JsonArray array) {
        final List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject find(String listName, String key, String value) {
        for (JsonObject o : list(catalogue.getAsJsonArray(listName))) {
            if (value != null && value.equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    private static boolean has(JsonArray array, String value) {
        for (JsonElement e : array != null ? array : new JsonArray()) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static void addOnce(JsonArray array, JsonElement e) {
        if (!array.contains(e)) {
            array.add(e);
        }
    }

    /** An object of key, value pairs; values are JSON, or turned into JSON. */
    private static JsonObject obj(Object... pairs) {
        final JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            final Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : v == null ? JsonNull.INSTANCE : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonObject ok(Object... pairs) {
        final JsonObject o = obj(pairs);
        o.addProperty("status", "ok");
        o.add("messages", new JsonArray());
        return o;
    }

    private static JsonObject error(String message) {
        final JsonArray messages = new JsonArray();
        messages.add(message);
        return obj("status", "error", "messages", messages);
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>";
    }

    private static String str(JsonObject o, String key) {
        final JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> params(String raw) throws IOException {
        final Map<String, String> q = new LinkedHashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            final int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }
}
