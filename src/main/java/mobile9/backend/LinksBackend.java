/*
 * Keeps the single parsed links document in static fields shared by the whole process, both as a
 * typed LinksResponse and as a raw JSON tree. load runs one network load at a time on the instance
 * lock and swaps the document in under the class lock, which the static getters also take, so
 * readers never wait for the network. After each successful load, a main-thread callback tells the
 * listener whether this was the first document or a replacement. buildUrl and resolveUrl turn
 * addresses from the document into request urls.
 */
package mobile9.backend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobile9.backend.model.IncentivizedLinks;
import mobile9.backend.model.LandingContent;
import mobile9.backend.model.LinksResponse;
import mobile9.backend.model.SectionLinks;
import mobile9.core.App;
import mobile9.core.Config;
import mobile9.core.Http;
import mobile9.core.Result;

/**
 * The links document: the addresses of every section, family gallery, search, topic overview,
 * member and payment page, and the landing content. It is loaded once (load or getItems, on a
 * worker thread) and then read through the static getters, which answer empty values until then.
 */
public class LinksBackend {

    public interface Listener {
        /**
         * The links document has loaded for the first time.
         */
        void showLandingContent();

        /**
         * A later load replaced the links document.
         */
        void refreshSectionPager();
    }

    private static final LinksBackend instance = new LinksBackend();
    /**
     * Volatile so the posted runnable sees the latest listener, whichever thread set it.
     */
    private static volatile Listener listener;
    /**
     * Read without a lock by isReady; set only under the class lock, after links and tree are
     * stored.
     */
    private static volatile boolean ready;
    /**
     * Count of successful loads; load compares it before and after waiting for the instance lock.
     */
    private static int loads;
    /**
     * Typed and raw forms of the same reply, always replaced together; getLink walks tree, the
     * other getters read links.
     */
    private static LinksResponse links;
    private static JsonObject tree;

    public static LinksBackend getInstance() {
        return instance;
    }

