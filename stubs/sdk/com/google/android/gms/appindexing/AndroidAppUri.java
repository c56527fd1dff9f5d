// Stand-in for Google Play services App Indexing (not served): com.google.android.gms.appindexing.AndroidAppUri,
// an android-app://<package>/<scheme>/<host>/<path>?<query>#<fragment> URI.
package com.google.android.gms.appindexing;

import android.net.Uri;

import java.util.List;

public final class AndroidAppUri {
    private final Uri uri;

    public AndroidAppUri(Uri uri) {
        this.uri = uri;
    }

    public Uri toUri() {
        return uri;
    }

    /**
     * Builds android-app://packageName/scheme/host/path...?query#fragment from a deep link (no
     * deep link: android-app://packageName).
     */
    public static AndroidAppUri newAndroidAppUri(String packageName, Uri deepLink) {
        Uri.Builder builder = new Uri.Builder().scheme("android-app").authority(packageName);
        if (deepLink != null) {
            builder.appendPath(deepLink.getScheme());
            if (deepLink.getAuthority() != null) {
                builder.appendPath(deepLink.getAuthority());
            }
            for (String segment : deepLink.getPathSegments()) {
                builder.appendPath(segment);
            }
            builder.encodedQuery(deepLink.getEncodedQuery()).encodedFragment(deepLink.getEncodedFragment());
        }
        return new AndroidAppUri(builder.build());
    }

    /**
     * The deep link the URI carries (scheme and host from the first two path segments, then the
     * rest of the path, the query and the fragment), or null when the path is empty.
     */
    public Uri getDeepLinkUri() {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return null;
        }
        Uri.Builder builder = new Uri.Builder().scheme(segments.get(0));
        if (segments.size() > 1) {
            builder.authority(segments.get(1));
            for (int i = 2; i < segments.size(); i++) {
                builder.appendPath(segments.get(i));
            }
        }
        return builder.encodedQuery(uri.getEncodedQuery()).encodedFragment(uri.getEncodedFragment()).build();
    }
}
