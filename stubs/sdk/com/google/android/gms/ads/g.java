// Stand-in for the Google Mobile Ads SDK (AdMob), which is not served: com.google.android.gms.ads.g
// is its shrunk AdView (banner); a(request) = loadAd(request).
// It answers as an unreachable ad service: a load ends in a(ERROR_CODE_NO_FILL) on the listener,
// posted to the main looper. Only a test calls setTestAdAvailable(true), after which loads
// succeed (the view stays empty: there is no ad content to draw).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class g extends FrameLayout {
    static final int ERROR_CODE_NO_FILL = 3;

    private static boolean testAdAvailable;

    private a adListener;

    public g(Context context) {
        super(context);
    }

    /** Test hook: makes every banner load succeed (true) or fail with no fill (false, the default). */
    public static void setTestAdAvailable(boolean available) {
        testAdAvailable = available;
    }

    // No ad is requested from anywhere, so the unit id and size go unused.
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(f adSize) {
    }

    public void setAdListener(a listener) {
        adListener = listener;
    }

    public void a(d request) {
        if (!testAdAvailable) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (adListener != null) {
                        adListener.a(ERROR_CODE_NO_FILL);
                    }
                }
            });
        }
    }
}