    /**
     * Callbacks run on the main thread while a listener is set; null stops them.
     */
    public static void setListener(Listener l) {
        listener = l;
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isLoaded() {
        return isReady();
    }

    /**
     * Fetches the links document and keeps it. Blocking. A caller that waited while another
     * load finished gets that load's document without asking again.
     */
    public final Result load(Bundle params) {
        // loads is read before queuing on the instance lock; if it changed by the time this thread
        // gets in, another load finished while it waited.
        final int seen;
        synchronized (LinksBackend.class) {
            seen = loads;
        }
        // The instance lock keeps network loads one at a time, and the class lock is held only
        // briefly, so the synchronized static getters are never blocked during the request.
        synchronized (instance) {
            synchronized (LinksBackend.class) {
                if (ready && loads != seen) {
                    return new Result(null, links, params);
                }
            }
            // A failed request leaves the old document, ready and loads untouched.
            final Result result = Http.newRequest().setUrl(Config.LINKS_URL).setTag("links_backend")
                    .execute();
            if (!result.isSuccess()) {
                result.extras = params;
                return result;
            }
            LinksResponse response = null;
            JsonObject json = null;
            try {
                // Parsed once into a tree and mapped from that tree, so both forms come from the
                // same text; a top level that is not an object throws IllegalStateException,
                // caught along with parse errors.
                json = new JsonParser().parse((String) result.data).getAsJsonObject();
                response = App.getGson().fromJson(json, LinksResponse.class);
            } catch (JsonParseException | IllegalStateException e) {
            }
            if (response == null || !"ok".equals(response.status)) {
                return new Result(mobile9.core.Error.DATA, null, params);
            }
            final boolean first;
            // All four fields change under one class lock, so a getter never sees links and tree
            // from different loads.
            synchronized (LinksBackend.class) {
                first = !ready;
                links = response;
                tree = json;
                loads++;
                ready = true;
            }
            // Posted to the main looper, so callbacks run on the UI thread after load returns; the
            // listener is read when the runnable runs, not when it is posted.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final Listener l = listener;
                    if (l != null) {
                        if (first) {
                            l.showLandingContent();
                        } else {
                            l.refreshSectionPager();
                        }
                    }
                }
            });
            return new Result(null, response, params);
        }
    }

    public final Result getItems(Bundle params) {
        return load(params);
    }

    /**
     * The string at a dotted path of the links document, such as "search.section.home"; for an
     * object there, its "link". "" when there is none.
     */
    public static synchronized String getLink(String key) {
        // Before the first load tree is null and the first step answers "". For
        // "family.manga.files" the walk goes tree, family, manga, files, and if that node is an
        // object its "link" is returned.
        JsonElement node = tree;
        for (String part : key.split("\\.")) {
            if (node == null || !node.isJsonObject()) {
                return "";
            }
            node = node.getAsJsonObject().get(part);
        }
        if (node != null && node.isJsonObject()) {
            node = node.getAsJsonObject().get("link");
        }
        // Arrays, objects without a string link and JSON null give ""; a number or boolean comes
        // back as its string form.
        return node != null && node.isJsonPrimitive() ? node.getAsString() : "";
    }

    /**
     * The url with args added as its query (after any query it has). Null values are left out;
     * an empty url stays empty.
     */
    public static String buildUrl(String url, Map<String, String> args) {
        // Null args leave the url as it is, and a null url becomes "".
        if (url == null || url.isEmpty() || args == null) {
            return url == null ? "" : url;
        }
        final StringBuilder builder = new StringBuilder(url);
        // E.g. "a?x=1" with pg 2 gives "a?x=1&pg=2", and "a" gives "a?pg=2"; argument order
        // follows the map's iteration, which for a HashMap is unspecified.
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> arg : args.entrySet()) {
            if (arg.getValue() == null) {
                continue;
            }
            // Keys and values are form-encoded, so a space becomes "+" and "&" becomes "%26".
            builder.append(separator).append(encode(arg.getKey())).append('=').append(encode(arg.getValue()));
            separator = '&';
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * A link as the update notice gives it, made absolute against the links document's address.
     */
    public static String resolveUrl(String url) {
        if (url == null) {
            return "";
        }
        try {
            // A relative link resolves against the links address and an absolute one comes back
            // unchanged; a link URI cannot parse is returned as given.
            return URI.create(Config.LINKS_URL).resolve(url).toString();
        } catch (IllegalArgumentException e) {
            return url;
        }
    }

    /**
     * The family ids a section shows, in the document's order.
     */
    public static synchronized List<String> getSectionFamilies(String sectionId) {
        // A missing section or section list gives a new empty list.
        final SectionLinks section = links != null && links.sections != null ? links.sections.get(sectionId) : null;
        if (section == null || section.families == null) {
            return new ArrayList<String>();
        }
        // A fixed-size list backed by the document's own array, unlike the fresh copies the set
        // getters return.
        return Arrays.asList(section.families);
    }

    public static synchronized Set<String> getFamilies() {
        // A fresh LinkedHashSet on each call, in the map's iteration order, so callers may change
        // it without touching the document.
        return links != null && links.family != null
                ? new LinkedHashSet<String>(links.family.keySet()) : new LinkedHashSet<String>();
    }

    /**
     * The section ids in the document's order (the home tabs). A section's title is
     * getLink("sections.<id>.name").
     */
    public static synchronized Set<String> getSections() {
        return links != null && links.sections != null
                ? new LinkedHashSet<String>(links.sections.keySet()) : new LinkedHashSet<String>();
    }

    public static synchronized LandingContent getLandingContent() {
        // Null before the first load.
        return links != null ? links.content : null;
    }

    /**
     * Where this build of the app is distributed ("store" for the store build); "" when the
     * document does not say.
     */
    public static String getAppSource() {
        return getLink("app_source");
    }

    public static synchronized String getLoginUrl() {
        return links != null && links.member != null && links.member.login != null ? links.member.login : "";
    }

    public static synchronized String getPayUrl() {
        return links != null && links.payment != null ? links.payment : "";
    }

    public static synchronized IncentivizedLinks getIncentivizedLinks() {
        // An empty IncentivizedLinks instead of null, so callers can read its fields at once.
        return links != null && links.incentivized != null ? links.incentivized : new IncentivizedLinks();
    }
}
