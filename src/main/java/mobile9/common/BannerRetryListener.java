/*
 * Schedules a banner reload after an AdMob banner fails, waiting 5 seconds with a connection and
 * 60 without. The retry goes through Ad.loadBanner, so Facebook is tried again first.
 */
package mobile9.common;

import android.os.Handler;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;

import mobile9.util.Utils;

final class BannerRetryListener extends AdListener {
    
    final ViewGroup group;
    
    BannerRetryListener(ViewGroup group) {
        this.group = group;
    }
    
    @Override
    public final void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        // retry sooner while a connection is available
        new Handler().postDelayed(new BannerRetryTask(this), Utils.isNetworkAvailable() ? 5000 : 60000);
    }
}
