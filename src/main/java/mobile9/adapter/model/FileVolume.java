/*
 * Pairs a manga volume with its index in the file's volume array. Binding writes the volume name,
 * tags the tap view with the list position the caller passes and turns the arrow by the caller's
 * expanded flag, so the expanded state lives with the caller, not here.
 */
package mobile9.adapter.model;

import mobile9.backend.model.MangaVolume;

/**
 * A manga volume row; a tap expands or collapses its chapters.
 */
public class FileVolume {
    private MangaVolume mVolume;
    /**
     * Index into the volume array; the list row position is a different number and is passed to
     * bindViewHolder separately.
     */
    private int mIndex;

    public FileVolume(MangaVolume volume, int index) {
        mVolume = volume;
        mIndex = index;
    }

    /**
     * The volume's position in the file's volume array.
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * The tap view carries the row position. The arrow points up while the chapters are listed.
     */
    public void bindViewHolder(FileVolume$ViewHolder holder, int position, boolean expanded) {
        // The click handler reads the position back from this tag, so it is set again on every
        // bind of a recycled view.
        if (holder.tapView != null) {
            holder.tapView.setTag(position);
        }
        if (holder.title != null) {
            holder.title.setText(mVolume.name);
        }
        if (holder.expandIcon != null) {
            holder.expandIcon.setImageResource(expanded
                    ? android.R.drawable.arrow_up_float
                    : android.R.drawable.arrow_down_float);
        }
    }
}
