/*
 * Tests of downloads that need more than a free account. The download button on file 5 opens
 * PremiumDialog, whose views depend on MemberBackend's member and premium status. Its buttons lead
 * to LoginDialog, PaymentDialog or IncentivizedDialog, while file 13 opens AppziloDialog instead.
 * Pages are fetched from the content server through the proxy settings, and load() plays the web
 * view's part because Robolectric runs no JavaScript.
 */
package mobile9;

import android.app.Instrumentation;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.mobile9.zeus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;

import contentserver.ContentServer;
import mobile9.activity.MainActivity;
import mobile9.backend.MemberBackend;
import mobile9.backend.model.Member;
import mobile9.common.Downloader;
import mobile9.common.FileManager;
import mobile9.dialog.AppziloDialog;
import mobile9.dialog.IncentivizedDialog;
import mobile9.dialog.LoginDialog;
import mobile9.dialog.PaymentDialog;
import mobile9.dialog.PremiumDialog;
import start.Host;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @After
    public void stop() {
        ContentServer.stop();
        // MemberBackend keeps the member and the status statically, so without this reset one
        // test's login would carry into the next.
        MemberBackend.setMember(null);
        MemberBackend.setPremiumStatus(0);
    }

    /**
     * Returns the first top-level fragment of the given type, or null; tests use the null to check
     * that a dialog closed. Child fragments are not searched.
     */
    static Fragment find(MainActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Throws NullPointerException if no fragment of that type is showing.
     */
    static View view(MainActivity a, Class<?> type, int id) {
        return find(a, type).getView().findViewById(id);
    }

    /**
     * The fetch goes through java.net, so the http.proxyHost settings route it to the content
     * server just as they route the app's requests; the body is decoded as UTF-8.
     */
    static String get(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
    }

    /** The web view's part: the page at url loads, and its text is the value the dialog reads. */
    static void load(WebView w, String url) throws Exception {
        // Makes the shadow report page start and finish on the next load, which is what leads the
        // dialog to ask for the page's text.
        shadowOf(w).performSuccessfulPageLoadClientCallbacks();
        w.loadUrl(url);
        Host.run(100);
        // evaluateJavascript hands back a JSON-encoded value, so the page text is wrapped as a
        // JSON string; the 100 ms before this must have let the dialog make that call.
        shadowOf(w).getLastEvaluatedJavascriptCallback().onReceiveValue(new Gson().toJson(get(url)));
        Host.run(300);
    }

    static MainActivity premiumDialog() throws Exception {
        // The account is free (status 0) unless a test sets a member first; the 500 ms let the
        // dialog appear.
        final MainActivity a = DownloadTest.open("5", "Red Dusk");
        a.findViewById(R.id.download).performClick();
        Host.run(500);
        return a;
    }

    @Test
    public void premiumFileStopsAtDialogStates0And1() throws Exception {
        final MainActivity a = premiumDialog();
        assertEquals(View.VISIBLE, view(a, PremiumDialog.class, R.id.content).getVisibility());
        assertEquals(View.VISIBLE, view(a, PremiumDialog.class, R.id.login).getVisibility());
        assertEquals(View.GONE, view(a, PremiumDialog.class, R.id.check).getVisibility());
        ((PremiumDialog) find(a, PremiumDialog.class)).dismiss();
        MemberBackend.setMember(new Member());
        MemberBackend.setPremiumStatus(1);
        synchronized (ContentServer.class) { // the status request waits
            // While the lock is held the request cannot be answered, so only inside this block is
            // the check view seen in its waiting state.
            a.findViewById(R.id.download).performClick();
            Host.run(500);
            assertEquals(View.VISIBLE, view(a, PremiumDialog.class, R.id.check).getVisibility());
        }
        // Once the lock is released, the answer leads to the error view, and nothing is queued or
        // saved for file 5.
        assertTrue(Host.runUntil(() -> view(a, PremiumDialog.class, R.id.error).getVisibility() == View.VISIBLE, 5000));
        assertTrue(Downloader.getDownloads().isEmpty());
        assertFalse(FileManager.isDownloaded("5"));
    }

    @Test
    public void loginBecomesMemberThenPaymentFormFilled() throws Exception {
        final MainActivity a = premiumDialog();
        new Instrumentation().callActivityOnPause(a); // a system dialog over the app
        // The dialog must still work after this pause and resume.
        new Instrumentation().callActivityOnResume(a);
        view(a, PremiumDialog.class, R.id.monthly).performClick();
        Host.run(300);
        final WebView login = (WebView) view(a, LoginDialog.class, R.id.web_view);
        // The user=ann query comes back in the login page, and its text, read through load(),
        // makes the member named ann.
        load(login, shadowOf(login).getLastLoadedUrl() + "?user=ann");
        assertEquals("ann", MemberBackend.getMember().name);
        assertEquals(View.GONE, view(a, PremiumDialog.class, R.id.login).getVisibility());
        final WebView pay = (WebView) view(a, PaymentDialog.class, R.id.web_view);
        // The payment page is loaded as data rather than from a URL, so its form is checked as a
        // string: it must post to the pay address with the monthly plan.
        final String form = shadowOf(pay).getLastLoadDataWithBaseURL().data;
        assertTrue(form.contains("action=\"http://gallery.example/pay/\"") && form.contains("value=\"monthly\""));
        shadowOf(pay).getWebViewClient().onPageStarted(pay, "http://gallery.example/pay/", null);
        shadowOf(pay).getWebViewClient().shouldOverrideUrlLoading(pay, "intent://payment_fail");
        Host.run(300);
        assertNull(find(a, PaymentDialog.class));
        assertEquals(a.getString(R.string.payment_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passUpgradesThenPremiumFileDownloads() throws Exception {
        // There is a member but no premium status, so the dialog still opens; setPremium(true) is
        // switched on only after it is showing.
        MemberBackend.setMember(new Member());
        final MainActivity a = premiumDialog();
        ContentServer.setPremium(true);
        view(a, PremiumDialog.class, R.id.incentivized).performClick();
        Host.run(300);
        final WebView w = (WebView) view(a, IncentivizedDialog.class, R.id.web_view);
        final String page = get(shadowOf(w).getLastLoadedUrl());
        // The regex keeps the last href in the page: (?s) lets .* cross lines, and the first
        // greedy .* swallows every earlier href. A page with no href would pass through unchanged.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1"));
        // The offer link is started as a market: activity from the application.
        assertTrue(shadowOf(getApplication()).getNextStartedActivity().getDataString().startsWith("market:"));
        // The activity's own Instrumentation is read by reflection, so the pause and resume go
        // through the same object the activity uses.
        final Instrumentation in = ReflectionHelpers.getField(a, "mInstrumentation");
        in.callActivityOnPause(a); // back from the offer
        in.callActivityOnResume(a);
        Host.run(100);
        // Reloading the pass page after the return hands the dialog its text. After that, file 5
        // must finish downloading, the status must become 2 and the dialog must close.
        load(w, shadowOf(w).getLastLoadedUrl());
        assertTrue(Host.runUntil(() -> FileManager.isDownloaded("5"), 9000));
        assertEquals(2, MemberBackend.getPremiumStatus());
        assertNull(find(a, PremiumDialog.class));
    }

    @Test
    public void appziloOfferOpensItsLink() throws Exception {
        // File 13 opens AppziloDialog rather than PremiumDialog, and the offer page names the
        // offered app.
        final MainActivity a = DownloadTest.open("13", "Quick Calc");
        a.findViewById(R.id.download).performClick();
        Host.run(300);
        final WebView w = (WebView) view(a, AppziloDialog.class, R.id.web_view);
        assertTrue(get(shadowOf(w).getLastLoadedUrl()).contains("Bubble Pop"));
        // The market link must start an activity with exactly that data, and the dialog must
        // close.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "market://details?id=com.example.bubble");
        Host.run(300);
        assertEquals("market://details?id=com.example.bubble", shadowOf(getApplication()).getNextStartedActivity().getDataString());
        assertNull(find(a, AppziloDialog.class));
    }
}
