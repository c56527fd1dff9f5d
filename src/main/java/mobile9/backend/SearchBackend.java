/*
 * Answers search requests with MatrixCursor results and keeps a short list of recent queries in
 * shared preferences. search() either filters the manga gallery locally by name, or looks up a
 * SearchTable row cached for a day, and only on a miss or expiry calls the server through a URL
 * from LinksBackend, caching any reply with status "ok". Server and cached replies both go through
 * toResult(), which turns tag results into cursor rows. addRecentQuery() changes the in-memory
 * list that the constructor read from preferences, then writes the whole list back as JSON.
 */
package mobile9.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.gson.JsonSyntaxException;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mobile9.adapter.model.RecentSearches;
import mobile9.backend.model.MangaFolder;
import mobile9.backend.model.SearchResponse;
import mobile9.backend.model.TagResult;
import mobile9.core.App;
import mobile9.core.Http;
import mobile9.core.Result;
import mobile9.database.SearchTable;
import mobile9.util.Utils;

public class SearchBackend {
  private SharedPreferences prefs;
  private String recentSearchesKey = "recent_searches";
  /**
   * Read from preferences once in the constructor and then only changed in memory by
   * addRecentQuery(), which saves it back each time.
   */
  private RecentSearches recentSearches;
  /**
   * Created on the first manga search and reused after that, so later searches use the same manga
   * gallery backend.
   */
  private GalleryBackend galleryBackend;

  public String tag = "search_backend";

  public SearchBackend(Context context) {
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    final String json = prefs.getString(recentSearchesKey, null);

    if (json != null) {
      recentSearches = App.getGson().fromJson(json, RecentSearches.class);
    } else {
      recentSearches = new RecentSearches();
    }
  }

