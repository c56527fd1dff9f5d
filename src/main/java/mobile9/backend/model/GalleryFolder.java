/*
 * A Gallery that also carries its first files, for "folder" items.
 */
package mobile9.backend.model;

/**
 * A folder shown in a list with its first files.
 */
public class GalleryFolder extends Gallery {

    public File[] files;
}
