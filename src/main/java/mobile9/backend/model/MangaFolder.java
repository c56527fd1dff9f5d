/*
 * Gson holder for a manga series: id, title and link.
 */
package mobile9.backend.model;

/**
 * One manga series in the manga gallery; its id is the manga id.
 */
public class MangaFolder {

    public String id;
    public String name;
    public String link;
}
