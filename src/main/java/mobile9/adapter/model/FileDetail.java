/*
 * Model of a file's action row. It only switches the download and share buttons on or off,
 * following the enabled flag given when it is built.
 */
package mobile9.adapter.model;

import mobile9.backend.model.GalleryFile;

/**
 * The action row of a file: the download button (or, while downloading, the progress with its
 * cancel button) and the share button. The adapter sets the button's label, background and the
 * progress itself, so a bind leaves them as they are.
 */
public class FileDetail {
    private GalleryFile mFile;
    /**
     * False while the file is still loading: its links are not known yet, so download and share
     * cannot work.
     */
    private boolean mEnabled;

    public FileDetail(GalleryFile file, boolean enabled) {
        mFile = file;
        mEnabled = enabled;
    }

    /**
     * Shortcut for a file that has already loaded: both buttons are enabled.
     */
    public FileDetail(GalleryFile file) {
        this(file, true);
    }

    public void bindViewHolder(FileDetail$ViewHolder holder) {
        if (holder.downloadBtn != null) {
            holder.downloadBtn.setEnabled(mEnabled);
        }
        if (holder.shareBtn != null) {
            holder.shareBtn.setEnabled(mEnabled);
        }
    }
}
