/*
 * Public-field holder for a collection's family, link, total, cover image and thumbnails.
 */
package mobile9.backend.model;

public class Collection extends Item {

    public String family;
    public String link;
    public int total;
    public String cover_img;
    public String[] thumbs;

}
