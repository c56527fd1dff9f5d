/*
 * Small static helpers: time in epoch seconds, network checks, package lookups, launching apps and
 * urls, density conversion and duration text. All but the time and formatting ones go through
 * App's application context. Activities started from that context get FLAG_ACTIVITY_NEW_TASK,
 * which a context that is not an activity requires.
 */
package mobile9.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Locale;

import mobile9.core.App;

/**
 * Helpers on the application context.
 */
public class Utils {

    /**
     * The calendar time of a timestamp in epoch seconds.
     */
    public static Calendar toCalendar(int timestamp) {
        final Calendar calendar = Calendar.getInstance();
        // 1000L makes the product a long; in int, any timestamp past about 24 days would overflow.
        calendar.setTimeInMillis(timestamp * 1000L);
        return calendar;
    }

    /**
     * Now, in epoch seconds.
     */
    public static int currentTimestamp() {
        // The millis are divided down before the cast to int.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public static boolean isNetworkAvailable() {
        final ConnectivityManager manager =
                (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // No connectivity service, or no active network, counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isOnline() {
        // Reports only a connected network; it doesn't test whether anything can be reached.
        return isNetworkAvailable();
    }

    public static String getPackageName() {
        return App.getContext().getPackageName();
    }

    /**
     * The installed version name, or "" when it can't be read.
     */
    public static String getVersionName() {
        try {
            final String versionName = App.getContext().getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isPackageInstalled(String pkg) {
        try {
            // Flags 0, since only whether the package exists matters; a missing package throws
            // NameNotFoundException.
            App.getContext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(String appId) {
        return isPackageInstalled(appId);
    }

    /**
     * Launches the app's main activity; false when it has none or it can't be started.
     */
    public static boolean openApp(String appId) {
        final Context context = App.getContext();
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(appId);
        if (intent == null) {
            return false;
        }
        // Required because the application context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The url when an outside app has to open it: a scheme a web view can't load (market:,
     * intent:, ...) or a Play Store page. Null for a web page, which the web view loads itself.
     */
    public static String getExternalUrl(String url) {
        final Uri uri = Uri.parse(url);
        final String scheme = uri.getScheme();
        if (scheme == null) {
            return null;
        }
        // Every scheme other than http and https is returned as is, for example market: or
        // intent:.
        if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
            return url;
        }
        // The host is compared without case, and any path on the Play host counts; a page on any
        // other host gives null.
        return "play.google.com".equalsIgnoreCase(uri.getHost()) ? url : null;
    }

    /**
     * Opens the url in the app that handles it; an intent: url names its own target. Nothing
     * happens when no app can open it.
     */
    public static void openUrl(String url) {
        final Context context = App.getContext();
        // A malformed intent: url, or a url no app can handle, is ignored by the empty catches
        // below.
        try {
            // An intent: url carries its own action and target; any other url becomes a plain view
            // intent.
            final Intent intent = url.startsWith("intent:") ?
                    Intent.parseUri(url, Intent.URI_INTENT_SCHEME) :
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (URISyntaxException e) {
        } catch (ActivityNotFoundException e) {
        }
    }

    public static int dpToPx(int dp) {
        // Rounded to the nearest pixel; for example, 8 dp at density 1.5 is 12 px.
        return Math.round(dp * App.getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * A duration in seconds as m:ss, or h:mm:ss from one hour: 75 gives "1:15".
     */
    public static String formatDuration(int duration) {
        // For example, 3725 gives 1 hour, 2 minutes and 5 seconds, so 1:02:05. Locale.US keeps the
        // digits Western in any locale.
        final int hours = duration / 3600;
        final int minutes = duration % 3600 / 60;
        final int seconds = duration % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
