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
     * Shows the row stopped. The adapter then wraps the views in a RingtonesItem, which takes the
     * duration text from here.
     */
    public void bindViewHolder(FileRingtones$ViewHolder holder) {
        if (holder.mediaBtn != null) {
            holder.mediaBtn.setImageResource(android.R.drawable.ic_media_play);
        }
        if (holder.progressBar != null) {
            holder.progressBar.setIndeterminate(false);
            holder.progressBar.setProgress(0);
        }
        if (holder.duration != null) {
            holder.duration.setText(mFile.getDuration());
        }
    }
}
