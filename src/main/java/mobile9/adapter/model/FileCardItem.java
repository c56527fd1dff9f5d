/*
 * Model of one file card in the gallery grid. It maps a file to one of two view types, gives
 * GalleryAdapter the layout for each, and works out how many of the six grid spans a card takes
 * from the file's family. Binding sets the position tag, the optional extra bottom padding, the
 * name and the thumbnail. For audio cards it also resets the playback views.
 */
package mobile9.adapter.model;

import android.view.View;

import com.mobile9.zeus.R;

import mobile9.backend.model.File;
import mobile9.core.App;
import mobile9.util.Utils;

/**
 * A file card in a grid of 6 spans. Audio files (ringtones and notifications) get card type 110,
 * a row with a play button, progress and duration; every other file gets type 100, a thumbnail
 * with its name.
 */
public class FileCardItem {
    public static final int TYPE_CARD = 100;
    public static final int TYPE_CARD_AUDIO = 110;

    /**
     * Span of an item shown two per row in the grid of 6.
     */
    public static final int SPAN_2_PER_ROW = 3;

    /**
     * Extra height of an expanded card, in dp.
     */
    private static final int EXPAND_HEIGHT = 24;

    private File mFile;
    private boolean mExpandHeight;

    public FileCardItem(File file) {
        mFile = file;
    }

    /**
     * True only for the card types; the other row types of the adapters use 1 to 12.
     */
    public static boolean isMatchingViewType(int viewType) {
        return viewType == TYPE_CARD || viewType == TYPE_CARD_AUDIO;
    }

    public static int getLayout(int viewType) {
        if (viewType == TYPE_CARD_AUDIO) {
            return R.layout.cell_card_audio;
        }
        return R.layout.cell_card_file;
    }

    /**
     * Cards per row for a family (or a section named after one): audio one per row, videos two,
     * everything else three.
     */
    public static int getSectionItemPerRow(String familyId) {
        // The early return is needed because a switch on a null String throws.
        if (familyId == null) {
            return 3;
        }
        switch (familyId) {
            case "ringtones":
            case "notifications":
                return 1;
            case "videos":
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Takes a name rather than a file. For example, "videos" gives 2 per row, so 6 / 2 = 3 spans,
     * and any unknown name gives 6 / 3 = 2 spans.
     */
    public static int getGallerySpanSize(String sectionName) {
        return 6 / getSectionItemPerRow(sectionName);
    }

    public int getSectionCardType() {
        return mFile.isRingtones() ? TYPE_CARD_AUDIO : TYPE_CARD;
    }

    public int getSectionSpanSize() {
        // Example: ringtones give 6 / 1 = 6 spans, the full row; videos give 6 / 2 = 3; everything
        // else gives 6 / 3 = 2.
        return 6 / getSectionItemPerRow(mFile.getFamilyId());
    }

    public int getGallerySpanSize() {
        // Returns the same result as getSectionSpanSize; both come from the file's family.
        return 6 / getSectionItemPerRow(mFile.getFamilyId());
    }

    public File getFile() {
        return mFile;
    }

    /**
     * Read only at bind, so the row must be rebound before a change shows.
     */
    public void setExpandHeight(boolean expandHeight) {
        mExpandHeight = expandHeight;
    }

    /**
     * The tap view carries the row position. Audio cards start stopped: play icon, folder name
     * shown and the progress bar hidden.
     */
    public void bindViewHolder(FileCardItem$ViewHolder holder, int position, int viewType) {
        // The padding is always set, to 0 when not expanded, so a recycled view never keeps
        // another card's extra height. Left, top and right padding are forced to 0 as well.
        if (holder.tapView != null) {
            holder.tapView.setTag(position);
            // An expanded card is taller by padding under its content.
            holder.tapView.setPadding(0, 0, 0, mExpandHeight ? Utils.dpToPx(EXPAND_HEIGHT) : 0);
        }

        if (holder.title != null) {
            holder.title.setText(mFile.name);
        }

        if (holder.thumb != null) {
            if (mFile.thumb != null && !mFile.thumb.isEmpty()) {
                App.getPicasso()
                        .load(mFile.thumb)
                        .into(holder.thumb);
            } else {
                // Clearing the image stops a recycled card from showing another file's thumbnail.
                holder.thumb.setImageDrawable(null);
            }
        }

        // Every audio view is reset on bind, because a recycled row may still carry the icon,
        // progress or visibility that another item left on it.
        if (viewType == TYPE_CARD_AUDIO) {
            if (holder.media != null) {
                holder.media.setImageResource(android.R.drawable.ic_media_play);
            }
            if (holder.progress != null) {
                holder.progress.setIndeterminate(false);
                holder.progress.setProgress(0);
                holder.progress.setVisibility(View.GONE);
            }
            if (holder.duration != null) {
                holder.duration.setText(mFile.getDuration());
            }
            if (holder.folderView != null) {
                holder.folderView.setText(mFile.folder);
                // Made visible explicitly, since the view may have been hidden while bound to
                // another item.
                holder.folderView.setVisibility(View.VISIBLE);
            }
        }
    }
}
