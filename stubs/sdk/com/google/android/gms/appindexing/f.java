// Stand-in for Google Play services App Indexing (not served): com.google.android.gms.appindexing.f
// is its shrunk Thing, made by g (Thing.Builder): the properties it was given (name, url, id...).
package com.google.android.gms.appindexing;

import java.util.Map;

public final class f {
    public final Map<String, String> properties;

    f(Map<String, String> properties) {
        this.properties = properties;
    }
}
