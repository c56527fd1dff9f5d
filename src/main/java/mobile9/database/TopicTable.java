/*
 * Persists one topic overview reply as a Sugar ORM record, keyed by type, topic, family and
 * language. The key fields only have setters, written so the row can be found. The reply JSON and
 * its save time are read back.
 */
package mobile9.database;

import com.orm.SugarRecord;

/**
 * A cached topic overview: the reply's JSON for one type, topic, family and language, and when it
 * was saved (epoch seconds).
 */
public class TopicTable extends SugarRecord {

    private int type;
    private String topic;
    private String familyId;
    private String lang;
    private String jsonData;
    private int timestamp;

    /**
     * Sugar ORM needs this no-argument constructor to build records from rows.
     */
    public TopicTable() {
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
