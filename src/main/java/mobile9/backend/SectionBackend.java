/*
 * Loads the paged item list of one section, serving the SectionTable cache while it is under
 * thirty minutes old or whenever the device is offline, and otherwise fetching from a section URL
 * built from LinksBackend. loadSection() keeps the current page in an instance field, so the mode
 * of each call decides whether the list restarts or moves on. Fresh replies with status "ok" are
 * cached per section, family set, page and Config.getUniqueId() value. Cached and fresh replies
 * both pass through filterItems(), which drops items of unknown families and unsupported files.
 * getCacheKey() tags the HTTP request.
 */
package mobile9.backend;

import android.os.Bundle;

import com.google.gson.JsonSyntaxException;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobile9.backend.model.File;
import mobile9.backend.model.GalleryCollection;
import mobile9.backend.model.GalleryFolder;
import mobile9.backend.model.GalleryFolderGroup;
import mobile9.backend.model.Item;
import mobile9.backend.model.SectionResponse;
import mobile9.common.Thumb;
import mobile9.core.App;
import mobile9.core.Config;
import mobile9.core.Http;
import mobile9.core.Result;
import mobile9.database.SectionTable;
import mobile9.util.Utils;

public class SectionBackend {
  private String sectionId;
  /**
   * The section's family ids joined with no separator, worked out once from LinksBackend and used
   * as part of the cache key.
   */
  private String families;
  /**
   * Current page number. It stays 0 until a call with mode 1 or mode 4 sets it.
   */
  private int page;

  public SectionBackend(String sectionId) { this.sectionId = sectionId; }

  /**
   * Mode 4 moves to the next page and mode 1 restarts at page 1, while any other mode loads the
   * current page again. The page used is written back into params as "page_num", and "timestamp"
   * is set to the time the returned data was stored.
   */
  public final Result loadSection(Bundle params) {
    final int mode = params.getInt("mode");

    if (mode == 4) {
      page++;
    } else if (mode == 1) {
      page = 1;
    }
    params.putInt("page_num", page);

    if (!LinksBackend.isReady()) {
      final Result links = LinksBackend.getInstance().load(null);
      if (!links.isSuccess()) {
        return links;
      }
    }
    Result result;

    // Worked out only once per instance: for families "a" and "b" the value is "ab", and later
    // changes in LinksBackend are not picked up.
    if (families == null) {
      final StringBuilder builder = new StringBuilder();
      for (String id : LinksBackend.getSectionFamilies(sectionId)) {
        builder.append(id);
      }
      families = builder.toString();
    }

    SectionTable item = Select.from(SectionTable.class)
                            .where(Condition.prop("section_id").eq(sectionId),
                               Condition.prop("families").eq(families),
                               Condition.prop("page_num").eq(page),
                               Condition.prop("lang").eq(Config.getUniqueId()))
                            .first();
    boolean expired;
    SectionResponse response = null;

    if (item != null) {
      final Calendar cacheTimeout = Utils.toCalendar(item.getTimestamp());
      // 1800 seconds is thirty minutes. While offline, the row is used whatever its age.
      cacheTimeout.add(Calendar.SECOND, 1800);
      expired = Calendar.getInstance().after(cacheTimeout);

      // The cache is used while it is fresh, or always when offline
      if (Utils.isOnline() ? !expired : true) {
        try {
          response =
              App.getGson().fromJson(item.getJsonData(), SectionResponse.class);
        } catch (JsonSyntaxException e) {
        }
        // Unparseable cached JSON leaves response null and leads to a network request, even when
        // offline.
        if (response != null) {
          params.putInt("timestamp", item.getTimestamp());
          return filterItems(response, params);
        }
      }
    }

    result = Http.newRequest().setUrl(buildUrl()).setTag(getCacheKey())
                 .execute();

    if (result.isSuccess()) {
      final String json = (String) result.data;

      try {
        response = App.getGson().fromJson(json, SectionResponse.class);
      } catch (JsonSyntaxException e) {
      }

      // Any reply other than status "ok", including an unparseable one, becomes a DATA error,
      // while a failed request is returned as it is.
      if (response != null && response.status.equals("ok")) {
        if (item == null) {
          item = new SectionTable();
          item.setSectionId(sectionId);
          item.setFamilies(families);
          item.setLang(Config.getUniqueId());
        } else if (page == 1) {
          SectionTable.deleteAll(
              SectionTable.class, "section_id = ? AND families = ? AND lang = ?",
              sectionId, families, Config.getUniqueId()
          );
        }
        item.setPageNum(page);
        item.setJsonData(json);
        int timestamp = Utils.currentTimestamp();
        params.putInt("timestamp", timestamp);
        item.setTimestamp(timestamp);
        item.save();
        return filterItems(response, params);
      } else {
        return new Result(mobile9.core.Error.DATA);
      }
    }

    return result;
  }

