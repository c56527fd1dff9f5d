/*
 * Sets grid span widths for the file adapter: each card item reports its own section span, and
 * every other row gets 6.
 */
package mobile9.adapter.layout;

import android.support.v7.widget.GridLayoutManager;

import mobile9.adapter.FileAdapter;
import mobile9.adapter.model.FileCardItem;

public class FileSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private FileAdapter adapter;

    public FileSpanSizeLookup(FileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final int getSpanSize(int position) {
        Object item = adapter.getItem(position);

        if (item instanceof FileCardItem) {
            return ((FileCardItem) item).getSectionSpanSize();
        }

        // Any non-card item, including a null one (instanceof is false for null), falls through to
        // 6 spans.
        return 6;
    }
}
