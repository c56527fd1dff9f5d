/*
 * Public-field holder for a gallery's title, family, sort value and category links.
 */
package mobile9.backend.model;

public class Gallery extends Item {

    public String title;
    public String family;
    public int sorting;
    public CategoryLinks links;
}
