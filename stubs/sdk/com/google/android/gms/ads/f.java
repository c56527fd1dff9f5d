// Stand-in for the Google Mobile Ads SDK (AdMob), which is not served: com.google.android.gms.ads.f
// is its shrunk AdSize; a_2 = BANNER (320x50).
package com.google.android.gms.ads;

public final class f {
    public static final f a_2 = new f();

    private f() {
    }
}
