// Stand-in for Google Play services App Indexing (not served): com.google.android.gms.appindexing.g
// is its shrunk Thing.Builder: a(name) = setName, a(key, value) = put, a(uri) = setUrl,
// b() = build().
package com.google.android.gms.appindexing;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public final class g {
    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    public g() {
    }

    public g a(String name) {
        return a("name", name);
    }

    public g a(String key, String value) {
        properties.put(key, value);
        return this;
    }

    public g a(Uri url) {
        return a("url", url == null ? null : url.toString());
    }

    public f b() {
        return new f(new LinkedHashMap<String, String>(properties));
    }
}
