/*
 * Tests the home screen, the section cache, the error row, drawer navigation and landing content.
 * It also provides await, click and home, which GalleryTest reuses: await asserts a condition
 * within 10 s, click taps by visible text, and home launches and waits for the first section. The
 * content server is stopped after each test.
 */
package mobile9;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.mobile9.zeus.R;
import com.orm.SugarRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import contentserver.ContentServer;
import mobile9.activity.MainActivity;
import mobile9.backend.LinksBackend;
import mobile9.backend.SectionBackend;
import mobile9.database.SectionTable;
import mobile9.fragment.*;
import start.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @After
    public void stop() {
        ContentServer.stop();
    }

    static void await(Host.Condition c) {
        assertTrue(Host.runUntil(c, 10000));
    }

    /** Taps the first view showing the text that takes taps, else the tappable row around the first. */
    static void click(View root, String text) {
        ArrayList<View> l = new ArrayList<>();
        root.findViewsWithText(l, text, View.FIND_VIEWS_WITH_TEXT);
        // This throws when no view shows the text. When no match has a listener, parents are
        // climbed until one does, so that ancestor must exist.
        View v = l.get(0);
        for (View w : l) if (w.hasOnClickListeners()) { v = w; break; }
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static MainActivity home() throws Exception {
        MainActivity a = Stage.launch(null);
        await(() -> Host.texts(a.findViewById(R.id.list)).contains("Top Tones"));
        return a;
    }

    @Test
    public void homeShowsTwoSectionsNextPageBannerAndOpensCard() throws Exception {
        MainActivity a = home();
        // Home has exactly two section tabs, and the banner area fills once ads load.
        assertEquals("[Featured, Fun]", Host.texts(a.tabLayout).toString());
        await(() -> Host.texts(a.findViewById(R.id.container)).contains("Hello GIFs"));
        assertTrue(a.bannerContainer.getChildCount() > 0);
        RecyclerView list = a.findViewById(R.id.list);
        int n = list.getAdapter().getItemCount();
        // Scrolling to the last row must load a further page, raising the item count.
        list.scrollToPosition(n - 1);
        await(() -> list.getAdapter().getItemCount() > n);
        click(list, "Sunny Morning");
        await(() -> Stage.screen(a) instanceof FileFragment);
    }

    @Test
    public void sectionCacheLastsHalfAnHourAndServesOffline() throws Exception {
        home();
        ContentServer.stop();
        Bundle p = new Bundle();
        // The loads below use mode 1.
        p.putInt("mode", 1);
        SectionBackend b = new SectionBackend("featured");
        assertTrue(b.loadSection(p).isSuccess());
        // Moving every timestamp back 1801 s puts the cache past 1800 s, so with the server
        // stopped the load fails. With no active network, the stale cache is served again.
        SugarRecord.executeQuery("UPDATE SECTION_TABLE SET TIMESTAMP = TIMESTAMP - 1801");
        assertFalse(b.loadSection(p).isSuccess());
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(b.loadSection(p).isSuccess());
    }

    @Test
    public void failedPageShowsErrorRowAndRetryLoads() throws Exception {
        MainActivity a = home();
        // The port is kept so the server can come back where the app's proxy points.
        int port = ContentServer.getPort();
        ContentServer.stop();
        // Clearing cached sections makes the home reload go to the stopped server and fail.
        SectionTable.deleteAll(SectionTable.class);
        a.onNavigate("home", false);
        await(() -> a.findViewById(R.id.retry) != null);
        View list = a.findViewById(R.id.list);
        ContentServer.start(port);
        // The retry button lives inside the list, and after a successful reload it is gone.
        list.findViewById(R.id.retry).performClick();
        await(() -> Host.texts(list).contains("Top Tones"));
        assertNull(list.findViewById(R.id.retry));
    }

    @Test
    public void drawerNavigatesAndBackFollowsStack() throws Exception {
        MainActivity a = home();
        ListView menu = a.findViewById(R.id.menu).findViewById(R.id.list);
        // The drawer has two entries: index 1 opens downloads and index 0 returns home.
        assertEquals(2, menu.getCount());
        menu.performItemClick(null, 1, 1);
        await(() -> Stage.screen(a) instanceof DownloadFragment);
        menu.performItemClick(null, 0, 0);
        await(() -> Host.texts(a.findViewById(R.id.list)).contains("More"));
        click(a.findViewById(R.id.list), "More");
        await(() -> Stage.screen(a) instanceof GalleryPagerFragment);
        // The up arrow is shown on the gallery pager and cleared again on home; a second back
        // finishes the activity.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        a.onBackPressed();
        await(() -> Stage.screen(a) instanceof SectionPagerFragment);
        assertEquals(0, a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void landingContentOpensItsScreenAndBackGoesHome() throws Exception {
        MainActivity a = home();
        // Each string is spliced into the landing JSON. For example, file',id:'1 gives
        // {family:'ringtones',type:'file',id:'1'}, and each entry is paired by index with the
        // expected screen class in s.
        String[] c = {"file',id:'1", "category',id:'0", "category',id:'1", "folder',id:'101", "topic',topic:'morning", "collection',id:'301"};
        Class[] s = {FileFragment.class, GalleryPagerFragment.class, GalleryPagerFragment.class, GalleryPagerFragment.class, TopicFragment.class, GalleryFragment.class};
        for (int i = 0; i < c.length; i++) {
            ContentServer.put("landing", "{family:'ringtones',type:'" + c[i] + "'}");
            // The links are reloaded so the new landing value is fetched before showLandingContent
            // reads it.
            LinksBackend.getInstance().load(null);
            a.showLandingContent();
            // The class is copied to a local because the lambda needs a variable that is
            // effectively final.
            Class t = s[i];
            await(() -> t.isInstance(Stage.screen(a)));
        }
        a.onBackPressed();
        await(() -> Stage.screen(a) instanceof SectionPagerFragment);
    }
}
