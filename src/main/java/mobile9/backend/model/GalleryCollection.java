/*
 * A Collection that also carries its files, filled by Gson.
 */
package mobile9.backend.model;

public class GalleryCollection extends Collection {

    public File[] files;
}
