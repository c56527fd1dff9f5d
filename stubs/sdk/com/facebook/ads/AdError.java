// Stand-in for Facebook Audience Network's com.facebook.ads.AdError (the SDK is not served).
// The stand-in ads only ever fail with NO_FILL.
package com.facebook.ads;

public class AdError {
    /**
     * Carries no error code or message, unlike the SDK's AdError.
     */
    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
