/*
 * Binds a file's still preview image and decides which overlay button shows. Playable files get
 * the video play button. Files with a gif extension and a media link get the GIF load button.
 */
package mobile9.adapter.model;

import android.view.View;
import android.widget.ImageView;

import mobile9.backend.model.GalleryFile;
import mobile9.core.App;

/**
 * The single-page preview of a file. Videos show a play button over it, GIFs a button that
 * loads the animation into the GIF view in its place.
 */
public class FilePreview {
    private GalleryFile mFile;

    public FilePreview(GalleryFile file) {
        mFile = file;
    }

    public void bindViewHolder(FilePreview$ViewHolder holder) {
        loadPreview(mFile, holder.preview);

        if (holder.videoMediaBtn != null) {
            holder.videoMediaBtn.setVisibility(mFile.isPlayable() ? View.VISIBLE : View.GONE);
        }
        if (holder.gifBtn != null) {
            // A gif extension without a non-empty media link leaves nothing to load, so the button
            // stays hidden. Calling equalsIgnoreCase on the literal matches "GIF" as well as "gif"
            // and copes with a null ext.
            boolean hasGif = "gif".equalsIgnoreCase(mFile.ext) && mFile.links != null &&
                    mFile.links.media != null && !mFile.links.media.isEmpty();
            holder.gifBtn.setVisibility(hasGif ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the first preview page, or the thumbnail when the file has no pages.
     */
    static void loadPreview(GalleryFile file, ImageView view) {
        // Package-private, so other models in this package can call it. A missing view is skipped.
        if (view == null) {
            return;
        }
        // For example, previews {a, b} gives a; a null or empty previews array falls back to
        // thumb.
        String url = (file.previews != null && file.previews.length > 0)
                ? file.previews[0]
                : file.thumb;
        if (url != null && !url.isEmpty()) {
            App.getPicasso()
                    .load(url)
                    .into(view);
        }
    }
}
