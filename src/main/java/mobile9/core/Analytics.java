/*
 * Keeps an in-memory log of analytics hits as lines of text, safe to use from several threads.
 * Each send method formats one line and appends it while holding the list's lock. getHits returns
 * a copy taken under the same lock, so callers can read it while other threads keep recording.
 */
package mobile9.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Analytics hits. There is no analytics service here: each hit is recorded in memory, in the
 * order sent, and getHits returns them.
 */
public class Analytics {

    private static final List<String> hits = new ArrayList<String>();

    /**
     * Recorded as "event <category>/<action>/<label>"; a null label is recorded as "".
     */
    public static void sendEvent(String category, String action, String label) {
        record("event " + category + "/" + action + "/" + (label == null ? "" : label));
    }

    /**
     * The params' keys and values are appended to the screen name as path parts, in the map's
     * order: "screen FileFragment/family_id/ringtones/file_id/123". params may be null.
     */
    public static void sendScreenView(String screenName, Map<String, String> params) {
        final StringBuilder path = new StringBuilder(screenName);
        // Path parts follow the map's iteration order, so a HashMap gives no fixed order.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                path.append("/").append(entry.getKey()).append("/").append(entry.getValue());
            }
        }
        record("screen " + path);
    }

    /**
     * Recorded as "campaign <referrer>".
     */
    public static void sendCampaignHit(String referrer) {
        // A null referrer becomes the text "null" through string concatenation, unlike a null
        // event label.
        record("campaign " + referrer);
    }

    public static List<String> getHits() {
        synchronized (hits) {
            return new ArrayList<String>(hits);
        }
    }

    private static void record(String hit) {
        synchronized (hits) {
            hits.add(hit);
        }
    }
}
