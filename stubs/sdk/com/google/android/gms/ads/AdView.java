// Stand-in for the Google Mobile Ads SDK (AdMob): com.google.android.gms.ads.AdView, the banner.
// It answers as an unreachable ad service: a load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL),
// posted to the main looper. Only a test calls setTestAdAvailable(true), after which loads
// succeed (the view stays empty: there is no ad content to draw).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static boolean testAdAvailable;

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /** Test hook: makes every banner load succeed (true) or fail with no fill (false, the default). */
    public static void setTestAdAvailable(boolean available) {
        testAdAvailable = available;
    }

    // No ad is requested from anywhere, so the unit id and size go unused.
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Unlike the real AdView, this needs no ad size or unit id to be set first (the SDK throws
     * IllegalStateException), and a successful load never calls onAdLoaded.
     */
    public void loadAd(AdRequest request) {
        if (!testAdAvailable) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                }
            });
        }
    }
}
