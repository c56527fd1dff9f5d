// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd (the SDK is not served).
// The app only names the type.
package com.facebook.ads;

public class NativeAd implements Ad {
    /**
     * Has no public constructor, unlike the SDK's NativeAd(Context, String).
     */
    private NativeAd() {
    }
}
