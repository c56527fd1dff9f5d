// Stand-in for the Vungle Publisher SDK's com.vungle.publisher.AdConfig (the SDK is not served).
package com.vungle.publisher;

public class AdConfig {
    AdConfig() {
    }

    // Ads play nowhere here, so the orientation goes unused.
    public void setOrientation(Orientation orientation) {
    }
}
