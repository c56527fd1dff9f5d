/*
 * A mutable record of one download, its file and its byte counts, with fields read and written
 * directly.
 */
package mobile9.service;

import mobile9.backend.model.GalleryFile;

/**
 * A download that is queued or running: its file, and bytes downloaded of total. total is 0 while
 * the length is not known yet (connecting).
 */
public class DownloadService$DownloadInfo {
    public GalleryFile file;
    public int downloaded;
    public int total;

    public DownloadService$DownloadInfo(GalleryFile file) {
        this.file = file;
    }
}
