/*
 * Wraps one manga chapter as a list row. Bind writes the chapter's name and the position tag, and
 * getChapter lets the tap handler recover which chapter to open.
 */
package mobile9.adapter.model;

import mobile9.backend.model.MangaChapter;

/**
 * A chapter row under an expanded manga volume; a tap opens the chapter.
 */
public class FileChapter {
    private MangaChapter mChapter;

    public FileChapter(MangaChapter chapter) {
        mChapter = chapter;
    }

    public MangaChapter getChapter() {
        return mChapter;
    }

    /**
     * The tap view carries the row position.
     */
    public void bindViewHolder(FileChapter$ViewHolder holder, int position) {
        if (holder.tapView != null) {
            // Lets the click handler map the tapped view back to this row.
            holder.tapView.setTag(position);
        }
        if (holder.title != null) {
            holder.title.setText(mChapter.name);
        }
    }
}
