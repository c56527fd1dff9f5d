/*
 * Finds a filter row's tap target and title once per inflated view, for FilterItem to bind.
 */
package mobile9.adapter.model;

import android.view.View;
import android.widget.TextView;

import com.mobile9.zeus.R;

/**
 * Either view is null when the inflated layout lacks its id.
 */
public class FilterItem$ViewHolder {
    public View tapView;
    public TextView title;

    public FilterItem$ViewHolder(View view) {
        tapView = view.findViewById(R.id.tap);
        title = (TextView) view.findViewById(R.id.title);
    }
}
