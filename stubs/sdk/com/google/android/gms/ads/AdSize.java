// Stand-in for the Google Mobile Ads SDK (AdMob): com.google.android.gms.ads.AdSize; BANNER is the
// 320x50 banner.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Carries no size here; the real BANNER reports 320 by 50 through getWidth and getHeight.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
