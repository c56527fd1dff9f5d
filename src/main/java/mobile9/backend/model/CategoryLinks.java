/*
 * Gson holder for one gallery's addresses; any of the three may be null when the server omits it.
 */
package mobile9.backend.model;

/**
 * The addresses of one gallery: its files (sorted with "sort", paged with "pg"), and the lists
 * of its categories and folders (either may be absent).
 */
public class CategoryLinks {

    public String files;
    public String categories;
    public String folders;
}
