/*
 * Tests the file screen reached through deep links and notification intents. open accepts either
 * an Intent or a query string and waits until the list adapter has content. rows names the
 * adapter's item classes in order, at returns the tappable view of a bound row, changes counts
 * full-change notices, and push delivers an intent to the running activity. The content server is
 * stopped after each test.
 */
package mobile9;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.appindexing.AppIndex;
import com.mobile9.zeus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;
import mobile9.activity.MainActivity;
import mobile9.adapter.FileAdapter;
import mobile9.core.Analytics;
import mobile9.fragment.*;
import start.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileScreenTest {

    @After
    public void end() {
        ContentServer.stop();
    }

    static FileAdapter adapter(Activity a) {
        RecyclerView r = a.findViewById(R.id.list);
        // This returns null until the list exists, so open can poll before the screen is built.
        return r == null ? null : (FileAdapter) r.getAdapter();
    }

    static MainActivity open(Object i) throws Exception {
        MainActivity a = Stage.launch(i instanceof Intent ? (Intent) i : new Intent(Intent.ACTION_VIEW, Uri.parse("m9deco:///?" + i)));
        // The result is ignored; when content never arrives, open returns after 9 s and the test's
        // own assertions fail.
        Host.runUntil(() -> adapter(a) != null && adapter(a).hasContent(), 9000);
        Host.run(300);
        return a;
    }

    static View at(Activity a, int pos) {
        RecyclerView r = a.findViewById(R.id.list);
        Host.run(200);
        // Scrolling far down binds the rows near the end; the row at pos must be bound afterwards,
        // or findViewHolderForAdapterPosition gives null.
        r.scrollBy(0, 9999);
        return r.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.tap);
    }

    static String rows(Activity a) {
        List<String> s = new ArrayList<>();
        for (Object o : adapter(a).items) s.add(o.getClass().getSimpleName());
        return s.toString();
    }

    /** Counts the adapter's change notices. */
    static int[] changes(RecyclerView.Adapter<?> adapter) {
        // A one-element array lets the anonymous observer increment a value the caller reads. Only
        // onChanged is counted, not item-range notices.
        final int[] n = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                n[0]++;
            }
        });
        return n;
    }

    static void push(Activity a, Intent i) {
        // The intent arrives through onNewIntent, as it would for an activity that is already
        // running, and then gets 1 s to take effect.
        new Instrumentation().callActivityOnNewIntent(a, i);
        Host.run(1000);
    }

    @Test
    public void deepLinkShowsFileRowsDownloadsAndBackGoesHome() throws Exception {
        // op=dl starts the download without a tap, and referrer=mail is recorded as the campaign.
        MainActivity a = open("fid=4&op=dl&referrer=mail");
        assertEquals("[FilePreviewMulti, FileInfo, FileDetail, FileRelated, FileCardItem, Spacer]", rows(a));
        assertEquals("Wallpapers", a.toolbar.getTitle());
        assertTrue(Host.texts(a.findViewById(R.id.list)).contains("Golden Hour"));
        assertTrue(Analytics.getHits().contains("campaign mail"));
        assertTrue(Host.runUntil(() -> "Download completed".equals(ShadowToast.getTextOfLatestToast()), 9000));
        // Back from a deep-linked file screen goes to the home pager rather than finishing.
        a.onBackPressed();
        Host.run(300);
        assertTrue(Stage.screen(a) instanceof SectionPagerFragment);
    }

    @Test
    public void failedLoadShowsErrorAndRetryLoads() throws Exception {
        MainActivity a = open("fid=99");
        // File 99 is not on the server, so the list shows an error row with a retry button.
        assertTrue(Host.runUntil(() -> a.findViewById(R.id.retry).isShown(), 9000));
        assertTrue(Host.texts(a.findViewById(R.id.list)).contains("File not found"));
        // Once the server knows file 99, retry loads it, and the title follows its family,
        // ringtones.
        ContentServer.put("files", "[{id:99,name:'Late Tone',family:'ringtones',ext:'wav'}]");
        a.findViewById(R.id.retry).performClick();
        assertTrue(Host.runUntil(() -> adapter(a).hasContent(), 9000));
        assertEquals("Ringtones", a.toolbar.getTitle());
    }

    @Test
    public void shareSendsStatusTextAndIndexesView() throws Exception {
        MainActivity a = open(new Intent(Intent.ACTION_VIEW, Uri.parse("m9deco:///?fid=9")).putExtra(Intent.EXTRA_REFERRER, Uri.parse("https://www.google.com")));
        assertEquals("Status", a.toolbar.getTitle());
        assertTrue(Analytics.getHits().contains("event launch/launch_from_google_web/"));
        // Leaving the screen must end one running app-index action, so the count taken here is
        // compared after back.
        int n = AppIndex.AppIndexApi.getRunningActions().size();
        a.findViewById(R.id.share).performClick();
        // Sharing goes through a chooser, and the intent that carries the text is nested under
        // EXTRA_INTENT.
        Intent s = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Every morning is a fresh start.", s.getStringExtra(Intent.EXTRA_TEXT));
        a.onBackPressed();
        Host.run(300);
        assertEquals(n - 1, AppIndex.AppIndexApi.getRunningActions().size());
    }

    @Test
    public void pushAndProgressIntentsOpenScreens() throws Exception {
        // A push extra with collection_info opens that collection's gallery without any deep link.
        MainActivity a = Stage.launch(new Intent().putExtra("from_push_notif", true).putExtra("collection_info", "{\"id\":301,\"name\":\"Morning Picks\",\"family\":\"ringtones\"}"));
        assertTrue(Stage.screen(a) instanceof GalleryFragment);
        a.onBackPressed();
        Host.run(300);
        assertTrue(Stage.screen(a) instanceof SectionPagerFragment);
        // With notif_file_info, a progress-notification intent opens file 1; after that extra is
        // removed, the same intent opens the downloads screen.
        Intent n = new Intent().putExtra("from_progress_notif", true).putExtra("notif_file_info", "{\"id\":1}");
        push(a, n);
        assertEquals("ringtones", ((FileFragment) Stage.screen(a)).galleryFile.family);
        // Row 4 of file 1's list is expected to open file 2.
        at(a, 4).performClick();
        Host.run(1000);
        assertEquals(2, ((FileFragment) Stage.screen(a)).galleryFile.id);
        n.removeExtra("notif_file_info");
        push(a, n);
        assertTrue(Stage.screen(a) instanceof DownloadFragment);
        push(a, new Intent().putExtra("from_push_notif", true).putExtra("file_info", "{\"id\":9}"));
        assertEquals("Status", a.toolbar.getTitle());
    }

    @Test
    public void mangaVolumeCollapsesAndExpands() throws Exception {
        MainActivity a = open("fid=star-ninja");
        String all = "[FilePreview, FileInfo, FileDetail, FileChapterHeader, FileVolume, FileChapter, FileChapter, Spacer]";
        assertEquals(all, rows(a));
        View volume = at(a, 4);
        int[] n = changes(adapter(a));
        // One tap on the volume row hides its two chapter rows, and the next tap brings them back.
        volume.performClick();
        assertEquals(1, n[0]); // the list hears of it before it next reads the rows
        assertEquals("[FilePreview, FileInfo, FileDetail, FileChapterHeader, FileVolume, Spacer]", rows(a));
        at(a, 4).performClick();
        assertEquals(all, rows(a));
    }
}
