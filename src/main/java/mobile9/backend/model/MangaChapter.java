/*
 * Gson holder for a chapter and the addresses of its page images.
 */
package mobile9.backend.model;

/**
 * One chapter: its number, title and the addresses of its pages.
 */
public class MangaChapter {

    public String id;
    public String name;
    public String[] pages;
}
