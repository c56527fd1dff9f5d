// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (not
// served). There is no Play services connection to make here, so connect and disconnect do
// nothing.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public static final class Builder {
        public Builder(Context context) {
        }

        /**
         * Drops the API; the real builder adds it to connect.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    GoogleApiClient() {
    }

    public void connect() {
    }

    public void disconnect() {
    }
}
