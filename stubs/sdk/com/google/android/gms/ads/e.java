// Stand-in for the Google Mobile Ads SDK (AdMob), which is not served: com.google.android.gms.ads.e
// is its shrunk AdRequest.Builder; a() = build().
package com.google.android.gms.ads;

public class e {
    public e() {
    }

    public d a() {
        return new d();
    }
}
