/*
 * Fetches one file's details from the links document's gallery.file address and keeps each good
 * raw reply in a process-wide map keyed by file id. fetch serves a cached reply unless the call is
 * a background refresh; otherwise it makes sure the links document is loaded, requests, checks the
 * reply and caches it. parse runs on both cached and fresh text, so the family fill-in and the
 * support filter are applied again each time with the current list of families. fetch can block on
 * LinksBackend.load and on the request, so it belongs off the main thread.
 */
package mobile9.backend;

import android.os.Bundle;

import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobile9.backend.model.File;
import mobile9.backend.model.GalleryFile;
import mobile9.backend.model.GalleryFileResponse;
import mobile9.common.Thumb;
import mobile9.core.App;
import mobile9.core.Http;
import mobile9.core.Result;

/**
 * Loads one file for the file screen: the file, its related files and its appzilo offer. A reply
 * seen before in this run is served at once, flagged "update_background", and the caller then
 * fetches again with those extras to refresh it; that fetch's result carries the flag only when
 * it fails, so a failed refresh stays silent.
 */
public class FileBackend {

    /**
     * Raw JSON of the last good reply per file id, shared by every FileBackend in the process,
     * hence the synchronized access; entries are only ever added or replaced, never removed.
     */
    private static final Map<String, String> cache = new HashMap<String, String>();

    private final GalleryFile file;

    public FileBackend(GalleryFile file) {
        this.file = file;
    }

    public final String getRequestTag() {
        // One tag per file id, so two backends for the same file share it.
        return "file_backend." + file.getFileId();
    }

    public final Result fetch(Bundle extras) {
        // Works on a copy, so the flag written below never changes the caller's bundle.
        final Bundle params = extras != null ? new Bundle(extras) : new Bundle();
        final boolean background = params.getBoolean("update_background", false);
        final String key = file.getFileId();

        // A background refresh skips the cache and always goes to the network.
        if (!background) {
            final String json;
            synchronized (cache) {
                json = cache.get(key);
            }
            // A cached string that no longer parses counts as a miss and falls through to the
            // network instead of returning an error.
            final GalleryFileResponse response = json != null ? parse(json) : null;
            if (response != null) {
                params.putBoolean("update_background", true);
                return new Result(null, response, params);
            }
        }

        // The file address comes from the links document, so it is loaded first; a failure there
        // is returned with this call's extras.
        if (!LinksBackend.isReady()) {
            final Result links = LinksBackend.getInstance().load(null);
            if (!links.isSuccess()) {
                links.extras = params;
                return links;
            }
        }
        final Result result = Http.newRequest().setUrl(buildUrl()).setTag(getRequestTag()).execute();
        if (!result.isSuccess()) {
            result.extras = params;
            return result;
        }
        final GalleryFileResponse response = parse((String) result.data);
        // The reply must parse, say "ok" and contain a file; otherwise the error is DATA, or
        // CUSTOM with the server's first message as its text.
        if (response == null || !"ok".equals(response.status) || response.file == null) {
            final Result error = new Result(mobile9.core.Error.DATA, null, params);
            if (response != null && response.messages != null && response.messages.length > 0) {
                error.error = mobile9.core.Error.CUSTOM;
                error.text = response.messages[0];
            }
            return error;
        }
        // Only a good reply is cached, so a failed request never replaces an earlier good one.
        synchronized (cache) {
            cache.put(key, (String) result.data);
        }
        // Cleared even when the call was a background refresh, so only a failed refresh still
        // carries the flag the caller passed in.
        params.putBoolean("update_background", false);
        return new Result(null, response, params);
    }

    /**
     * The reply with the file's family filled in where the server left it out, and the related
     * files the app can't handle removed.
     */
    private GalleryFileResponse parse(String json) {
        GalleryFileResponse response = null;
        try {
            response = App.getGson().fromJson(json, GalleryFileResponse.class);
        } catch (JsonSyntaxException e) {
        }
        if (response != null && response.file != null) {
            // The requested file's family is the fallback, e.g. a reply with no family for a file
            // opened from the "ringtones" gallery keeps "ringtones".
            if (response.file.family == null || response.file.family.isEmpty()) {
                response.file.family = file.family;
            }
            if (response.file.related_files != null) {
                final List<File> related = new ArrayList<File>();
                for (File f : response.file.related_files) {
                    // Related files inherit the main file's family before the support check,
                    // because isSupported tests the family.
                    if (f.family == null || f.family.isEmpty()) {
                        f.family = response.file.family;
                    }
                    if (GalleryBackend.isSupported(f)) {
                        related.add(f);
                    }
                }
                // The array is always rebuilt, so it is empty rather than null when every related
                // file is unsupported.
                response.file.related_files = related.toArray(new File[related.size()]);
            }
        }
        return response;
    }

    /**
     * The links document's file address with the one id the file carries: id, or else its
     * lbf, gif, mgif, manga, asf or app id.
     */
    private String buildUrl() {
        final Map<String, String> args = new HashMap<String, String>();
        // An id of 0 means no numeric id; the string ids are then tried in this fixed order, and
        // only the first non-empty one is sent.
        if (file.id != 0) {
            args.put("id", String.valueOf(file.id));
        } else if (notEmpty(file.lbf_id)) {
            args.put("lbf", file.lbf_id);
        } else if (notEmpty(file.gif_id)) {
            args.put("gif", file.gif_id);
        } else if (notEmpty(file.mgif_id)) {
            args.put("mgif", file.mgif_id);
        } else if (notEmpty(file.manga_id)) {
            args.put("manga", file.manga_id);
        } else if (notEmpty(file.asf_id)) {
            args.put("asf", file.asf_id);
        } else if (notEmpty(file.app_id)) {
            args.put("app", file.app_id);
        }
        // With no family, nothing from Thumb is added to the query.
        if (notEmpty(file.family)) {
            Thumb.addFamilyArgs(file.family, args);
        }
        // With no id the query carries only the family arguments; if the document has no
        // gallery.file link, the url is empty.
        return LinksBackend.buildUrl(LinksBackend.getLink("gallery.file"), args);
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
