/*
 * Binds a heading row: sets its title and tags the "more" view with the row position, so one click
 * handler can find this item and read its data.
 */
package mobile9.adapter.model;

import android.view.View;

import com.mobile9.zeus.R;

/**
 * Heading row of a folder or collection in a list. With data (the folder, collection or other
 * object the heading leads to) it shows a "more" link whose tap reports that data.
 */
public class HeaderItem {
    /**
     * Layout resource for this row type.
     */
    public static final int LAYOUT_ID = R.layout.cell_header;
    private String mTitle;
    private Object mData;

    public HeaderItem(String title, Object data) {
        mTitle = title;
        mData = data;
    }

    public Object getData() {
        return mData;
    }

    /**
     * The "more" view carries the row position.
     */
    public void bindViewHolder(HeaderItem$ViewHolder holder, int position) {
        if (holder.title != null) {
            holder.title.setText(mTitle);
        }
        if (holder.moreView != null) {
            holder.moreView.setTag(position);
            // GONE rather than INVISIBLE, so a heading with no data leaves no empty space where
            // the link would be.
            holder.moreView.setVisibility(mData != null ? View.VISIBLE : View.GONE);
        }
    }
}
