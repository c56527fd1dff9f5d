/*
 * Constants and values computed on the device, with no server or storage lookup.
 */
package mobile9.core;

import java.util.Locale;

/**
 * App settings that don't come from the server.
 */
public class Config {

    /** The links document's address: every other address of the app comes from it. */
    public static final String LINKS_URL = "http://gallery.example/api/links/";

    /**
     * The value that cached content is kept under (the "lang" column of the cache tables): the
     * device's locale, so that content cached in one language is not shown in another.
     */
    public static String getUniqueId() {
        // For example, "en_US" on a US English device. After the device language changes, earlier
        // cached rows no longer match.
        return Locale.getDefault().toString();
    }

    public static String getAdMobBannerId() {
        return "YOUR_ADMOB_BANNER_ID";
    }

    public static String getAdMobInterstitialId() {
        return "YOUR_ADMOB_INTERSTITIAL_ID";
    }
}
