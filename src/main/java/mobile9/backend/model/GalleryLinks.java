/*
 * Gson holder for the gallery address that fetches a single file.
 */
package mobile9.backend.model;

/**
 * file: the address that returns one file by id.
 */
public class GalleryLinks {

    public String file;
}
