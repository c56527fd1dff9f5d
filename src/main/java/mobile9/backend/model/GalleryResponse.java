/*
 * Gson holder for a gallery reply; usually only the arrays that the request asks for are set, and
 * the rest stay null.
 */
package mobile9.backend.model;

/**
 * A gallery page or list: items (files, folders, suggestions, collections), or for manga the
 * series folders, or a family's categories or folders.
 */
public class GalleryResponse extends Response {

    public Item[] items;
    public MangaFolder[] manga;
    public Category[] categories;
    public Folder[] folders;
}