  /**
   * Loads LinksBackend if needed to learn the known families. Folders and collections of unknown
   * families are dropped, and the remaining ones keep only the files GalleryBackend supports, each
   * stamped with its container's family. Folder groups pass through unchanged, and items of any
   * other type are dropped. The response is changed in place.
   */
  private static Result filterItems(SectionResponse response, Bundle params) {
    final List<Item> items = new ArrayList<Item>();
    Result result;

    if (!LinksBackend.isReady()) {
      result = LinksBackend.getInstance().load(null);
      if (!result.isSuccess()) {
        return result;
      }
    }

    final Set<String> families = LinksBackend.getFamilies();

    for (Item item : response.items) {
      GalleryFolder folder;
      GalleryCollection collection;

      if (item instanceof GalleryFolder) {
        folder = (GalleryFolder) item;

        if (families.contains(folder.family)) {
          final List<File> files = new ArrayList<File>();

          for (File file : folder.files) {
            if (GalleryBackend.isSupported(file)) {
              // Files get their family from their folder here, because later code handles files
              // without their folder.
              file.family = folder.family;
              files.add(file);
            }
          }
          folder.files = files.toArray(new File[files.size()]);
          items.add(folder);
        }
      } else if (item instanceof GalleryCollection) {
        collection = (GalleryCollection) item;

        if (families.contains(collection.family)) {
          final List<File> files = new ArrayList<File>();

          for (File file : collection.files) {
            if (GalleryBackend.isSupported(file)) {
              file.family = collection.family;
              files.add(file);
            }
          }
          collection.files = files.toArray(new File[files.size()]);
          items.add(collection);
        }
      } else if (item instanceof GalleryFolderGroup) {
        items.add(item);
      }
    }
    response.items = items.toArray(new Item[items.size()]);
    return new Result(null, response, params);
  }

  /**
   * Adds the page as "pg" along with Thumb's section arguments. If the section link's path starts
   * with "s", the page is also put into the path: "/s/wallpapers" with page 3 becomes
   * "/s/wallpapers/3/".
   */
  private String buildUrl() {
    final Map<String, String> args = new HashMap<String, String>();
    String url = "";

    args.put("pg", String.valueOf(page));
    Thumb.addSectionArgs(sectionId, args);

    url = LinksBackend.getLink("sections." + sectionId);

    try {
      final URL urlObj = new URL(url);
      final List<String> parts = new ArrayList<String>();

      for (String segment : urlObj.getPath().split("\\/")) {
        if (segment.isEmpty()) {
          continue;
        }
        // Segments are collected only if the first non-empty one is "s", and then all later
        // non-empty ones are kept. A path starting with anything else leaves parts empty, and the
        // link is used unchanged.
        if (!parts.isEmpty() || segment.equals("s")) {
          parts.add(segment);
        } else {
          break;
        }
      }
      // A page segment is added only for exactly two segments. "/s/a/b" keeps three segments and
      // gets no page in the path.
      if (parts.size() == 2) {
        parts.add(String.valueOf(page));
      }
      if (!parts.isEmpty()) {
        final StringBuilder builder = new StringBuilder();

        for (String part : parts) {
          builder.append(part).append("/");
        }
        final String query = urlObj.getQuery();
        // The URL is rebuilt from protocol, host, path and query only, so a port or fragment in
        // the link is not kept.
        url = urlObj.getProtocol() + "://" + urlObj.getHost() + "/" +
            builder.toString() +
            ((query != null && !query.isEmpty()) ? "?" + query : "");
      }
    } catch (MalformedURLException e) {
    }

    if (url.isEmpty()) {
      new StringBuilder()
          .append("mSectionId=")
          .append(sectionId)
          .append(", LinksBackend.isReady()=")
          .append(LinksBackend.isReady())
          .append(", sections=")
          .append(LinksBackend.getSections().toString());
    }
    // A link that does not parse as a URL reaches this point unchanged.
    return LinksBackend.buildUrl(url, args);
  }

  public final String getCacheKey() {
    return String.format("section_backend.%s", sectionId);
  }
}
