/*
 * Callback through which a filter list reports the filter of the tapped row.
 */
package mobile9.adapter;

import mobile9.backend.model.Filter;

/**
 * Told the filter of the row tapped in a FilterAdapter.
 */
public interface FilterAdapter$Listener {
    void onFilterSelected(Filter filter);
}
