/*
 * Caches the views of either card layout, so binding does not search the view tree each time.
 * Fields for views a layout lacks stay null, and FileCardItem checks each one before use.
 */
package mobile9.adapter.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile9.zeus.R;

/**
 * Looks up views by id; findViewById gives null for ids the layout lacks. media, progress,
 * duration and folderView exist only on the audio card.
 */
public class FileCardItem$ViewHolder {
    public View tapView;
    public ImageView thumb;
    public TextView title;
    public ImageView media;
    public ProgressBar progress;
    public TextView duration;
    public TextView folderView;

    public FileCardItem$ViewHolder(View view) {
        // The tap view is the one GalleryAdapter registers its click listener on, and FileCardItem
        // tags it with the position.
        tapView = view.findViewById(R.id.tap);
        thumb = (ImageView) view.findViewById(R.id.thumb);
        title = (TextView) view.findViewById(R.id.title);
        media = (ImageView) view.findViewById(R.id.media);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        duration = (TextView) view.findViewById(R.id.duration);
        folderView = (TextView) view.findViewById(R.id.folder);
    }
}
