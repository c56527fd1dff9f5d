/*
 * Callback for the result of FileHandler.open.
 */
package mobile9.common;

import mobile9.adapter.model.DownloadItem;

/**
 * Told whether FileHandler.open found an app for the item.
 */
public interface FileHandler$Listener {
    void onFileOpened(DownloadItem item, boolean opened);
}
