/*
 * Holds the recent search queries in a list that starts empty and non-null, so a fresh object has
 * no queries.
 */
package mobile9.adapter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent search queries, stored as JSON in the preferences.
 */
public class RecentSearches {
    public List<String> queries = new ArrayList<String>();

    public RecentSearches() {
    }
}
