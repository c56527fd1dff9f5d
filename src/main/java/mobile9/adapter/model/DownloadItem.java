/*
 * Binds one downloaded or downloading gallery file to a row, driven by an int status. The
 * constants seen here are 1 (shows "downloading" and progress), -1 (failure message), and 3
 * (required for the ringtone media view to be clickable). Selection state lives in the checkbox of
 * the most recently bound holder, so isSelected and setSelected act on that view. Progress values
 * can be queued with setInitialProgress and setInitialMax before a bind, and that bind applies
 * them once.
 */
package mobile9.adapter.model;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.mobile9.zeus.R;

import mobile9.backend.model.GalleryFile;
import mobile9.core.App;
import mobile9.util.Utils;

public class DownloadItem {
    public static final int LAYOUT_ID = R.layout.cell_download_item;
    /**
     * Replaced on every bind, so after recycling it points at whichever row view last displayed
     * this item.
     */
    private CheckBox mCheckBox;

    private GalleryFile mFile;
    private int mStatus;
    /**
     * -1 means nothing pending; bindViewHolder resets both values to -1 after using them.
     */
    private int mInitialProgress = -1;
    private int mInitialMax = -1;

    public DownloadItem(GalleryFile file, int status) {
        mFile = file;
        mStatus = status;
    }

    /**
     * position is stored as the tag on the tap view and the checkbox, so click handlers can map a
     * view back to its row.
     */
    public void bindViewHolder(DownloadItem$ViewHolder holder, int position, boolean selectionMode) {
        mCheckBox = holder.checkbox;

        if (holder.tapView != null) {
            holder.tapView.setTag(position);
        }

        if (holder.checkbox != null) {
            holder.checkbox.setTag(position);
        }

        if (holder.title != null) {
            holder.title.setText(mFile.name);
        }

        if (holder.checkbox != null) {
            // A row with status 1 never shows a checkbox, even in selection mode.
            if (selectionMode && getStatus() != 1) {
                holder.checkbox.setVisibility(View.VISIBLE);
                holder.checkbox.setEnabled(true);
            } else {
                // Unchecking as the box is hidden stops a hidden checkbox from still reporting
                // isSelected as true.
                holder.checkbox.setVisibility(View.GONE);
                holder.checkbox.setChecked(false);
            }
        }

        // thumb, media, progressBar, duration, messageView and message are used without null
        // checks in both branches, so the layout must contain them.
        if (mFile.isRingtones()) {
            holder.thumb.setVisibility(View.INVISIBLE);
            holder.media.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.duration.setText(mFile.getDuration());
            holder.duration.setVisibility(View.VISIBLE);
            holder.messageView.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.media.getLayoutParams();
            // The left margin moves from 20dp to 58dp in selection mode; the other three margins
            // are kept.
            params.setMargins(Utils.dpToPx(selectionMode ? 58 : 20), params.topMargin, params.rightMargin, params.bottomMargin);

            holder.media.setClickable(!selectionMode && getStatus() == 3);
        } else {
            holder.media.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.thumb.setVisibility(View.VISIBLE);

            if (mFile.thumb != null && !mFile.thumb.isEmpty()) {
                App.getPicasso()
                    .load(mFile.thumb)
                    .into(holder.thumb, null);
            }

            holder.duration.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.GONE);
        }

        // The message is hidden first and shown again only for status 1 or -1, so a recycled view
        // does not keep text from an earlier row.
        holder.message.setVisibility(View.GONE);

        if (getStatus() == 1) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.message.setText(R.string.downloading);
            holder.message.setVisibility(View.VISIBLE);
            holder.messageView.setVisibility(View.VISIBLE);

            // Pending progress values are applied once, then reset
            if (mInitialMax >= 0) {
                // A pending max of 0 means the total size is unknown, so the bar runs
                // indeterminate and the "downloading" text stays.
                if (mInitialMax == 0) {
                    holder.progressBar.setIndeterminate(true);
                } else {
                    holder.progressBar.setIndeterminate(false);
                    holder.progressBar.setMax(mInitialMax);
                    holder.progressBar.setProgress(mInitialProgress);

                    // For example, progress 30 of max 120 gives 0.25 × 100 = 25, shown as "25%".
                    int percent = (int) Math.round(((float) mInitialProgress / mInitialMax) * 100.0);

                    holder.message.setText(String.format("%d%%", percent));
                }

                // Later binds with status 1 reset the text to "downloading" and leave the bar's
                // earlier values in place.
                mInitialProgress = -1;
                mInitialMax = -1;
            }
        } else if (getStatus() == -1) {
            // A failed row keeps the bar visible but empty, at max 0 and progress 0.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setIndeterminate(false);
            holder.progressBar.setMax(0);
            holder.progressBar.setProgress(0);
            holder.message.setText(R.string.download_failed);
            holder.message.setVisibility(View.VISIBLE);
            holder.messageView.setVisibility(View.VISIBLE);
        }
    }

    public GalleryFile getFile() {
        return mFile;
    }

    public CheckBox getCheckBox() {
        return mCheckBox;
    }

    public String getId() {
        return mFile.getFileId();
    }

    /**
     * False until the item has been bound to a holder that has a checkbox.
     */
    public boolean isSelected() {
        return mCheckBox != null && mCheckBox.isChecked();
    }

    /**
     * Does nothing before the first bind, so a selection made then is not remembered.
     */
    public void setSelected(boolean val) {
        if (mCheckBox != null) {
            mCheckBox.setChecked(val);
        }
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setInitialProgress(int progress) {
        mInitialProgress = progress;
    }

    public void setInitialMax(int max) {
        mInitialMax = max;
    }
}
