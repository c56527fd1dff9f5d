/*
 * Facebook interstitial listener installed only when a caller passes a delegate to
 * showInterstitialWithListener. It replaces the listener set in ensureInterstitial for that ad,
 * forwards the dismissal to the delegate and ignores every other event.
 */
package mobile9.common;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

final class InterstitialCallbackListener implements InterstitialAdListener {
    
    final Ad.InterstitialListener listener;
    
    InterstitialCallbackListener(Ad.InterstitialListener listener) {
        this.listener = listener;
    }
    
    @Override
    public final void onError(com.facebook.ads.Ad ad, AdError error) {}

    @Override
    public final void onAdLoaded(com.facebook.ads.Ad ad) {}

    @Override
    public final void onAdClicked(com.facebook.ads.Ad ad) {}

    @Override
    public final void onInterstitialDisplayed(com.facebook.ads.Ad ad) {}

    @Override
    public final void onInterstitialDismissed(com.facebook.ads.Ad ad) {
        listener.onDismissed();
    }
}
