// Stand-in for the Google Mobile Ads SDK (AdMob), which is not served: com.google.android.gms.ads.a
// is its shrunk AdListener. a(int) = onAdFailedToLoad(errorCode), c() = onAdClosed().
package com.google.android.gms.ads;

public class a {
    public void a(int errorCode) {
    }

    public void c() {
    }
}
