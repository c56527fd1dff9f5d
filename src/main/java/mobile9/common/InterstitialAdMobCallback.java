package mobile9.common;

import com.google.android.gms.ads.a;

/**
 * Made only with a non-null delegate, which c() calls.
 */
final class InterstitialAdMobCallback extends a {
    
    final Ad.InterstitialListener listener;
    
    InterstitialAdMobCallback(Ad.InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public final void c() {
        super.c();
        listener.onDismissed();
    }
}
