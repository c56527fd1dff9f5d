// Stand-in for the Google Mobile Ads SDK (AdMob): com.google.android.gms.ads.AdListener, whose
// callbacks the app overrides.
package com.google.android.gms.ads;

/**
 * Lacks onAdLoaded and onAdOpened, which the real AdListener has and the SDK calls.
 */
public class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
