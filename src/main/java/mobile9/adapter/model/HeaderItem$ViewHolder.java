/*
 * Finds a heading row's title and its "more" link view once per inflated view, for HeaderItem to
 * bind.
 */
package mobile9.adapter.model;

import android.view.View;
import android.widget.TextView;

import com.mobile9.zeus.R;

/**
 * Either view is null when the inflated layout lacks its id.
 */
public class HeaderItem$ViewHolder {
    public TextView title;
    public View moreView;

    public HeaderItem$ViewHolder(View view) {
        title = (TextView) view.findViewById(R.id.header_title);
        moreView = view.findViewById(R.id.more);
    }
}
