/*
 * Extends File with the fields that only the file screen's reply fills. The has and is checks
 * treat a null array and an empty one alike, so callers need no separate null test.
 */
package mobile9.backend.model;

/**
 * A file as the file screen loads it: the card fields plus its text, preview pages, manga
 * volumes and related files.
 */
public class GalleryFile extends File {

    public String content;
    public String[] previews;
    public MangaVolume[] volumes;
    public File[] related_files;

    public boolean hasVolumes() {
        return volumes != null && volumes.length > 0;
    }

    public boolean hasRelatedFiles() {
        return related_files != null && related_files.length > 0;
    }

    /**
     * More than one preview page.
     */
    public boolean isMultiplePreview() {
        // Exactly one preview page, or none, gives false.
        return previews != null && previews.length > 1;
    }
}
