// Stand-in for Facebook Audience Network's com.facebook.ads.AdView, a banner (the SDK is not
// served). It answers as an unreachable ad service: loadAd() ends in onError(ad, NO_FILL) on the
// listener, posted to the main looper. Only a test calls setTestAdAvailable(true), after which a
// load ends in onAdLoaded (the view stays empty: there is no ad content to draw).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private static boolean testAdAvailable;

    private AdListener adListener;

    /**
     * The placement id and size are ignored, unlike the SDK, which sends the id with the ad
     * request.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /** Test hook: makes every banner load succeed (true) or fail with no fill (false, the default). */
    public static void setTestAdAvailable(boolean available) {
        testAdAvailable = available;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (testAdAvailable) {
                    adListener.onAdLoaded(AdView.this);
                } else {
                    adListener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }
}
