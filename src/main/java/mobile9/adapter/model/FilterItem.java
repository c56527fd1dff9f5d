/*
 * Wraps one Filter for the filter list; binding tags the tap view with its list position and shows
 * the filter's name.
 */
package mobile9.adapter.model;

import mobile9.backend.model.Filter;

/**
 * One filter row (a category or folder) of the filter list.
 */
public class FilterItem {
    private Filter mFilter;

    public FilterItem(Filter filter) {
        mFilter = filter;
    }

    public Filter getFilter() {
        return mFilter;
    }

    /**
     * The tap view carries the row position, which the adapter's click handler reads back.
     */
    public void bindViewHolder(FilterItem$ViewHolder holder, int position) {
        if (holder.tapView != null) {
            holder.tapView.setTag(position);
        }
        if (holder.title != null) {
            // A null filter shows an empty title instead of throwing.
            holder.title.setText(mFilter != null ? mFilter.name : "");
        }
    }
}
