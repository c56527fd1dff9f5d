/*
 * Persists one page of a section reply as a Sugar ORM record, keyed by section, family set, page
 * number and language. Those key fields only have setters and exist for the row lookup. The reply
 * JSON and its save time in epoch seconds are read back through getters.
 */
package mobile9.database;

import com.orm.SugarRecord;

/**
 * A cached page of a section: the reply's JSON for one section, family set, page and language,
 * and when it was saved (epoch seconds).
 */
public class SectionTable extends SugarRecord {

    private String sectionId;
    private String families;
    private int pageNum;
    private String lang;
    private String jsonData;
    private int timestamp;

    /**
     * Sugar ORM needs this no-argument constructor to create the record when it loads a row.
     */
    public SectionTable() {
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setFamilies(String families) {
        this.families = families;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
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
