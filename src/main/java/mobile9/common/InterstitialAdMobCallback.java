package mobile9.common;

import com.google.android.gms.ads.AdListener;

/**
 * Made only with a non-null delegate, which onAdClosed() calls.
 */
final class InterstitialAdMobCallback extends AdListener {
    
    final Ad.InterstitialListener listener;
    
    InterstitialAdMobCallback(Ad.InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onAdClosed() {
        super.onAdClosed();
        listener.onDismissed();
    }
}
