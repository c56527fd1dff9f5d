/*
 * Callback for taps in a gallery list: file cards, data from generic rows, and the error row's
 * retry button.
 */
package mobile9.adapter;

import mobile9.backend.model.File;

/**
 * Callbacks from GalleryAdapter, which calls none of them while its listener is null.
 * onItemClick receives the data of a tapped header link, button or overflow "more" card.
 */
public interface GalleryAdapter$Listener {
    void onFileClick(File file);

    void onItemClick(Object data);

    void onRetryClick();
}
