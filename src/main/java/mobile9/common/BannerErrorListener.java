/*
 * On a Facebook banner error, the shared AdMob banner is created once, with a BannerRetryListener
 * for the same container. It is then moved into that container and loaded with a new request; the
 * other callbacks do nothing.
 */
package mobile9.common;

import android.view.ViewGroup;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import mobile9.core.Config;

// Fallback to AdMob banner if FB has troubles
final class BannerErrorListener implements AdListener {
    
    final ViewGroup group;
    
    BannerErrorListener(ViewGroup group) {
        this.group = group;
    }
    
    @Override
    public final void onError(com.facebook.ads.Ad ad, AdError error) {
        // Skips the fallback when the container has already left the view tree.
        if (group != null && group.getParent() != null) {
            if (Ad.admobBanner == null) {
                Ad.admobBanner = new com.google.android.gms.ads.AdView(Ad.appContext);
                Ad.admobBanner.setAdUnitId(Config.getAdMobBannerId());
                Ad.admobBanner.setAdSize(AdSize.BANNER);
                Ad.admobBanner.setAdListener(new BannerRetryListener(group));
            } else {
                // A reused banner must leave its old container before it is added.
                ViewGroup viewParent = (ViewGroup) Ad.admobBanner.getParent();
                if (viewParent != null) {
                    viewParent.removeView(Ad.admobBanner);
                }
            }
            group.addView(Ad.admobBanner);
            Ad.admobBanner.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public final void onAdLoaded(com.facebook.ads.Ad ad) {}

    @Override
    public final void onAdClicked(com.facebook.ads.Ad ad) {}
}
