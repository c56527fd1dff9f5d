// Stand-in for the Vungle Publisher SDK's com.vungle.publisher.Orientation (the SDK is not served).
package com.vungle.publisher;

public enum Orientation {
    /**
     * The real Vungle enum also has matchVideo.
     */
    autoRotate
}
