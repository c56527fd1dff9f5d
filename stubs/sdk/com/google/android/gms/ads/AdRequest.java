// Stand-in for the Google Mobile Ads SDK (AdMob): com.google.android.gms.ads.AdRequest, made by
// AdRequest.Builder. It carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
