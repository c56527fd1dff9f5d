/*
 * Tests the category gallery, its filter tab, the topic screen and search suggestions. Each test
 * sets the field a through open, Stage.launch or HomeTest.home, and the helpers read whatever
 * screen a currently shows. tab finds a pager child fragment by type, texts snapshots its visible
 * text, search returns the toolbar SearchView, and rows flattens the suggestion cursor. The
 * content server is stopped after each test.
 */
package mobile9;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.mobile9.zeus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;
import mobile9.activity.MainActivity;
import mobile9.adapter.FilterAdapter;
import mobile9.backend.SearchBackend;
import mobile9.backend.model.Filter;
import mobile9.backend.model.TagResult;
import mobile9.fragment.*;
import start.Host;

import static mobile9.HomeTest.await;
import static mobile9.HomeTest.click;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    MainActivity a;

    @After
    public void stop() {
        ContentServer.stop();
    }

    /**
     * This returns the first child fragment of the given type, or null when the current screen has
     * none.
     */
    Fragment tab(Class<?> type) {
        for (Fragment f : Stage.screen(a).getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return f;
        return null;
    }

    String texts(Class<?> type) {
        // A null type reads the whole container instead of one tab.
        return Host.texts(type == null ? a.findViewById(R.id.container) : tab(type).getView()).toString();
    }

    SearchView search() {
        // The search view is the action view of the toolbar menu's first item.
        return (SearchView) a.toolbar.getMenu().getItem(0).getActionView();
    }

    /** The suggestions' titles, a recent query marked by *. */
    String rows() {
        Cursor c = search().getSuggestionsAdapter().getCursor();
        String s = "";
        if (c == null) return s;
        // Column 1 is the title, and a null column 2 marks a recent query. Rewinding to -1 makes
        // each call read every row. For example, morning*,morning,night, is a recent morning
        // followed by the tags morning and night.
        for (c.moveToPosition(-1); c.moveToNext(); ) s += c.getString(1) + (c.getString(2) == null ? "*" : "") + ",";
        return s;
    }

    void open(String family) throws Exception {
        a = Stage.launch(null);
        a.onSortedFamilySelected(family, 1);
        // The wait ends once the search view has a suggestions adapter.
        await(() -> search().getSuggestionsAdapter() != null);
    }

    @Test
    public void categoryFromHomeShowsFilesAndFilterTabAndOpensCard() throws Exception {
        a = HomeTest.home();
        click(a.findViewById(R.id.list), "More");
        await(() -> texts(GalleryFragment.class).contains("Night Drive") && texts(FilterFragment.class).contains("Nature"));
        assertEquals("[Files, Categories]", Host.texts(a.tabLayout).toString());
        assertEquals("Top Tones", a.toolbar.getTitle());
        click(tab(GalleryFragment.class).getView(), "Night Drive");
        await(() -> Stage.screen(a) instanceof FileFragment);
    }

    @Test
    public void filtersSkipIdZeroSortMangaAndOpenTheirGallery() throws Exception {
        open("ringtones");
        // The category with id 0 is expected to be left out, and manga categories are expected to
        // be sorted by name, so Action comes before Comedy.
        ContentServer.put("families", "{ringtones:{categories:[{id:'0',name:'All'},{id:'2',name:'Nature'}]},"
                + "manga:{categories:[{id:'comedy',name:'Comedy'},{id:'action',name:'Action'}]}}");
        // Selecting the family again makes the newly stored families reach the filter tab.
        a.onSortedFamilySelected("ringtones", 1);
        await(() -> texts(FilterFragment.class).equals("[Nature]"));
        RecyclerView list = tab(FilterFragment.class).getView().findViewById(R.id.list);
        int[] n = FileScreenTest.changes(list.getAdapter());
        ((FilterAdapter) list.getAdapter()).setFilters(new Filter[0]);
        assertEquals(1, n[0]); // the list hears of it before it next reads the rows
        a.onSortedFamilySelected("manga", 1);
        await(() -> texts(FilterFragment.class).equals("[Action, Comedy]"));
        click(tab(FilterFragment.class).getView(), "Comedy");
        await(() -> "Comedy".equals(a.toolbar.getTitle()) && texts(GalleryFragment.class).equals("[Cat Cafe]"));
    }

    @Test
    public void topicLoadsFromServerThenCacheAndShowsServerMessage() throws Exception {
        a = Stage.launch(null);
        TagResult t = new TagResult();
        // An empty TagResult gets the No topic given message from the server.
        a.onTopicSelected(t, "ringtones", null);
        await(() -> texts(null).contains("No topic given"));
        t.tag = "morning";
        a.onTopicSelected(t, "ringtones", null);
        await(() -> texts(null).contains("Morning Picks"));
        String shown = texts(null);
        // The topic screen lists only the morning topic's files.
        assertTrue(shown, shown.contains("Robin Call") && !shown.contains("Night Drive"));
        ContentServer.stop();
        // With the server stopped, the same topic is expected to appear unchanged from the cache.
        a.onTopicSelected(t, "ringtones", null);
        await(() -> texts(null).equals(shown));
        click(a.findViewById(R.id.list), "Top Tones");
        await(() -> Stage.screen(a) instanceof GalleryFragment);
    }

    @Test
    public void searchSuggestsTagsFromServerOrCacheWithRecentQueries() throws Exception {
        open("ringtones");
        // Submitting x, y and morning stores them as recent queries; typing ni without submitting
        // asks for suggestions.
        for (String q : new String[] {"x", "y", "morning"}) search().setQuery(q, true);
        search().setQuery("ni", false);
        await(() -> rows().equals("morning*,morning,night,"));
        Bundle empty = new Bundle();
        empty.putString("query", "");
        empty.putString("family_id", "ringtones");
        // An empty query must fail.
        assertFalse(new SearchBackend(a).search(empty).isSuccess()); // the server answers an error
        ContentServer.stop();
        search().setQuery("morning", false);
        // With the server stopped, morning yields one unmarked row.
        await(() -> rows().equals("morning,"));
        ((GalleryFragment) tab(GalleryFragment.class)).onSuggestionClick(0);
        await(() -> Stage.screen(a) instanceof TopicFragment);
    }

    @Test
    public void mangaSearchMatchesFolderNames() throws Exception {
        open("manga");
        // The uppercase query CAT is expected to match the folder Cat Cafe.
        search().setQuery("CAT", false);
        await(() -> rows().equals("Cat Cafe,"));
        ((GalleryFragment) tab(GalleryFragment.class)).onSuggestionClick(0);
        await(() -> Stage.screen(a) instanceof FileFragment);
    }
}
