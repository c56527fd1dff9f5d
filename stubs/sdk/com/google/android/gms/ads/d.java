// Stand-in for the Google Mobile Ads SDK (AdMob), which is not served: the ad request that the
// shrunk AdRequest.Builder (e) builds. It carries nothing.
package com.google.android.gms.ads;

public final class d {
    d() {
    }
}
