// Stand-in for Google Play services App Indexing's com.google.android.gms.appindexing.AppIndex
// (not served): API for a GoogleApiClient, and AppIndexApi, which starts and ends actions.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api API = new Api();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
