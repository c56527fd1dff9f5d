/*
 * Wraps one audio row's views so the player can drive them by state number and progress without
 * knowing the layout. updateState switches the icon, progress bar and folder view between the
 * playing, paused, preparing and stopped looks, and updateProgress fills the bar and the time text
 * while playing. The stopped state writes back the duration text captured when the item was built.
 * Every view may be null and each step checks before touching it, so the same class serves the
 * ringtones row, whose folder view is null, and audio cards.
 */
package mobile9.adapter.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The views of one playable audio row, driven by AudioPlayer. States: 1 playing, 2 paused,
 * 3 preparing, 4 stopped. Position -1 is the file's own ringtones row; any other value is the
 * position of an audio card in the file adapter.
 */
public class RingtonesItem {
    private ImageView mMediaBtn;
    private ProgressBar mProgressBar;
    private TextView mDuration;
    /**
     * On cards the progress bar takes the place of this view while the item plays.
     */
    private View mFolderView;
    /**
     * Row position, -1 from the four-argument constructor.
     */
    private int mPosition;
    /**
     * Flag that callers set and read through setActive and isActive; no method here changes it.
     */
    private boolean mActive;
    /**
     * The duration text the row was bound with, shown again when playback stops.
     */
    private CharSequence mDurationText;

    public RingtonesItem(ImageView mediaBtn, ProgressBar progressBar, TextView duration, View folderView) {
        this(mediaBtn, progressBar, duration, folderView, -1);
    }

    public RingtonesItem(ImageView media, ProgressBar progress, TextView duration, View folderView, int position) {
        mMediaBtn = media;
        mProgressBar = progress;
        mDuration = duration;
        mFolderView = folderView;
        mPosition = position;
        // The text is captured now, so the duration must already be bound, as
        // FileRingtones.bindViewHolder does, before the views are wrapped; otherwise the stopped
        // state restores stale text.
        if (duration != null) {
            mDurationText = duration.getText();
        }
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Any value other than 1 to 4 leaves the views as they are.
     */
    public void updateState(int state) {
        switch (state) {
            // Playing makes the bar determinate and visible again after the spinner of state 3;
            // its values then come from updateProgress.
            case 1:
                setMediaIcon(android.R.drawable.ic_media_pause);
                showProgress(false);
                break;
            // Paused swaps only the icon, so the bar and time text keep the point where playback
            // stopped.
            case 2:
                setMediaIcon(android.R.drawable.ic_media_play);
                break;
            // Preparing shows the pause icon at once and a spinning bar, hiding a card's folder
            // view, until playback starts.
            case 3:
                setMediaIcon(android.R.drawable.ic_media_pause);
                showProgress(true);
                break;
            // Stopped undoes what the other states changed: play icon, empty bar and the original
            // duration text.
            case 4:
                setMediaIcon(android.R.drawable.ic_media_play);
                if (mProgressBar != null) {
                    mProgressBar.setIndeterminate(false);
                    mProgressBar.setProgress(0);
                    // The ringtones row keeps its bar; a card shows its folder again.
                    if (mFolderView != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
                if (mFolderView != null) {
                    mFolderView.setVisibility(View.VISIBLE);
                }
                if (mDuration != null) {
                    mDuration.setText(mDurationText);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the position against the duration, for example "0:05 / 0:30".
     */
    public void updateProgress(int positionMs, int durationMs) {
        if (mProgressBar != null) {
            mProgressBar.setIndeterminate(false);
            // Max is set before progress because the bar clamps progress to its max; e.g. 5000 of
            // 30000 ms fills a sixth of the bar.
            mProgressBar.setMax(durationMs);
            mProgressBar.setProgress(positionMs);
        }
        if (mDuration != null) {
            mDuration.setText(formatTime(positionMs) + " / " + formatTime(durationMs));
        }
    }

    private void setMediaIcon(int resId) {
        if (mMediaBtn != null) {
            mMediaBtn.setImageResource(resId);
        }
    }

    private void showProgress(boolean indeterminate) {
        if (mProgressBar != null) {
            mProgressBar.setIndeterminate(indeterminate);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if (mFolderView != null) {
            mFolderView.setVisibility(View.GONE);
        }
    }

    private static String formatTime(int ms) {
        // Integer division drops the fraction: 65999 ms is 65 s, shown as 1:05. Minutes are not
        // capped at 59, so 3725000 ms shows as 62:05.
        int seconds = ms / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
