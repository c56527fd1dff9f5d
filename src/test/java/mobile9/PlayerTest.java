/*
 * Robolectric tests of the file screen's media controls. Each test opens a file by fid through
 * FileScreenTest.open and drives the screen with clicks. The ringtone test uses icon() to move the
 * main looper's clock, then reads the play/pause icon and the duration text. ShadowMediaPlayer and
 * ShadowConnectivityManager decide the track length, the network state and which loads fail. The
 * other tests check the GIF button when the content server is stopped, and build VideoActivity,
 * PreviewActivity and MangaActivity from the intents the clicks record.
 */
package mobile9;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.mobile9.zeus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import contentserver.ContentServer;
import mobile9.activity.*;
import mobile9.fragment.FileFragment;
import start.Host;

import static android.R.drawable.ic_media_pause;
import static android.R.drawable.ic_media_play;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @After
    public void end() {
        // The server is stopped after every test, including gifButtonShowsGifOrComesBack, which
        // stops and restarts it on the same port itself.
        ContentServer.stop();
    }

    /**
     * Advances the paused main looper by ms so that posted playback updates run, then returns the
     * resource id the ImageView's drawable was made from. A value of 0 still runs tasks that are
     * already due. b must be an ImageView or the cast throws.
     */
    static int icon(View b, int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return shadowOf(((ImageView) b).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ringtoneAutoPlaysPausesStopsOneAtATime() throws Exception {
        // Every data source reports a 3000 ms duration with no preparation delay, which is where
        // the "0:03" totals below come from.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowConnectivityManager cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Wi-Fi is reported as connected so playback passes the network check; the same info
        // object is put back later.
        cm.setActiveNetworkInfo(wifi);
        MainActivity a = FileScreenTest.open("fid=1");
        View b = a.findViewById(R.id.ringtones_media), c = a.findViewById(R.id.media);
        TextView d = a.findViewById(R.id.duration);
        // Playback starts without a click: 1100 ms after opening, the icon is already pause and
        // the position reads 0:01.
        assertEquals(ic_media_pause, icon(b, 1100));
        assertEquals("0:01 / 0:03", d.getText().toString());
        b.performClick();
        assertEquals(ic_media_play, icon(b, 0));
        // Resuming at about 0:01 and waiting 2000 ms runs past the 3000 ms end, so the icon is
        // back to play and the text shows only the total.
        b.performClick();
        assertEquals(ic_media_play, icon(b, 2000));
        assertEquals("0:03", d.getText().toString());
        // A click after the track has completed starts it again.
        b.performClick();
        assertEquals(ic_media_pause, icon(b, 10));
        // Starting the other control c turns b back to play, so only one plays at a time.
        c.performClick();
        assertEquals(ic_media_pause, icon(c, 10));
        assertEquals(ic_media_play, icon(b, 0));
        // With no active network, a click on b only shows the toast, and c is left stopped.
        cm.setActiveNetworkInfo(null);
        b.performClick();
        assertEquals(ic_media_play, icon(c, 0));
        assertEquals("No internet connection. The audio can't be played.", ShadowToast.getTextOfLatestToast());
        cm.setActiveNetworkInfo(wifi);
        // Only the shown file's own media URL is made to fail: the shadow player throws this
        // IOException when it is given that source, and the app answers with a toast and the play
        // icon.
        String media = ((FileFragment) Stage.screen(a)).galleryFile.links.media;
        ShadowMediaPlayer.addException(DataSource.toDataSource(media), new IOException("unreachable"));
        b.performClick();
        assertEquals(ic_media_play, icon(b, 10));
        assertEquals("This audio file can't be played.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gifButtonShowsGifOrComesBack() throws Exception {
        MainActivity a = FileScreenTest.open("fid=10");
        View btn = a.findViewById(R.id.gif_btn), g = a.findViewById(R.id.gif);
        // The port is kept so the server can come back at the same address; while it is stopped,
        // the GIF load fails.
        int port = ContentServer.getPort();
        ContentServer.stop();
        btn.performClick();
        // The loading indicator shows at once, and once the load fails the button is shown again
        // within 5 s.
        assertTrue(a.findViewById(R.id.loading_indicator).isShown());
        assertTrue(Host.runUntil(btn::isShown, 5000));
        ContentServer.start(port);
        btn.performClick();
        assertTrue(Host.runUntil(g::isShown, 5000));
        // 64 is the width of the decoded bitmap of the GIF that the server sends.
        assertEquals(64, ((BitmapDrawable) ((ImageView) g).getDrawable()).getBitmap().getWidth());
        assertFalse(a.findViewById(R.id.loading_indicator).isShown());
    }

    @Test
    public void videoActivityPlaysMediaLink() throws Exception {
        MainActivity a = FileScreenTest.open("fid=11");
        a.findViewById(R.id.video_media).performClick();
        // The click only records the intent; building VideoActivity from it runs the activity the
        // app asked for, and its VideoView URI must end with this file's media path.
        VideoActivity v = Robolectric.buildActivity(VideoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf((VideoView) v.findViewById(R.id.video)).getVideoURIString().endsWith("/media/11.avi"));
    }

    @Test
    public void previewOpensAtTappedPage() throws Exception {
        MainActivity a = FileScreenTest.open("fid=4");
        ((RecyclerView) a.findViewById(R.id.preview_list)).getChildAt(1).performClick();
        ViewPager v = Robolectric.buildActivity(PreviewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get().findViewById(R.id.pager);
        assertEquals(1, v.getCurrentItem());
        assertEquals(3, v.getAdapter().getCount());
    }

    @Test
    public void mangaChapterShowsPages() throws Exception {
        // The fid can be a name rather than a number.
        MainActivity a = FileScreenTest.open("fid=star-ninja");
        FileScreenTest.at(a, 5).performClick();
        MangaActivity m = Robolectric.buildActivity(MangaActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ViewPager v = m.findViewById(R.id.pager);
        assertEquals(3, v.getAdapter().getCount());
        // Item 2 is the last page; the caption counts from 1, giving "Page 3 of 3", and it must be
        // the only text Host.texts finds.
        v.setCurrentItem(2);
        assertEquals("[Star Ninja - Chapter 1, Page 3 of 3]", Host.texts(m.findViewById(android.R.id.content)).toString());
    }
}
