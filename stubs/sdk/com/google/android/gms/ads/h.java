// Stand-in for the Google Mobile Ads SDK (AdMob), which is not served: com.google.android.gms.ads.h
// is its shrunk InterstitialAd. a(String) = setAdUnitId, a(listener) = setAdListener,
// a(request) = loadAd, a() = show(); a_2.a() = isLoaded().
// It answers as an unreachable ad service: a load ends in a(ERROR_CODE_NO_FILL) on the listener,
// posted to the main looper. Only a test calls setTestAdAvailable(true), after which a load makes
// the ad loaded and show() closes it again with c() (onAdClosed).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h {
    private static boolean testAdAvailable;

    /** The loaded state of the ad, read through a(). */
    public static final class State {
        boolean loaded;

        public boolean a() {
            return loaded;
        }
    }

    public final State a_2 = new State();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private a adListener;

    public h(Context context) {
    }

    /** Test hook: makes every interstitial load succeed (true) or fail with no fill (false, the default). */
    public static void setTestAdAvailable(boolean available) {
        testAdAvailable = available;
    }

    // No ad is requested from anywhere, so the unit id goes unused.
    public void a(String adUnitId) {
    }

    public void a(a listener) {
        adListener = listener;
    }

    public void a(d request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (testAdAvailable) {
                    a_2.loaded = true;
                } else if (adListener != null) {
                    adListener.a(g.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void a() {
        if (a_2.loaded) {
            a_2.loaded = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adListener != null) {
                        adListener.c();
                    }
                }
            });
        }
    }
}
