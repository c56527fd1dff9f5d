/*
 * Covers a first start when the content server cannot be reached. The splash fragment shows its
 * error with the navigation drawer locked shut. Once the server is back, Retry must load the home
 * pager and unlock the drawer.
 */
package mobile9.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.mobile9.zeus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import contentserver.ContentServer;
import mobile9.fragment.SectionPagerFragment;
import mobile9.fragment.SplashFragment;
import start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void stopServer() {
        ContentServer.stop();
    }

    @Test
    public void splashShowsErrorThenRetryLoadsHome() throws Exception {
        // the proxy points at a port where the stand-in is not running yet
        ContentServer.start(0);
        // Starting on port 0 and stopping at once gives a free port that nothing listens on, so
        // every request through the proxy fails; the same port is reused later, so the proxy
        // settings stay valid.
        final int port = ContentServer.getPort();
        ContentServer.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));

        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        assertTrue(container(activity) instanceof SplashFragment);
        final View error = activity.findViewById(R.id.error);
        assertTrue(Host.runUntil(() -> error.getVisibility() == View.VISIBLE, 10000));
        final DrawerLayout drawer = activity.findViewById(R.id.layout);
        // The drawer stays locked closed while the splash is showing.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));

        ContentServer.start(port);
        // Retry can succeed only because the server listens again on the proxied port.
        activity.findViewById(R.id.retry).performClick();
        controller.pause().resume(); // a dialog over the app while the links load
        assertTrue(Host.runUntil(() -> container(activity) instanceof SectionPagerFragment, 10000));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
    }

    /**
     * Same lookup as Stage.screen; returns null until a fragment has been added.
     */
    private static Object container(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
