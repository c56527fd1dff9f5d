/*
 * Holds a family id, a sort order and a page cursor, and sends every request through request,
 * which makes sure the links document is loaded, picks the address, adds the family arguments,
 * GETs it and parses a GalleryResponse. load adds the sort and page arguments, then either returns
 * the manga series as they are or filters the items, dropping files that isSupported rejects.
 * loadFilters takes folders or categories from the same response type. isSupported is static, and
 * FileBackend also uses it for related files.
 */
package mobile9.backend;

import android.os.Bundle;

import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobile9.backend.model.File;
import mobile9.backend.model.GalleryResponse;
import mobile9.backend.model.Item;
import mobile9.common.Thumb;
import mobile9.core.App;
import mobile9.core.Http;
import mobile9.core.Result;

/**
 * Loads a family's gallery, page by page, in one sort order, or the files at a filter's,
 * collection's or suggestion's address; and a family's categories or folders.
 */
public class GalleryBackend {
    private String familyId;
    private int sortType;
    /**
     * Last page requested, 0 until the first load; each instance holds one paging cursor, so one
     * instance serves one list.
     */
    private int page;

    public GalleryBackend(String familyId, int sortType) {
        this.familyId = familyId;
        this.sortType = sortType;
    }

    /**
     * params may be null. "mode" 4 moves to the next page and 1 restarts at page 1; otherwise the
     * current page loads again (page 1 at first). "link", when given, is the files address to
     * page through instead of the family's. The page loaded goes back in extras as "page_num".
     * data is the manga series (MangaFolder[]) for the manga family, otherwise the page's items
     * (Item[]: files, folders, suggestions, collections), empty past the last page.
     */
    public final Result load(Bundle params) {
        if (params == null) {
            params = new Bundle();
        }
        final int mode = params.getInt("mode");
        // Trace from a new backend: mode 0 loads page 1, mode 4 loads 2, mode 0 reloads 2, mode 1
        // goes back to 1; a first call with mode 4 also gives 1. The page moves before the
        // request, so after a failure a call without mode 4 retries that same page.
        if (mode == 4) {
            page++;
        } else if (mode == 1 || page == 0) {
            page = 1;
        }
        // Written into the caller's own bundle before the request, so errors that carry params
        // report the page that was tried.
        params.putInt("page_num", page);

        final Map<String, String> args = new HashMap<String, String>();
        args.put("sort", String.valueOf(sortType));
        args.put("pg", String.valueOf(page));
        final Result result = request(params.getString("link"), "files", args, params);
        if (!result.isSuccess()) {
            return result;
        }
        final GalleryResponse response = (GalleryResponse) result.data;
        // The manga family's reply carries series instead of items and skips the support filter.
        if (familyId.equals("manga")) {
            result.data = response.manga;
            return result;
        }
        final List<Item> items = new ArrayList<Item>();
        if (response.items != null) {
            for (Item item : response.items) {
                if (item instanceof File) {
                    final File file = (File) item;
                    // A missing family defaults to this gallery's family, which isSupported needs.
                    if (file.family == null || file.family.isEmpty()) {
                        file.family = familyId;
                    }
                    // Unsupported files are dropped; folders, collections and other items that are
                    // not files always pass.
                    if (!isSupported(file)) {
                        continue;
                    }
                }
                items.add(item);
            }
        }
        // data is swapped inside the same result, so the extras set by request stay.
        result.data = items.toArray(new Item[items.size()]);
        return result;
    }

    /**
     * The family's categories or folders, as "filter_type" says ("categories" or "folders"), or
     * the list at "link" (a filter's own categories or folders address). data is Category[] or
     * Folder[].
     */
    public final Result loadFilters(Bundle params) {
        // Unlike load, params must not be null here.
        final String type = params.getString("filter_type");
        // No sort or page arguments; only the family arguments that request adds are sent.
        final Result result = request(params.getString("link"), type, new HashMap<String, String>(), params);
        if (result.isSuccess()) {
            final GalleryResponse response = (GalleryResponse) result.data;
            // Any type other than "folders" reads categories.
            result.data = "folders".equals(type) ? response.folders : response.categories;
        }
        return result;
    }

    /**
     * GETs link, or the family's address of that kind from the links document, and reads the
     * reply as a GalleryResponse.
     */
    private Result request(String link, String kind, Map<String, String> args, Bundle params) {
        // The family address comes from the links document, so it is loaded first.
        if (!LinksBackend.isReady()) {
            final Result links = LinksBackend.getInstance().load(null);
            if (!links.isSuccess()) {
                return links;
            }
        }
        // An explicit link wins; otherwise the address sits under family.<id>.<kind>, e.g.
        // family.manga.files.
        final String url = link != null && !link.isEmpty() ? link : LinksBackend.getLink("family." + familyId + "." + kind);
        // getLink answers "" when the path is absent, so a family missing from the document fails
        // as DATA without any request.
        if (url.isEmpty()) {
            return new Result(mobile9.core.Error.DATA, null, params);
        }
        // Added into the caller's map, so load's sort and pg are sent along with the family
        // arguments.
        Thumb.addFamilyArgs(familyId, args);
        final Result result = Http.newRequest().setUrl(LinksBackend.buildUrl(url, args))
                .setTag(getRequestTag()).execute();
        if (!result.isSuccess()) {
            result.extras = params;
            return result;
        }
        GalleryResponse response = null;
        try {
            response = App.getGson().fromJson((String) result.data, GalleryResponse.class);
        } catch (JsonSyntaxException e) {
        }
        // Both an unparsable reply and a status other than "ok" become DATA.
        if (response == null || !"ok".equals(response.status)) {
            return new Result(mobile9.core.Error.DATA, null, params);
        }
        return new Result(null, response, params);
    }

    public final String getRequestTag() {
        // Instances with the same family and sort share a tag, across all pages.
        return String.format("gallery_backend.%s.%s", familyId, sortType);
    }

    /**
     * Whether the app can show and open a file: it has an id, its family (when it has one) is a
     * family of the links document, and messages and themes, which are told apart by extension,
     * have one.
     */
    public static boolean isSupported(File file) {
        // An empty id leaves nothing to request the file by.
        if (file == null || file.getFileId().isEmpty()) {
            return false;
        }
        final String family = file.getFamilyId();
        // && binds tighter than ||, so with a null ext, messages that are not playable and all
        // themes are rejected, while playable messages pass.
        if ((family.equals("messages") && !file.playable || family.equals("themes")) && file.ext == null) {
            return false;
        }
        // An empty family passes; any other must be a key of the links document's family map,
        // which is empty before the first load, so until then every file with a family is
        // rejected.
        return family.isEmpty() || LinksBackend.getFamilies().contains(family);
    }
}
