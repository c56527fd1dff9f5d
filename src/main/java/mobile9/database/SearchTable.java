/*
 * Persists one search reply as a Sugar ORM record, which stores the private fields as columns. The
 * key fields (query, family, section) only have setters and are written so the row can be found.
 * The reply JSON and its save time are what get read back.
 */
package mobile9.database;

import com.orm.SugarRecord;

/**
 * A cached search: the reply's JSON for one query, family and section, and when it was saved
 * (epoch seconds).
 */
public class SearchTable extends SugarRecord {

    private String query;
    private String familyId;
    private String sectionId;
    private String jsonData;
    private int timestamp;

    /**
     * Sugar ORM needs this no-argument constructor to build a record when it reads a row.
     */
    public SearchTable() {
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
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
