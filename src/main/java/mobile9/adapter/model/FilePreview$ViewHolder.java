/*
 * Caches the preview block's views: the still image, the video play button, the GIF view with its
 * load button, and the GIF loading indicator.
 */
package mobile9.adapter.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.felipecsl.gifimageview.library.GifImageView;
import com.mobile9.zeus.R;

/**
 * Any view is null when the inflated layout lacks its id.
 */
public class FilePreview$ViewHolder {
    public ImageView preview;
    public View videoMediaBtn;
    public GifImageView gif;
    public View gifBtn;
    public ProgressBar loadingIndicator;

    public FilePreview$ViewHolder(View view) {
        preview = (ImageView) view.findViewById(R.id.preview);
        videoMediaBtn = view.findViewById(R.id.video_media);
        // gif is a GifImageView from the gifimageview library, so the layout must use that class
        // for this id.
        gif = (GifImageView) view.findViewById(R.id.gif);
        gifBtn = view.findViewById(R.id.gif_btn);
        loadingIndicator = (ProgressBar) view.findViewById(R.id.loading_indicator);
    }
}
