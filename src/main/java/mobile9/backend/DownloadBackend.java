/*
 * Counts downloaded files by asking FileManager for the full list on each call, so the count is
 * only as fresh as that list.
 */
package mobile9.backend;

import mobile9.common.FileManager;

/**
 * What the app has downloaded.
 */
public class DownloadBackend {

    /**
     * How many downloaded files the device keeps.
     */
    public static int getDownloadCount() {
        return FileManager.getDownloadedFiles().size();
    }
}