  /**
   * Takes "query", "section_id" and "family_id" from params. The result data is a cursor with
   * columns _id, title and result (the item as JSON), or a failing Result from LinksBackend or
   * Http.
   */
  public final Result search(Bundle params) {
    final String query = params.getString("query");
    final String section = params.getString("section_id");
    final String family = params.getString("family_id");
    Result result;

    // Manga searches never reach the server: every folder from the gallery backend is matched
    // locally against the query.
    if (family != null && family.equals("manga")) {
      final MatrixCursor cursor = new MatrixCursor(
          new String[] {"_id", "title", "result"}
      );
      String q = null;

      if (params != null && (q = params.getString("query")) != null) {
        q = q.toLowerCase();
      }

      if (q != null) {
        if (galleryBackend == null) {
          galleryBackend = new GalleryBackend("manga", 1);
        }

        // The gallery is loaded again on every manga search, and a failed load leaves the cursor
        // empty rather than passing the error on.
        final Result folders = galleryBackend.load(null);

        if (folders.isSuccess()) {
          int i = 0;
          final MangaFolder data[] = ((MangaFolder[]) folders.data);

          if (data != null) {
            for (MangaFolder item : data) {
              // Both sides are lower-cased, so this is a case-insensitive substring match: "nar"
              // matches a folder named "Naruto".
              if (item.name.toLowerCase().contains(q)) {
                // _id counts only the matching rows, so the three matches out of ten folders get
                // ids 0, 1 and 2.
                cursor.addRow(new Object[] {
                    i++, item.name, App.getGson().toJson(item, MangaFolder.class)
                });
              }
            }
          }
        }
      }
      result = new Result(null, cursor, params);
    } else {
      if (query != null) {
        // At most one cached row is used per combination of query, family and section, and it is
        // rewritten further down instead of a second row being added.
        SearchTable item = Select.from(SearchTable.class)
                               .where(Condition.prop("query").eq(query),
                                  Condition.prop("family_id").eq(family), Condition.prop("section_id")
                                                                   .eq(section))
                               .first();
        SearchResponse response = null;

        if (item != null) {
          Calendar cacheTimeout = Utils.toCalendar(item.getTimestamp());
          // 86400 seconds is 24 hours, so a row saved at noon serves the same query until noon the
          // next day.
          cacheTimeout.add(Calendar.SECOND, 86400);

          if (Calendar.getInstance().before(cacheTimeout)) {
            try {
              response =
                  App.getGson().fromJson(item.getJsonData(), SearchResponse.class);
            } catch (JsonSyntaxException e) {
            }
            // If the cached JSON cannot be parsed, response stays null and the code falls through
            // to a fresh request.
            if (response != null) {
              return toResult(response, params);
            }
          }
        }
        // Link lookups below need LinksBackend to be loaded, and its failing result is returned
        // unchanged.
        if (!LinksBackend.isReady()) {
          result = LinksBackend.getInstance().load(null);
          if (!result.isSuccess()) {
            return result;
          }
        }
        Map<String, String> args = new HashMap<String, String>();
        String baseUrl = "";
        String url = "";

        // An empty query is still sent, but without the "q" argument.
        if (!query.isEmpty()) {
          args.put("q", query);
        }
        // A section link takes precedence: the family link is used only when no section_id was
        // given.
        if (section != null) {
          baseUrl = LinksBackend.getLink("search.section." + section);
        } else if (family != null) {
          baseUrl = LinksBackend.getLink("search." + family);
        }

        if (baseUrl.isEmpty()) {
          new StringBuilder()
              .append("sectionId=")
              .append(section)
              .append(", familyId=")
              .append(family)
              .append(", LinksBackend.isReady()=")
              .append(LinksBackend.isReady())
              .append(", sections=")
              .append(LinksBackend.getSections().toString())
              .append(", families=")
              .append(LinksBackend.getFamilies().toString());
        } else {
          url = LinksBackend.buildUrl(baseUrl, args);
        }
        // With no link for this section or family, no request is made and a DATA error is
        // returned.
        if (url.isEmpty()) {
          result = new Result(mobile9.core.Error.DATA);
        } else {
          result = Http.newRequest().setUrl(url).setTag(tag).execute();

          if (result.isSuccess()) {
            final String json = (String) result.data;

            try {
              response = App.getGson().fromJson(json, SearchResponse.class);
            } catch (JsonSyntaxException e) {
            }
            if (response != null && response.status.equals("ok")) {
              // An expired row found earlier is updated in place, and a new row is made only when
              // none existed.
              if (item == null) {
                item = new SearchTable();
                item.setQuery(query);
                item.setSectionId(section);
                item.setFamilyId(family);
              }
              item.setJsonData(json);
              item.setTimestamp(Utils.currentTimestamp());
              item.save();
              result = toResult(response, params);
            } else {
              // An unreadable reply or one without status "ok" is a data error.
              result = new Result(mobile9.core.Error.DATA);
            }
          }
        }
      } else {
        // With no query at all, the result carries no data and no request is made.
        result = new Result(null, null, params);
      }
    }
    return result;
  }

  public final void addRecentQuery(String query) {
    // The newest query goes first. An equal older entry is not removed, so the same text can
    // appear twice.
    recentSearches.queries.add(0, query);
    final Iterator<String> iterator = recentSearches.queries.iterator();
    int i = 0;
    while (iterator.hasNext()) {
      iterator.next();
      // Only indexes 0 and 1 survive: for [new, a, b, c], the entries b and c are removed, leaving
      // [new, a].
      if (i++ >= 2) {
        iterator.remove();
      }
    }

    final String json = App.getGson().toJson(recentSearches, RecentSearches.class);
    // apply() writes in the background, so the call does not wait for storage.
    prefs.edit().putString(recentSearchesKey, json).apply();
  }

  private static Result toResult(SearchResponse response, Bundle params) {
    final MatrixCursor cursor = new MatrixCursor(
        new String[] {"_id", "title", "result"}
    );

    if (response.results != null) {
      int i = 0;

      for (mobile9.backend.model.Result item : response.results) {
        // Results of any other subclass are skipped and take no _id.
        if (item instanceof TagResult) {
          final TagResult tagResult = (TagResult) item;
          cursor.addRow(new Object[] {
              i++, tagResult.tag, App.getGson().toJson(tagResult, TagResult.class)
          });
          // The check runs after i is incremented, so the loop stops at 19 rows: when the 19th tag
          // is added, i becomes 19 and 19 + 1 reaches 20.
          if (i + 1 >= 20)
            break;
        }
      }
    }
    return new Result(null, cursor, params);
  }
}
