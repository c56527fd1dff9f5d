/*
 * Puts a SearchView in the options menu and turns each keystroke or submit into a background
 * search keyed SEARCH_KEY. The text is remembered in searchQuery. When the result comes back,
 * onPostExecute builds a cursor of matching recent queries, whose result column is null, followed
 * by the backend rows, whose result column is JSON, and swaps it into the suggestions adapter. A
 * tapped suggestion either reruns a recent query or decodes its JSON for the host Listener. The
 * worker exists only from onActivityCreated, so earlier text changes are dropped.
 */
package mobile9.fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.mobile9.zeus.R;

import mobile9.adapter.model.RecentSearches;
import mobile9.backend.SearchBackend;
import mobile9.backend.model.MangaFolder;
import mobile9.backend.model.TagResult;
import mobile9.core.App;
import mobile9.core.BackgroundWorker;
import mobile9.core.BackgroundWorker$Callbacks;
import mobile9.core.Result;

/**
 * Base of the screens with a search field in the toolbar. Typed text is searched in the family
 * searchFamilyId through SearchBackend, and the rows are offered as suggestions after the recent
 * queries that match. Choosing a row opens its topic or, for manga, its folder.
 * Subclasses pass the keys they do not handle to doInBackground and onPostExecute here.
 */
public class SearchableFragment extends Fragment implements BackgroundWorker$Callbacks,
        SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {

    public interface Listener {
        void onTopicSelected(TagResult tagResult, String familyId, String sectionId);

        void onMangaFolderSelected(MangaFolder folder);
    }

    private static final String SEARCH_KEY = "search_backend.search";
    /**
     * Column 1 is the shown title and column 2 the result JSON; onSuggestionClick and the backend
     * cursor are both read by these positions.
     */
    private static final String[] COLUMNS = {"_id", "title", "result"};

    /**
     * The family searched: the "family_id" argument, unless a subclass narrows it.
     */
    String searchFamilyId;
    private Listener searchListener;
    private SearchBackend searchBackend;
    private BackgroundWorker searchWorker;
    private SearchView searchView;
    private SimpleCursorAdapter suggestionsAdapter;
    private String searchQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and no search field appears.
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            searchFamilyId = args.getString("family_id");
        }
        searchBackend = new SearchBackend(getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        searchWorker = new BackgroundWorker(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            searchListener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        searchListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        searchView = new SearchView(getActivity());
        searchView.setQueryHint(getString(R.string.search_hint));
        // Starts with no cursor; onPostExecute supplies each one through changeCursor, which also
        // closes the previous cursor.
        suggestionsAdapter = new SimpleCursorAdapter(getContext(), android.R.layout.simple_list_item_1,
                null, new String[] {"title"}, new int[] {android.R.id.text1}, 0);
        searchView.setSuggestionsAdapter(suggestionsAdapter);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);
        MenuItem item = menu.add(R.string.search_action);
        item.setActionView(searchView);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        search(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchBackend.addRecentQuery(query);
        search(query);
        return true;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // False leaves keyboard selection to the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        Cursor cursor = suggestionsAdapter.getCursor();
        // Returning true even here marks the click as handled, so the SearchView applies no
        // default action for the row.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return true;
        }
        String title = cursor.getString(1);
        String json = cursor.getString(2);
        if (json == null) {
            // a recent query: search it again
            searchView.setQuery(title, true);
            return true;
        }
        // Clearing with submit false and then collapsing the view closes the search before the
        // host navigates, without starting another search.
        searchView.setQuery("", false);
        searchView.setIconified(true);
        if (searchListener != null) {
            // The JSON decodes to MangaFolder for the "manga" family, and to TagResult for every
            // other family, including a null searchFamilyId.
            if ("manga".equals(searchFamilyId)) {
                searchListener.onMangaFolderSelected(App.getGson().fromJson(json, MangaFolder.class));
            } else {
                searchListener.onTopicSelected(App.getGson().fromJson(json, TagResult.class), searchFamilyId, null);
            }
        }
        return true;
    }

    private void search(String query) {
        // Text changes that arrive before onActivityCreated has made the worker are ignored.
        if (searchWorker == null) {
            return;
        }
        // Kept so that onPostExecute can match recent queries against the latest text.
        searchQuery = query;
        Bundle extras = new Bundle();
        extras.putString("query", query);
        extras.putString("family_id", searchFamilyId);
        searchWorker.execute(SEARCH_KEY, extras, this);
    }

    @Override
    public Result doInBackground(String key, Bundle extras) {
        if (key.equals(SEARCH_KEY)) {
            return searchBackend.search(extras);
        }
        // Other keys return null; subclasses handle their own keys before falling back here.
        return null;
    }

    @Override
    public void onPostExecute(String key, Result result) {
        // Results of subclass tasks, results that arrive before the menu is built, and null
        // results all leave the suggestions unchanged.
        if (!key.equals(SEARCH_KEY) || suggestionsAdapter == null || result == null) {
            return;
        }
        MatrixCursor rows = new MatrixCursor(COLUMNS);
        int id = 0;
        String query = searchQuery;
        if (query != null) {
            // the recent queries containing the text come first
            String json = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getString("recent_searches", null);
            if (json != null) {
                for (String recent : App.getGson().fromJson(json, RecentSearches.class).queries) {
                    // The match ignores case and skips the exact query. Example: with query "nar",
                    // the recent "Naruto" is listed, since "naruto" contains "nar", while a recent
                    // "nar" is not.
                    if (recent.toLowerCase().contains(query.toLowerCase()) && !recent.equals(query)) {
                        // The null third column marks this row as a recent query for
                        // onSuggestionClick.
                        rows.addRow(new Object[] {id++, recent, null});
                    }
                }
            }
        }
        // A failed search, or data that is not a cursor, still shows the recent-query rows.
        if (result.isSuccess() && result.data instanceof Cursor) {
            Cursor found = (Cursor) result.data;
            while (found.moveToNext()) {
                // The _id keeps counting on from the recent rows, so ids stay unique in the
                // combined cursor; the backend cursor is read by column positions 1 and 2.
                rows.addRow(new Object[] {id++, found.getString(1), found.getString(2)});
            }
            // Closed here because its rows have already been copied into rows.
            found.close();
        }
        suggestionsAdapter.changeCursor(rows);
    }
}
