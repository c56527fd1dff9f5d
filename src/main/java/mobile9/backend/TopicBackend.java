/*
 * Loads one topic's overview, its files and collections, for a family, a section or an explicit
 * link. A TopicTable row is used while it is under an hour old or whenever the device is offline,
 * and otherwise the overview is fetched and a reply with status "ok" is cached. Before returning,
 * fillFamilies() gives every file a family, taken from the topic or from its collection when the
 * file has none. The constructor's type picks the default overview link, and getCacheKey() tags
 * the request.
 */
package mobile9.backend;

import android.os.Bundle;

import com.google.gson.JsonSyntaxException;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import mobile9.backend.model.File;
import mobile9.backend.model.GalleryCollection;
import mobile9.backend.model.TopicResponse;
import mobile9.common.Thumb;
import mobile9.core.Analytics;
import mobile9.core.App;
import mobile9.core.Config;
import mobile9.core.Http;
import mobile9.core.Http.Request;
import mobile9.core.Result;
import mobile9.database.TopicTable;
import mobile9.util.Utils;

public class TopicBackend {
  private String familyId;
  private String sectionId;
  private int type;

  public TopicBackend(String familyId, String sectionId, int type) {
    this.familyId = familyId;
    this.sectionId = sectionId;
    this.type = type;
  }

  /**
   * Reads "topic" and an optional "link" from params, both of which may be missing. A reply
   * without status "ok" becomes a CUSTOM error carrying the server's first message, or a DATA
   * error when there is no message.
   */
  public final Result loadTopic(Bundle params) {
    String link = null, topic = null;
    if (params != null) {
      topic = params.getString("topic");
      link = params.getString("link");
    }
    int type = 0;

    // Only types 1 and 2 are kept for the cache key. Any other value is stored as 0.
    if (this.type == 1) {
      type = 1;
    } else if (this.type == 2) {
      type = 2;
    }

    // The cache uses the given family id or, failing that, the section's family ids joined
    // together ("a" and "b" give "ab"), and otherwise an empty string.
    String familyId = "";

    if (this.familyId != null) {
      familyId = this.familyId;
    } else if (sectionId != null) {
      Result links;

      if (!LinksBackend.isReady()) {
        links = LinksBackend.getInstance().load(null);
        if (!links.isSuccess()) {
          return links;
        }
      }

      final StringBuilder builder = new StringBuilder();
      for (String id : LinksBackend.getSectionFamilies(sectionId)) {
        builder.append(id);
      }
      familyId = builder.toString();
    }
    TopicResponse response = null;
    TopicTable item = Select.from(TopicTable.class)
                          .where(Condition.prop("type").eq(type), Condition.prop("topic").eq(topic),
                             Condition.prop("family_id").eq(familyId),
                             Condition.prop("lang").eq(Config.getUniqueId()))
                          .first();
    if (item != null) {
      final Calendar cacheTimeout = Utils.toCalendar(item.getTimestamp());
      // 3600 seconds is one hour. While offline, the row is used whatever its age.
      cacheTimeout.add(Calendar.SECOND, 3600);
      final boolean expired = Calendar.getInstance().after(cacheTimeout);

      // The cache is used while it is fresh, or always when offline
      if (Utils.isOnline() ? !expired : true) {
        try {
          response = App.getGson().fromJson(item.getJsonData(), TopicResponse.class);
        } catch (JsonSyntaxException e) {
        }
        if (response != null) {
          return fillFamilies(response, topic);
        }
      }
    }

    Result result;
    Request request = Http.newRequest();
    String url = "";
    Map<String, String> args = new HashMap<String, String>();

    args.put("tp", topic);

    // An explicit link wins over the type's overview link and also asks for the list view with
    // cat=list. A type other than 1 or 2 with no link leaves the URL empty.
    if (link != null) {
      args.put("cat", "list");
      url = link;
    } else if (this.type == 1) {
      url = LinksBackend.getLink("topic_overview.section." + sectionId);
    } else if (this.type == 2) {
      url = LinksBackend.getLink("topic_overview.gallery." + this.familyId);
    }
    // Thumbnail arguments follow the section when there is one, and otherwise the family.
    if (sectionId != null) {
      Thumb.addSectionArgs(sectionId, args);
    } else if (this.familyId != null) {
      Thumb.addFamilyArgs(this.familyId, args);
    }

    if (url.isEmpty()) {
      new StringBuilder()
          .append("link=")
          .append(link)
          .append(", mSectionId=")
          .append(sectionId)
          .append(", mFamilyId=")
          .append(this.familyId)
          .append(", LinksBackend.isReady()=")
          .append(LinksBackend.isReady())
          .append(", sections=")
          .append(LinksBackend.getSections().toString())
          .append(", families=")
          .append(LinksBackend.getFamilies().toString());
    }
    result = request.setUrl(LinksBackend.buildUrl(url, args)).setTag(getCacheKey())
                 .execute();

    if (result.isSuccess()) {
      final String json = (String) result.data;

      try {
        response = App.getGson().fromJson(json, TopicResponse.class);
      } catch (JsonSyntaxException e) {
      }
      if (response != null) {
        if (response.status.equals("ok")) {
          if (item == null) {
            item = new TopicTable();
            item.setType(type);
            item.setTopic(topic);
            item.setFamilyId(familyId);
            item.setLang(Config.getUniqueId());
          }
          item.setJsonData(json);
          item.setTimestamp(Utils.currentTimestamp());
          item.save();
          return fillFamilies(response, topic);
        } else if (response.messages.length > 0) {
          result = new Result(mobile9.core.Error.CUSTOM);
          result.text = response.messages[0];
          return result;
        }
      }
      result = new Result(mobile9.core.Error.DATA);
    }
    return result;
  }

  /**
   * Sends an analytics event when the topic has no files. Files that have no family take the
   * topic's family, and files in a collection take that collection's family. The response is
   * changed in place.
   */
  private Result fillFamilies(TopicResponse response, String topic) {
    if (response.topic.files == null || response.topic.files.length == 0) {
      Analytics.sendEvent("topic_overview", "no_file",
                          "family=" + familyId + ", section=" + sectionId +
                              ", topic=" + topic);
    }

    if (response.topic.files != null && response.topic.family != null
        && !response.topic.family.isEmpty()) {
      for (File file : response.topic.files) {
        if (file.family == null || file.family.isEmpty()) {
          file.family = response.topic.family;
        }
      }
    }

    if (response.collections != null && response.collections.length > 0) {
      for (GalleryCollection c : response.collections) {
        if (c.family != null && !c.family.isEmpty()) {
          for (File file : c.files) {
            if (file.family == null || file.family.isEmpty()) {
              file.family = c.family;
            }
          }
        }
      }
    }
    return new Result(null, response);
  }

  /**
   * The key is built from the constructor's family id, section id and type, so a null field
   * appears as "null" in it.
   */
  public final String getCacheKey() {
    return String.format("topic_backend.%s.%s.%s",
                         familyId, sectionId, type);
  }
}
