/*
 * Fills a horizontal RecyclerView with a nested GalleryAdapter over this row's items. Each bind
 * builds a new adapter, sets its item width from the screen width and adds the items before
 * attaching it, so the list's first layout already uses them. The outer list's listener is passed
 * in, so taps inside the row reach the same handler.
 */
package mobile9.adapter.model;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.mobile9.zeus.R;

import java.util.List;

import mobile9.adapter.GalleryAdapter;
import mobile9.adapter.GalleryAdapter$Listener;

/**
 * A row that scrolls sideways through its own items (file cards, usually closed by an
 * OverflowMoreCard). Each item is a third of the screen wide.
 */
public class OverflowScrollItem {
    public static final int LAYOUT_ID = R.layout.cell_overflow_scroll;
    private List<Object> mItems;

    public OverflowScrollItem(List<Object> items) {
        mItems = items;
    }

    /**
     * Taps on the row's items go to listener, as they would in the outer list.
     */
    public void bindViewHolder(OverflowScrollItem$ViewHolder holder, GalleryAdapter$Listener listener) {
        if (holder.list == null) {
            return;
        }
        RecyclerView list = holder.list;
        if (list.getLayoutManager() == null) {
            list.setLayoutManager(new LinearLayoutManager(list.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
        }
        // A fresh adapter per bind keeps a recycled row from showing the items of the row it held
        // before.
        GalleryAdapter adapter = new GalleryAdapter(listener);
        // Integer division of the screen width in pixels, e.g. 1080 px gives 360 px per item, and
        // 1081 px also gives 360 px with the remainder dropped.
        adapter.itemWidth = list.getResources().getDisplayMetrics().widthPixels / 3;
        adapter.items.addAll(mItems);
        list.setAdapter(adapter);
    }
}
