// Stand-in for Google Play services App Indexing (not served): com.google.android.gms.appindexing.Thing,
// made by Thing.Builder: the properties it was given (name, url, id...).
package com.google.android.gms.appindexing;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Thing {
    public final Map<String, String> properties;

    Thing(Map<String, String> properties) {
        this.properties = properties;
    }

    public static final class Builder {
        private final Map<String, String> properties = new LinkedHashMap<String, String>();

        public Builder() {
        }

        public Builder setName(String name) {
            return put("name", name);
        }

        public Builder put(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public Builder setUrl(Uri url) {
            return put("url", url == null ? null : url.toString());
        }

        public Thing build() {
            return new Thing(new LinkedHashMap<String, String>(properties));
        }
    }
}
