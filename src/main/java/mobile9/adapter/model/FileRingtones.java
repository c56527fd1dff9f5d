/*
 * Binds a ringtone file's audio row: it resets the progress bar to an empty determinate bar and
 * writes the file's duration text, and leaves the play button and playback state to RingtonesItem.
 */
package mobile9.adapter.model;

import mobile9.backend.model.GalleryFile;

/**
 * The audio row of a ringtone or notification file: play button, progress and duration.
 */
public class FileRingtones {
    private GalleryFile mFile;

    public FileRingtones(GalleryFile file) {
        mFile = file;
    }

    /**
     * Shows the duration. The adapter then wraps the views in a RingtonesItem, which takes the
     * duration text from here and alone sets the play button (the layout's play icon at first), so
     * a rebind while playing keeps it.
     */
    public void bindViewHolder(FileRingtones$ViewHolder holder) {
        // A recycled view may still show another file's spinner or progress, so the bar is made
        // determinate and set back to zero.
        if (holder.progressBar != null) {
            holder.progressBar.setIndeterminate(false);
            holder.progressBar.setProgress(0);
        }
        if (holder.duration != null) {
            holder.duration.setText(mFile.getDuration());
        }
    }
}
