/*
 * Finds the play button, progress bar and duration text of a ringtone row once per inflated view,
 * so FileRingtones and RingtonesItem can reach them without searching the layout again.
 */
package mobile9.adapter.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile9.zeus.R;

/**
 * Any view is null when the inflated layout lacks its id.
 */
public class FileRingtones$ViewHolder {
    public ImageView mediaBtn;
    public ProgressBar progressBar;
    public TextView duration;

    public FileRingtones$ViewHolder(View view) {
        mediaBtn = (ImageView) view.findViewById(R.id.ringtones_media);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        duration = (TextView) view.findViewById(R.id.duration);
    }
}
