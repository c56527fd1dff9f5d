/*
 * Gson holder for the launch target; only the fields the server sends are set, the rest stay null,
 * or 0 for id.
 */
package mobile9.backend.model;

/**
 * What the app opens at launch when the links document names it. type is file, category,
 * folder, topic or collection.
 */
public class LandingContent {

    public String type;
    public int id;
    public String app_id;
    public String manga_id;
    public String asf_id;
    public String lbf_id;
    public String gif_id;
    public String family;
    public String name;
    public String link;
    public CategoryLinks links;
    public String topic;
    public String section;
}
