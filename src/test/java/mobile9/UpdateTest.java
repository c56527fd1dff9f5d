/*
 * Tests of the update notice, which the app fetches as "updates" and keeps in the default
 * preferences as update_response with update_timestamp. An equal version shows nothing, and a
 * newer store version shows a dialog pointing to the market. A newer direct version downloads the
 * APK, and force_upgrade gives an update screen with progress and an install button. A from_hydra
 * extra leads to an uninstall offer, and isNewerVersion is tested through reflection.
 */
package mobile9;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

import com.mobile9.zeus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import contentserver.ContentServer;
import mobile9.activity.MainActivity;
import mobile9.backend.LinksBackend;
import mobile9.common.Update;
import mobile9.fragment.SectionPagerFragment;
import mobile9.fragment.SplashFragment;
import mobile9.fragment.UpdateFragment;
import start.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// Lazy: App.onCreate, which asks for the update notice, runs once the stand-in serves
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UpdateTest {
    /**
     * Left open after in_store so each test can append true}} or false}}; 1.0.1 is one step above
     * the 1.0.0 carried by the default notice.
     */
    static final String NEWER = "{\"com.mobile9.zeus\":{\"version\":\"1.0.1\",\"in_store\":";

    @Before
    public void linksNotLoaded() throws Exception {
        Field f = LinksBackend.class.getDeclaredField("ready");
        f.setAccessible(true);
        f.set(null, false);
    }

    @After
    public void stop() {
        // Update's listener is static and would otherwise reach the next test.
        Update.setListener(null);
        ContentServer.stop();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static MainActivity start(String updates) throws Exception {
        // Order matters: the server and its updates answer must be in place before getApplication
        // creates the app lazily, because creating the app sends the request.
        Stage.serve();
        ContentServer.put("updates", updates);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(
                Intent.ACTION_VIEW, Uri.parse("market://details")), ShadowResolveInfo.newResolveInfo("S", "s", "s.S"));
        // The activity is built only after the answer is stored, so it reads the notice at once.
        assertTrue(Host.runUntil(() -> prefs().contains("update_response"), 9000));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.runUntil(() -> !(Stage.screen(a) instanceof SplashFragment), 9000);
        return a;
    }

    static Intent clickOk(MainActivity a) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(100);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void equalVersionGivesNothingAndNoticeKeptAnHour() throws Exception {
        MainActivity a = Stage.launch(null);
        // The default answer carries 1.0.0, so the home screen shows with no dialog.
        assertTrue(Host.runUntil(() -> prefs().getString("update_response", "").contains("\"1.0.0\""), 9000));
        assertTrue(Stage.screen(a) instanceof SectionPagerFragment);
        assertNull(ShadowDialog.getLatestDialog());
        ContentServer.put("updates", NEWER + "false}}");
        // Within the hour, the stored answer is kept even though the server now has 1.0.1.
        Update.refreshNotice(a);
        assertTrue(prefs().getString("update_response", "").contains("\"1.0.0\""));
        // The timestamp is in whole seconds; 3601 s back is just over an hour, so the next refresh
        // fetches and stores 1.0.1.
        prefs().edit().putInt("update_timestamp", (int) (System.currentTimeMillis() / 1000) - 3601).commit();
        Update.refreshNotice(a);
        assertTrue(prefs().getString("update_response", "").contains("\"1.0.1\""));
    }

    @Test
    public void newerStoreVersionGivesDialog() throws Exception {
        MainActivity a = start(NEWER + "true}}");
        // OK must open the market page for the app's own package and leave the home screen in
        // place.
        assertEquals("market://details?id=com.mobile9.zeus", clickOk(a).getDataString());
        assertTrue(Stage.screen(a) instanceof SectionPagerFragment);
    }

    @Test
    public void newerDirectVersionDownloadsApk() throws Exception {
        MainActivity a = start(NEWER + "false}}");
        // With in_store false, the app downloads the APK itself without asking.
        assertTrue(Host.runUntil(() -> Update.isDownloaded(a, null), 9000));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forcedUpdateShowsProgressThenInstall() throws Exception {
        MainActivity a = start("{\"com.mobile9.zeus\":{\"version\":\"2.0\",\"force_upgrade\":true}}");
        assertTrue(Stage.screen(a) instanceof UpdateFragment);
        assertTrue(Host.runUntil(() -> Host.texts(a.findViewById(R.id.container)).contains("Install"), 9000));
        ProgressBar p = a.findViewById(R.id.progress);
        // Progress is counted in bytes: the maximum equals the length of the file to install,
        // which is why it is well over 10000.
        assertTrue(!p.isIndeterminate() && p.getProgress() > 10000);
        a.findViewById(R.id.install).performClick();
        // The install intent goes through the application, with the APK MIME type, and points at
        // the downloaded file.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals(p.getMax(), new File(i.getData().getPath()).length());
    }

    @Test
    public void noMarketAppOpenedWithoutMigrationTarget() throws Exception {
        // serve() comes first so that the app's request, sent when the app is created, reaches the
        // server; the package installed next is the market app.
        Stage.serve(); // the app, made by the first call on it, asks for the notice
        PackageInfo market = new PackageInfo();
        market.packageName = "com.mobile9.market.ggs";
        market.applicationInfo = new ApplicationInfo();
        market.applicationInfo.packageName = market.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);
        MainActivity a = start("{\"com.mobile9.zeus\":{\"version\":\"1.0.0\",\"in_store\":false}}");
        assertTrue(Stage.screen(a) instanceof SectionPagerFragment);
        // The version is the same and the answer names no migration target, so no activity starts
        // even though the market app is installed.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void fromHydraOffersUninstall() throws Exception {
        // from_hydra names the package to remove; OK must start ACTION_DELETE on it and finish the
        // activity.
        MainActivity a = Stage.launch(new Intent().putExtra("from_hydra", "com.mobile9.deco"));
        Intent i = clickOk(a);
        assertEquals(Intent.ACTION_DELETE + " package:com.mobile9.deco", i.getAction() + " " + i.getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void versionComparison() throws Exception {
        // isNewerVersion is private and static, hence the null target; each case reads "current
        // candidate expected", and the result is true when the second version is newer.
        Method m = Update.class.getDeclaredMethod("isNewerVersion", String.class, String.class);
        m.setAccessible(true);
        // Parts compare as numbers, so 1.2 is older than 1.10, and a longer version with a nonzero
        // extra part is newer: 1.0 is older than 1.0.0.1.
        for (String s : new String[] {"1.0.0 1.0.1 true", "1.0.1 1.0.0 false", "1.0.0 1.0.0 false", "1.2 1.10 true",
                "1.0 1.0.0.1 true", "1.0.1 1.0 false", "2.0 1.9.9 false"}) {
            String[] v = s.split(" ");
            // The case string is used as the failure message.
            assertEquals(s, v[2], String.valueOf(m.invoke(null, v[0], v[1])));
        }
    }
}
