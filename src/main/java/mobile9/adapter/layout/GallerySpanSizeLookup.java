/*
 * Sets grid span widths for the gallery adapter. Cards use either their own gallery span or one
 * fixed for the named section, buttons use the two-per-row span, and anything else gets 6.
 */
package mobile9.adapter.layout;

import android.support.v7.widget.GridLayoutManager;

import mobile9.adapter.GalleryAdapter;
import mobile9.adapter.model.ButtonItem;
import mobile9.adapter.model.FileCardItem;

public class GallerySpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private GalleryAdapter adapter;
    private String sectionName;

    public GallerySpanSizeLookup(GalleryAdapter adapter, String sectionName) {
        this.adapter = adapter;
        this.sectionName = sectionName;
    }

    @Override
    public final int getSpanSize(int position) {
        int size = adapter.items.size();
        Object item;
        // An empty list or a position at or past the end gives a null item, which takes the
        // default of 6 instead of throwing.
        if (size > 0 && position < size) {
            item = adapter.items.get(position);
        } else {
            item = null;
        }

        if (item != null) {
            if (item instanceof FileCardItem) {
                // A non-null sectionName overrides each card's own value, so every card in that
                // section gets the same width.
                return sectionName == null
                        ? ((FileCardItem) item).getGallerySpanSize()
                        : FileCardItem.getGallerySpanSize(sectionName);
            } else if (item instanceof ButtonItem) {
                return FileCardItem.SPAN_2_PER_ROW;
            }
        }

        return 6;
    }
}
