/*
 * serve() resets the content server, starts it on a free port and points the JVM's HTTP proxy at
 * it. launch() builds MainActivity on top of that and waits for the splash fragment to be
 * replaced, and screen() reads the fragment in the container.
 */
package mobile9;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.mobile9.zeus.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;
import mobile9.activity.MainActivity;
import mobile9.fragment.SplashFragment;
import start.Host;

/** Test helper: the content-server stand-in behind the proxy settings, and MainActivity launched on it. */
public class Stage {

    public static void serve() throws Exception {
        ContentServer.reset();
        // Port 0 lets the system pick a free port, which can be read only after start; only the
        // http.* properties are set, so HTTPS is not routed.
        ContentServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(ContentServer.getPort()));
    }

    public static MainActivity launch(Intent intent) throws Exception {
        serve();
        // A given intent keeps its extras; only its target class is set.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN);
        }
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The wait's result is ignored, so after 15 s the splash may still be showing.
        Host.runUntil(() -> !(screen(activity) instanceof SplashFragment), 15000);
        Host.run(500);
        return activity;
    }

    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
