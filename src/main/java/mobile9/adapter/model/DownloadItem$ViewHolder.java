/*
 * Looks up the views of one download row once and keeps them for DownloadItem.bindViewHolder. It
 * also applies the shared progress-bar setup when a progress bar is present.
 */
package mobile9.adapter.model;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile9.zeus.R;

import mobile9.util.ProgressBarUtil;

public class DownloadItem$ViewHolder {
    public View tapView;
    public ImageView thumb;
    public ImageView media;
    public TextView title;
    public TextView duration;
    public ProgressBar progressBar;
    public CheckBox checkbox;
    public View messageView;
    public TextView message;

    /**
     * findViewById returns null when the layout lacks an id. Here only progressBar is checked,
     * while bindViewHolder itself null-checks tapView, checkbox and title.
     */
    public DownloadItem$ViewHolder(View view) {
        tapView = view.findViewById(R.id.tap);
        checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        thumb = (ImageView) view.findViewById(R.id.thumb);
        media = (ImageView) view.findViewById(R.id.media);
        title = (TextView) view.findViewById(R.id.title);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        messageView = view.findViewById(R.id.message_wrap);
        message = (TextView) view.findViewById(R.id.message);
        duration = (TextView) view.findViewById(R.id.duration);

        if (progressBar != null) {
            ProgressBarUtil.setup(progressBar);
        }
    }
}
