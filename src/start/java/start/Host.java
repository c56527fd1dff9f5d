/*
 * Drives a Robolectric run from test code. runUntil polls a condition between steps. Each step
 * drains the main looper, starts every service the application has queued, then drains the looper
 * again so work those services posted also runs. run is runUntil with a condition that never
 * holds. texts walks a view tree depth-first to give a text snapshot, and savePng lays out the
 * decor view and renders it to a bitmap. All shared state is Robolectric's: the main looper's
 * queue and the shadow application's queue of started services.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric: turns the main looper while the app's background
 * work goes on, starts the services the app asks for, as Android would, and reads the screen.
 */
public class Host {

    public interface Condition {
        boolean met();
    }

    /** Runs the app until the condition holds or the time is up; true when it held. */
    public static boolean runUntil(Condition condition, long timeoutMillis) {
        // The deadline is fixed once from the wall clock. A timeout of zero or less skips the loop
        // entirely, so false comes back without the condition ever being checked.
        final long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.met()) {
                return true;
            }
            // The pause gives background threads real time to finish; a 9000 ms timeout polls
            // about 180 times.
            sleep(50);
        }
        return false;
    }

    /** Runs the app for the given time. */
    public static void run(long millis) {
        runUntil(new Condition() {
            @Override
            public boolean met() {
                return false;
            }
        }, millis);
    }

    private static void step() {
        // The first idle runs posted main-thread tasks, and these may start services that the loop
        // below then picks up.
        shadowOf(Looper.getMainLooper()).idle();
        final ShadowApplication application = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        Intent service;
        // getNextStartedService removes each intent it returns, so a service started by another
        // service's onStartCommand is started in this same step.
        while ((service = application.getNextStartedService()) != null) {
            startService(service);
        }
        // A second idle runs what the new services posted before the caller checks its condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        try {
            final Class<? extends android.app.Service> type =
                    (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            // Every queued intent builds a new service instance, which is created and then started
            // with flags 0 and startId 1.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            // An intent naming a class that is not on the classpath stops the run instead of being
            // skipped.
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible text views under the given view, in layout order. */
    public static List<String> texts(View view) {
        final List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is invisible or gone drops its whole subtree, and null children are skipped.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            final CharSequence text = ((TextView) view).getText();
            // Empty texts are left out, so the list holds only text that is shown.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        // A group's own text comes before its children's, and children follow in index order.
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePng(Activity activity, String path) throws IOException {
        final View root = activity.getWindow().getDecorView();
        // A window not yet laid out reports 0 width and height, so a 480 by 800 canvas is used
        // instead.
        final int width = root.getWidth() > 0 ? root.getWidth() : 480;
        final int height = root.getHeight() > 0 ? root.getHeight() : 800;
        // The view is measured with EXACTLY specs and then laid out so the whole tree matches the
        // chosen size before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, so later sleeps return at once and polling goes on
            // without pauses until the deadline.
            Thread.currentThread().interrupt();
        }
    }
}
