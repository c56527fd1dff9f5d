// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger (the SDK is not served).
// App activation events have no service to go to here, so both calls do nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
