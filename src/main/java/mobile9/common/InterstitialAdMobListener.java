/*
 * Default listener for the AdMob interstitial. After it closes, the reference is cleared and the
 * Facebook interstitial is reloaded, so a later Facebook error builds a fresh AdMob ad; after a
 * failed load, a retry is scheduled.
 */
package mobile9.common;

import android.os.Handler;

import com.google.android.gms.ads.AdListener;

import mobile9.util.Utils;

final class InterstitialAdMobListener extends AdListener {
    @Override
    public final void onAdClosed() {
        super.onAdClosed();
        Ad.admobInterstitial = null;
        Ad.loadInterstitial();
    }
    
    @Override
    public final void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        // retry sooner while a connection is available
        new Handler().postDelayed(new InterstitialRetryTask(this), Utils.isNetworkAvailable() ? 5000 : 60000);
    }
}
