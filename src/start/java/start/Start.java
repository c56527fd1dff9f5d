/*
 * Launches MainActivity once and reports on it. It starts the local content server and points the
 * JVM HTTP proxy at it. It then builds the launch intent from system properties, waits until the
 * splash fragment has left the container, and waits a further start.wait milliseconds. Next it
 * taps the views named in start.tap and follows the first activity the main activity started, if
 * there is one. Finally it prints the screen, toolbar title, tabs, texts and banner classes and
 * saves a PNG. The server is stopped in a finally block whatever fails.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.mobile9.zeus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Map;

import contentserver.ContentServer;
import mobile9.activity.MainActivity;
import mobile9.fragment.SplashFragment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches MainActivity as Android would, with the content-server stand-in on
 * 127.0.0.1 reached through the JVM proxy settings, optionally with an intent given on the
 * command line (-Dstart.uri=... for a deep link, -Dstart.extra.NAME=VALUE for push extras),
 * lets the app load, prints what the screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {

    @Test
    public void start() throws Exception {
        // The proxy port below is read back through getPort, so it comes from the running server
        // and not from a fixed number.
        ContentServer.start(0);
        // The updates payload is stored before the activity exists, so the app's first request
        // already sees it.
        if (System.getProperty("start.updates") != null) {
            ContentServer.put("updates", System.getProperty("start.updates"));
        }
        // These proxy properties are set before the activity is built, so every plain HTTP
        // connection the app opens goes to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(ContentServer.getPort()));
        try {
            final Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
            final String uri = System.getProperty("start.uri");
            // An empty start.uri prints as empty rather than launcher, yet it still takes the
            // ACTION_MAIN branch below.
            System.out.println("intent:  " + (uri == null ? "launcher" : uri));
            if (uri != null && !uri.isEmpty()) {
                intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
            } else {
                intent.setAction(Intent.ACTION_MAIN);
            }
            // The prefix start.extra. is 12 characters, so substring(12) leaves just NAME. For
            // example, -Dstart.extra.from_push_notif=true adds a boolean extra
            // from_push_notif=true. Any other value, including TRUE, is added as a String.
            for (Map.Entry<Object, Object> property : System.getProperties().entrySet()) {
                final String key = property.getKey().toString();
                if (key.startsWith("start.extra.")) {
                    final String value = property.getValue().toString();
                    if ("true".equals(value) || "false".equals(value)) {
                        intent.putExtra(key.substring(12), Boolean.parseBoolean(value));
                    } else {
                        intent.putExtra(key.substring(12), value);
                    }
                }
            }
            // setup takes the activity through create, start, resume and becoming visible before
            // the wait begins.
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // The result is ignored, so after 20 s the run goes on even if the splash is still
            // shown. An empty container also counts as past the splash.
            Host.runUntil(new Host.Condition() {
                @Override
                public boolean met() {
                    return !(activity.getSupportFragmentManager().findFragmentById(R.id.container)
                            instanceof SplashFragment);
                }
            }, 20000);
            // start.wait defaults to 4000 ms of further running so content loaded after the splash
            // can arrive.
            Host.run(Long.getLong("start.wait", 4000));

            // -Dstart.tap=ID[,ID...] taps those views in turn, as a user would (the host plays media as Android would)
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
            Activity shown = activity;
            // An absent or empty start.tap splits into one empty name, which taps nothing; a name
            // with no matching view is skipped as well.
            for (String name : System.getProperty("start.tap", "").split(",")) {
                final View view = name.isEmpty() ? null : activity.findViewById(
                        activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
                if (view != null) {
                    view.performClick();
                    // Each tap gets 25 rounds, each of 100 ms real time plus 100 ms of looper
                    // clock, so delayed tasks due within 2.5 s of simulated time fire.
                    for (int i = 0; i < 25; i++) {
                        Host.run(100);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    }
                }
            }
            // Only the next intent this activity queued is followed, and it is built and set up as
            // a separate activity.
            final Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                final Class<? extends Activity> type =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(type, next).setup().get();
                Host.run(3000);
            }

            // The fragment, toolbar, tab strip and banner are always read from the main activity;
            // only the screen name, title, texts and PNG switch to the followed activity.
            final Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            final Toolbar toolbar = activity.findViewById(R.id.toolbar);
            // The name is the followed activity's class when there is one, otherwise the container
            // fragment's class, or none when it is empty.
            System.out.println("screen:  " + (shown != activity ? shown.getClass().getSimpleName()
                    : screen == null ? "none" : screen.getClass().getSimpleName()));
            System.out.println("title:   " + (shown != activity ? shown.getTitle() : toolbar.getTitle()));
            System.out.println("tabs:    " + Host.texts(activity.findViewById(R.id.tab_strip)));
            // A followed activity is read from its content root, because it has no R.id.container
            // of its own.
            final View container = shown != activity ? shown.findViewById(android.R.id.content)
                    : activity.findViewById(R.id.container);
            for (String text : Host.texts(container)) {
                System.out.println("  | " + text);
            }
            final ViewGroup banner = activity.findViewById(R.id.banner_ad);
            // One line is printed per banner child, and none when the banner is empty.
            for (int i = 0; i < banner.getChildCount(); i++) {
                System.out.println("banner:  " + banner.getChildAt(i).getClass().getName());
            }
            // start.png overrides the output path; its parent directory must already exist for
            // FileOutputStream to open the file.
            final String png = System.getProperty("start.png", "target/start.png");
            Host.savePng(shown, png);
            System.out.println("png:     " + png);
        } finally {
            ContentServer.stop();
        }
    }
}
