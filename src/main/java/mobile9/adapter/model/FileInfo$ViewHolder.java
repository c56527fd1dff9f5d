/*
 * Finds the four text lines of a file's info block (title, author, size and description), each
 * cast to TextView once per holder.
 */
package mobile9.adapter.model;

import android.view.View;
import android.widget.TextView;

import com.mobile9.zeus.R;

/**
 * Any view is null when the inflated layout lacks its id.
 */
public class FileInfo$ViewHolder {
    public TextView title;
    public TextView author;
    public TextView size;
    public TextView description;

    public FileInfo$ViewHolder(View view) {
        title = (TextView) view.findViewById(R.id.title);
        author = (TextView) view.findViewById(R.id.author);
        size = (TextView) view.findViewById(R.id.size);
        description = (TextView) view.findViewById(R.id.description);
    }
}
