/*
 * Default listener for the Facebook interstitial. An error brings in an AdMob interstitial as
 * fallback, and a dismissal drops the used ad so that loadInterstitial builds and loads a new one.
 */
package mobile9.common;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;

import mobile9.core.Config;

final class InterstitialFbListener implements InterstitialAdListener {
    
    @Override
    public final void onError(com.facebook.ads.Ad ad, AdError error) {
        // The null check keeps repeated Facebook errors from creating a second AdMob ad while one
        // exists.
        if (Ad.admobInterstitial == null) {
            Ad.admobInterstitial = new com.google.android.gms.ads.InterstitialAd(Ad.appContext);
            Ad.admobInterstitial.setAdUnitId(Config.getAdMobInterstitialId());
            Ad.admobInterstitial.setAdListener(new InterstitialAdMobListener());
            Ad.admobInterstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public final void onAdLoaded(com.facebook.ads.Ad ad) {}

    @Override
    public final void onAdClicked(com.facebook.ads.Ad ad) {}

    @Override
    public final void onInterstitialDisplayed(com.facebook.ads.Ad ad) {}

    @Override
    public final void onInterstitialDismissed(com.facebook.ads.Ad ad) {
        Ad.interstitialAd = null;
        Ad.loadInterstitial();
    }
}
