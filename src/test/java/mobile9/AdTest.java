/*
 * Tests Ad's banner fallback and interstitial pacing on a launched MainActivity. clear runs around
 * each test: it turns off both SDKs' test ads, stops the content server and nulls Ad's static ad
 * fields by reflection.
 */
package mobile9;

import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import contentserver.ContentServer;
import mobile9.common.Ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    // Ad keeps its ads in statics: none before or after a test
    @Before
    @After
    public void clear() throws Exception {
        AdView.setTestAdAvailable(false);
        InterstitialAd.setTestAdAvailable(false);
        ContentServer.stop();
        // These names must match Ad's declared fields; if one is renamed, getDeclaredField throws
        // and every test fails in setup.
        for (String n : new String[] {"bannerView", "admobBanner", "interstitialAd", "admobInterstitial"}) {
            Field f = Ad.class.getDeclaredField(n);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void bannerFallsBackToAdMobAndRetries() throws Exception {
        ViewGroup area = Stage.launch(null).bannerContainer;
        // With no test ads, the area holds a Facebook AdView at index 0 and an AdMob AdView at
        // index 1.
        assertTrue(area.getChildAt(0) instanceof AdView && area.getChildAt(1) instanceof com.google.android.gms.ads.AdView);
        AdView.setTestAdAvailable(true);
        // Five seconds of looper time lets the scheduled retry run; once a Facebook ad is
        // available it takes the second slot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(area.getChildAt(1) instanceof AdView);
    }

    @Test
    public void everyFifthInterstitialWithAdMobFallback() throws Exception {
        InterstitialAd.setTestAdAvailable(true);
        Stage.launch(null);
        String s = "";
        for (int i = 0; i < 10; i++) {
            s += Ad.showInterstitial() ? 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The pattern requires exactly one miss run of four between two shows. For example,
        // 0010000100 matches, while 0010001000 does not.
        assertTrue(s, s.matches("0*1000010*"));
    }
}
