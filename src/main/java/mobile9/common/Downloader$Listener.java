/*
 * Callbacks that Downloader drives. onDownloadStatus comes from attachListener or from a repeat
 * download of a finished file. The other download callbacks follow one download from start to
 * completion, and onConnectivityChanged reports network changes.
 */
package mobile9.common;

import java.util.Map;

import mobile9.backend.model.GalleryFile;
import mobile9.service.DownloadService$DownloadInfo;

/**
 * Reports on the file a listener is attached to, on the main thread. onDownloadStatus says
 * whether the file is downloaded and gives the running downloads by file id.
 */
public interface Downloader$Listener {
    void onDownloadStatus(boolean downloaded, Map<String, DownloadService$DownloadInfo> downloads);

    /**
     * Downloader always passes 0 for size.
     */
    void onDownloadStart(GalleryFile file, boolean notifMode, int size);

    void onDownloadProgress(GalleryFile file, int downloaded, int total);

    void onDownloadSaving(GalleryFile file);

    /**
     * canceled is true when cancel stopped the download; a cancel made with silent set never
     * reaches this call.
     */
    void onDownloadComplete(GalleryFile file, boolean success, boolean canceled);

    void onConnectivityChanged(boolean active);
}
