// Stand-in for the Vungle Publisher SDK's com.vungle.publisher.VunglePub (the SDK is not served).
// It answers as an unreachable ad service: isAdPlayable() is false, and playAd() then reports
// onAdUnavailable. Only a test calls setTestAdPlayable(true), after which playAd() reports
// onAdStart, then onAdEnd(true), posted to the main looper.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();
    private static boolean testAdPlayable;

    private final AdConfig globalAdConfig = new AdConfig();
    private EventListener[] eventListeners = new EventListener[0];

    private VunglePub() {
    }

    public static VunglePub getInstance() {
        return instance;
    }

    /** Test hook: makes an ad playable (true) or none (false, the default). */
    public static void setTestAdPlayable(boolean playable) {
        testAdPlayable = playable;
    }

    /**
     * Always true and ignores both arguments; the real init returns false when initialising fails.
     */
    public boolean init(Context context, String appId) {
        return true;
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public boolean isAdPlayable() {
        return testAdPlayable;
    }

    public void setEventListeners(EventListener... listeners) {
        eventListeners = listeners;
    }

    /**
     * The real SDK also calls onVideoView after an ad; this stub never does.
     */
    public void playAd() {
        final EventListener[] listeners = eventListeners;
        final boolean playable = testAdPlayable;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    if (playable) {
                        listener.onAdStart();
                        listener.onAdEnd(true);
                    } else {
                        listener.onAdUnavailable("No ad available");
                    }
                }
            }
        });
    }
}
