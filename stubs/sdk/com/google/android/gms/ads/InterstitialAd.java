// Stand-in for the Google Mobile Ads SDK (AdMob): com.google.android.gms.ads.InterstitialAd.
// It answers as an unreachable ad service: a load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL),
// posted to the main looper. Only a test calls setTestAdAvailable(true), after which a load makes
// the ad loaded and show() closes it again with onAdClosed().
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static boolean testAdAvailable;

    private boolean loaded;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /** Test hook: makes every interstitial load succeed (true) or fail with no fill (false, the default). */
    public static void setTestAdAvailable(boolean available) {
        testAdAvailable = available;
    }

    // No ad is requested from anywhere, so the unit id goes unused.
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * A successful load calls no onAdLoaded here, unlike the real SDK.
     */
    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (testAdAvailable) {
                    loaded = true;
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The real show calls onAdOpened, and onAdClosed only once the user closes the ad; here
     * onAdClosed is posted at once.
     */
    public void show() {
        if (loaded) {
            loaded = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                }
            });
        }
    }
}
