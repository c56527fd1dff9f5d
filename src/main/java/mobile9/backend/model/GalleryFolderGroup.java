/*
 * Public-field holder grouping an array of folders under one family name.
 */
package mobile9.backend.model;

public class GalleryFolderGroup extends Item {

    public String family;
    public Folder[] folders;

}
