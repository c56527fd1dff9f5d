// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd (the SDK is not
// served). It answers as an unreachable ad service: loadAd() ends in onError(ad, NO_FILL) on the
// listener, posted to the main looper. Only a test calls setTestAdAvailable(true), after which a
// load ends in onAdLoaded and show() reports onInterstitialDisplayed, then
// onInterstitialDismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private static boolean testAdAvailable;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener adListener;
    private boolean loaded;

    /**
     * The context and placement id are ignored.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    /** Test hook: makes every interstitial load succeed (true) or fail with no fill (false, the default). */
    public static void setTestAdAvailable(boolean available) {
        testAdAvailable = available;
    }

    public void setAdListener(InterstitialAdListener listener) {
        adListener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (testAdAvailable) {
                    loaded = true;
                }
                if (adListener == null) {
                    return;
                }
                if (testAdAvailable) {
                    adListener.onAdLoaded(InterstitialAd.this);
                } else {
                    adListener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        // Both callbacks run in one task and nothing is shown, unlike the SDK, which opens a
        // full-screen ad and reports dismissal when the user closes it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onInterstitialDisplayed(InterstitialAd.this);
                    adListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }
}
