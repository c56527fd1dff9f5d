/*
 * Model of one button row. It holds a label and any data object, writes the label and row position
 * onto the button at bind, and hands the data back to the adapter's click handler.
 */
package mobile9.adapter.model;

import com.mobile9.zeus.R;

/**
 * A half-width button, such as a folder of a folder group; its tap reports its data.
 */
public class ButtonItem {
    public static final int LAYOUT_ID = R.layout.cell_button;
    private String mLabel;
    private Object mData;

    public ButtonItem(String label, Object data) {
        mLabel = label;
        mData = data;
    }

    public Object getData() {
        return mData;
    }

    /**
     * The button carries the row position.
     */
    public void bindViewHolder(ButtonItem$ViewHolder holder, int position) {
        if (holder.button != null) {
            holder.button.setText(mLabel);
            // GalleryAdapter.onClick reads this tag back to find the row in items.
            holder.button.setTag(position);
        }
    }
}
