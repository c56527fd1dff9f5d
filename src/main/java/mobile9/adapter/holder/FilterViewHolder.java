/*
 * Row holder for the filter list. It builds one FilterItem$ViewHolder over whatever layout was
 * inflated, spacer rows included.
 */
package mobile9.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import mobile9.adapter.model.FilterItem$ViewHolder;

/**
 * Holder for every filter list row; the filter item views are null on the spacer row.
 */
public class FilterViewHolder extends RecyclerView.ViewHolder {
    public FilterItem$ViewHolder filterItemHolder;

    public FilterViewHolder(View itemView) {
        super(itemView);
        // Built for every row type, so the binding code must check each of its views for null.
        filterItemHolder = new FilterItem$ViewHolder(itemView);
    }
}
