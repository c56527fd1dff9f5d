/*
 * Finds the tap target, title and expand arrow of a manga volume row once per inflated view, for
 * FileVolume to bind.
 */
package mobile9.adapter.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile9.zeus.R;

/**
 * Any view is null when the inflated layout lacks its id.
 */
public class FileVolume$ViewHolder {
    public View tapView;
    public TextView title;
    public ImageView expandIcon;

    public FileVolume$ViewHolder(View view) {
        tapView = view.findViewById(R.id.tap);
        title = (TextView) view.findViewById(R.id.title);
        expandIcon = (ImageView) view.findViewById(R.id.expand);
    }
}
