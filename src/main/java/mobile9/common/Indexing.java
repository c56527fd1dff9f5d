/*
 * Reports to App Indexing when a user starts and stops viewing content, through one
 * GoogleApiClient shared by every screen and built on first use. start builds the client if
 * needed, connects it and starts the action. end ends the action and disconnects, so each start
 * should be paired with an end for the same action.
 */
package mobile9.common;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.common.api.GoogleApiClient;

import mobile9.core.App;

/**
 * Tells App Indexing what the user is viewing: start when a screen shows an action, end when it
 * stops. One client serves both, connected while an action is running.
 */
public class Indexing {

    private static GoogleApiClient client;

    public static void start(Action action) {
        if (client == null) {
            client = new GoogleApiClient.Builder(App.getInstance()).addApi(AppIndex.API).build();
        }
        client.connect();
        AppIndex.AppIndexApi.start(client, action);
    }

    public static void end(Action action) {
        // An end before any start does nothing, because there is no client yet.
        if (client != null) {
            AppIndex.AppIndexApi.end(client, action);
            client.disconnect();
        }
    }
}
