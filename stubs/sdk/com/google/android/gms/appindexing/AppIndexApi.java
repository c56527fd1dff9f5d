// Stand-in for Google Play services App Indexing's com.google.android.gms.appindexing.AppIndexApi
// (not served). With no indexing service to tell, it keeps the actions started and not yet ended.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class AppIndexApi {
    private final List<Action> runningActions = new ArrayList<Action>();

    AppIndexApi() {
    }

    /**
     * Returns nothing here; the real start and end return a PendingResult of Status.
     */
    public synchronized void start(GoogleApiClient client, Action action) {
        runningActions.add(action);
    }

    public synchronized void end(GoogleApiClient client, Action action) {
        runningActions.remove(action);
    }

    /** Test hook: the actions started and not yet ended, oldest first. */
    public synchronized List<Action> getRunningActions() {
        return new ArrayList<Action>(runningActions);
    }
}
