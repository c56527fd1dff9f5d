/*
 * Finds the inner horizontal RecyclerView of an overflow row once per inflated view, for
 * OverflowScrollItem to bind.
 */
package mobile9.adapter.model;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mobile9.zeus.R;

/**
 * The list is null when the inflated layout lacks its id.
 */
public class OverflowScrollItem$ViewHolder {
    public RecyclerView list;

    public OverflowScrollItem$ViewHolder(View view) {
        list = (RecyclerView) view.findViewById(R.id.overflow_list);
    }
}
