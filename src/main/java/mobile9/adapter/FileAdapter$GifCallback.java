/*
 * Finishes a GIF load for a FileAdapter by updating the adapter's loadingIndicator, gifButton and
 * gifView fields, each only if it is present. It hides the loading indicator first in every case.
 * A null result, or a missing GIF view, brings the button back instead of animating.
 */
package mobile9.adapter;

import android.view.View;

import mobile9.common.Gif;

/**
 * Receives the GIF that the preview's GIF button asked for. The caller has already hidden the
 * button and shown the loading indicator: a loaded GIF replaces the preview image and animates,
 * while a failed load brings the button back.
 */
public class FileAdapter$GifCallback implements Gif.Callback {
    /**
     * The adapter's view fields are read when the callback runs, not when the load began.
     */
    private final FileAdapter adapter;

    public FileAdapter$GifCallback(FileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onGifLoaded(byte[] data) {
        if (adapter.loadingIndicator != null) {
            adapter.loadingIndicator.setVisibility(View.GONE);
        }
        if (data == null || adapter.gifView == null) {
            if (adapter.gifButton != null) {
                adapter.gifButton.setVisibility(View.VISIBLE);
            }
            return;
        }
        adapter.gifView.setBytes(data);
        adapter.gifView.setVisibility(View.VISIBLE);
        adapter.gifView.startAnimation();
    }
}
