/*
 * Holds the data a "more" card opens and tags its tap view with the row position, so a click
 * handler can map the view back to this card.
 */
package mobile9.adapter.model;

import com.mobile9.zeus.R;

/**
 * The "more" card closing a horizontal overflow row; its tap reports its data, the folder or
 * collection the row shows.
 */
public class OverflowMoreCard {
    public static final int LAYOUT_ID = R.layout.cell_overflow_more;
    private Object mData;

    public OverflowMoreCard(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }

    /**
     * The tap view carries the row position.
     */
    public void bindViewHolder(OverflowMoreCard$ViewHolder holder, int position) {
        // Set on every bind, since a recycled view may still carry the position of the row it
        // showed before.
        if (holder.tapView != null) {
            holder.tapView.setTag(position);
        }
    }
}
