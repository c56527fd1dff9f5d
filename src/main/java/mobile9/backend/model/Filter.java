/*
 * Shared shape of categories and folders: an id, a name and their gallery links.
 */
package mobile9.backend.model;

/**
 * A category or folder of a family's gallery.
 */
public class Filter {

    public String id;
    public String name;
    public CategoryLinks links;
}
