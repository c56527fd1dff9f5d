/*
 * Lists filters as tappable rows followed by a spacer and reports the chosen Filter to a
 * FilterAdapter$Listener. The constructor reads family_id from the arguments Bundle, and
 * setFilters uses it to decide which filters to keep and whether to sort them by name. onClick
 * reads each tap view's tag as a position into items to find the FilterItem.
 */
package mobile9.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile9.zeus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobile9.adapter.holder.FilterViewHolder;
import mobile9.adapter.model.FilterItem;
import mobile9.adapter.model.Spacer;
import mobile9.backend.model.Filter;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public List<Object> items = new ArrayList();
    public FilterAdapter$Listener listener;
    /**
     * Read once in the constructor. It must be non-null, since setFilters calls equals on it.
     */
    private String familyId;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        if (viewType == 1) {
            layout = R.layout.cell_filter_item;
        } else if (viewType == 2) {
            layout = R.layout.item_spacer;
        } else {
            layout = 0;
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        FilterViewHolder holder = new FilterViewHolder(inflater.inflate(layout, parent, false));
        if (holder.filterItemHolder.tapView != null) {
            holder.filterItemHolder.tapView.setOnClickListener(this);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        FilterViewHolder viewHolder = (FilterViewHolder) baseHolder;
        Object obj = this.items.get(position);
        // The spacer row (type 2) needs no binding.
        if (getItemViewType(position) == 1) {
            FilterItem filterItem = (FilterItem) obj;
            filterItem.bindViewHolder(viewHolder.filterItemHolder, position);
        }
    }


    public FilterAdapter(FilterAdapter$Listener listener, Bundle arguments) {
        this.listener = listener;
        this.familyId = arguments.getString("family_id");
    }

    public void setFilters(Filter[] filters) {
        this.items.clear();
        // Manga keeps every filter; other families skip the one with id 0
        for (Filter filter : filters) {
            if (this.familyId.equals("manga")) {
                this.items.add(new FilterItem(filter));
            } else {
                // Outside manga, ids are parsed as integers, so a non-numeric id throws
                // NumberFormatException.
                if (Integer.parseInt(filter.id) != 0) {
                    this.items.add(new FilterItem(filter));
                }
            }
        }

        if (familyId.equals("manga")) {
            // The sort runs before the spacer is added, so every element is a FilterItem. Pairs
            // where either filter is null compare as equal.
            Collections.sort(items, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    FilterItem item1 = (FilterItem) o1;
                    FilterItem item2 = (FilterItem) o2;
                    if (item1.getFilter() == null || item2.getFilter() == null)
                        return 0;
                    return item1.getFilter().name.compareTo(item2.getFilter().name);
                }
            });

        }
        // Added after sorting, so the spacer stays last.
        this.items.add(new Spacer());
        // Called on the main thread, so the list hears of the new rows before it reads them.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = this.items.get(position);
        if ((obj instanceof FilterItem)) {
            return 1;
        }
        if ((obj instanceof Spacer)) {
            return 2;
        }
        return super.getItemViewType(position);
    }


    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.tap:
                // The tag is read as the row's position. Only tap views reach this handler, and
                // only filter rows contain one.
                int position = (Integer) view.getTag();
                FilterItem filterItem = (FilterItem) items.get(position);
                Filter filter = filterItem.getFilter();
                listener.onFilterSelected(filter);
                break;
        }
    }
}
