/*
 * Finds the "more" card's tap view once per inflated view, for OverflowMoreCard to bind.
 */
package mobile9.adapter.model;

import android.view.View;

import com.mobile9.zeus.R;

/**
 * The tap view is null when the inflated layout lacks its id.
 */
public class OverflowMoreCard$ViewHolder {
    public View tapView;

    public OverflowMoreCard$ViewHolder(View view) {
        tapView = view.findViewById(R.id.overflow_more);
    }
}
