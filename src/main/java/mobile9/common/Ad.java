/*
 * Static entry point for banner, interstitial and Vungle video ads; the package's listener classes
 * share its fields. init must run first: it stores the context every loader uses, sets up Vungle
 * and starts loading a Facebook interstitial. Facebook ads are tried first, and their error
 * listeners create AdMob banners or interstitials. When those fail, their listeners schedule
 * retries back through loadBanner and ensureInterstitial. Interstitials and non-forced Vungle ads
 * are shown only on every fifth qualifying request, each kind with its own counter.
 */
package mobile9.common;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

import java.util.HashMap;
import java.util.Map;

public class Ad {
    
    public static interface InterstitialListener {
        void onDismissed();
    }
    
    /**
     * Shared by both interstitial networks, and it advances only when the ad being checked is
     * already loaded.
     */
    private static int interstitialShowCount = 0;
    private static int vungleShowCount = 0;
    private static int nativeAdShowCount = 0;
    private static Map<String, NativeAd> nativeAds;
    
    private static AdView bannerView;
    static com.google.android.gms.ads.AdView admobBanner;
    
    static Context appContext;    
    
    public static void init(Context context) {
        appContext = context;

        VunglePub.getInstance().init(appContext, "YOUR_VUNGLE_APP_ID");
        VunglePub.getInstance().getGlobalAdConfig().setOrientation(Orientation.autoRotate);
        
        // FB native ad
        nativeAds = new HashMap<String, NativeAd>();

        loadInterstitial();
    }
    
    // Banner

    public static void showBanner(ViewGroup bannerArea) {
        if (bannerArea != null) {
            if (bannerView != null) {
                // A view can have only one parent, and adding one that is still attached throws,
                // so the banner is first detached from its previous container.
                ViewGroup parent = (ViewGroup) bannerView.getParent();
                if (parent != null) {
                    parent.removeView(bannerView);
                }
                bannerArea.addView(bannerView);
            } else if (admobBanner != null) {
                ViewGroup parent = (ViewGroup) admobBanner.getParent();
                if (parent != null) {
                    parent.removeView(admobBanner);
                }
                bannerArea.addView(admobBanner);
            } else {
                loadBanner(bannerArea);
            }
        }
    }
    
    static void loadBanner(ViewGroup bannerArea) {
        // Does nothing unless the container is itself attached, which also ends retries for a
        // screen that has gone.
        if (bannerArea != null && bannerArea.getParent() != null) {
            if (bannerView == null) {
                // Created once; its error listener keeps this container so the AdMob fallback
                // lands in the same place.
                bannerView = new AdView(appContext, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
                bannerView.setAdListener(new BannerErrorListener(bannerArea)); // fallback to admob ad
            } else {
                ViewGroup parent = (ViewGroup) bannerView.getParent();
                if (parent != null) {
                    parent.removeView(bannerView);
                }
            }
            bannerArea.addView(bannerView);
            bannerView.loadAd();
        }
    }

    // Interstitials

    static InterstitialAd interstitialAd;
    static com.google.android.gms.ads.InterstitialAd admobInterstitial;

    public static void loadInterstitial() {
        ensureInterstitial();
    }
    
    static void ensureInterstitial() { // ensure ad is loaded
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(appContext, "YOUR_FACEBOOK_PLACEMENT_ID");
            interstitialAd.setAdListener(new InterstitialFbListener());
        }
        // Runs on every call, so init, dismissal and retry tasks each start a fresh load.
        interstitialAd.loadAd();
    }
    
    public static boolean showInterstitial() {
        return showInterstitialWithListener(null);
    }
    
    /**
     * shouldShowInterstitial is checked last in each condition, so the counter moves only when
     * that ad is loaded. With both loaded, one call can move it twice: at count 3, Facebook moves
     * it to 4 and is skipped, then AdMob moves it to 5 and is shown. The delegate is attached to
     * whichever ad is shown.
     */
    public static boolean showInterstitialWithListener(final InterstitialListener delegate) {
        boolean showed = false;
        
        // Try facebook first
        if (interstitialAd != null && interstitialAd.isAdLoaded() && shouldShowInterstitial()) {
            showed = true;
            if (delegate != null) {
                interstitialAd.setAdListener(new InterstitialCallbackListener(delegate));
            }
            interstitialAd.show();
        // If facebook doesn't work, go with AdMob
        } else if (admobInterstitial != null && admobInterstitial.isLoaded() && shouldShowInterstitial()) {
            showed = true;
            if (delegate != null) {
                admobInterstitial.setAdListener(new InterstitialAdMobCallback(delegate));
            }
            admobInterstitial.show();
        }
        return showed;
    }
    
    private static boolean shouldShowInterstitial() {
        return ++interstitialShowCount > 0 && interstitialShowCount % 5 == 0; // only every fifth request shows an ad
    }
    
    // Vungle
    
    public static boolean showAdWithListener(InterstitialListener listener) { // returns whether an ad was played
        return showVungleAd(false, listener);
    }
    
    public static boolean showVungleAd(boolean force, InterstitialListener listener) {
        boolean showed = false;

        VunglePub vungle = VunglePub.getInstance();
        // With force the counter is bypassed and left unchanged; otherwise it advances only when
        // an ad is playable, so counts 1 to 4 return false and 5 plays.
        if (vungle != null && vungle.isAdPlayable() && (force || ++vungleShowCount > 0 && vungleShowCount % 5 == 0)) {
            showed = true;
            if (listener != null) {
                vungle.setEventListeners(new VungleEventListener(listener));
            }
            vungle.playAd();
        }
        return showed;
    }
}
