/*
 * Adds the thumbnail width argument to a list request, sized from the display width and the number
 * of cards per row.
 */
package mobile9.common;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import java.util.Map;

import mobile9.core.App;

/**
 * Thumbnail sizes that lists ask the server for: "tw", the width in pixels of a card, from the
 * screen width and the cards a row holds (two in a section, three in a family's gallery). Mode 1,
 * on a metered connection, asks for half that, and ringtones then wait for a tap to play.
 */
public class Thumb {

    /**
     * 0: full thumbnails; 1: data saving, on a metered connection.
     */
    public static int getMode() {
        ConnectivityManager manager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as unmetered, so full-size thumbnails are asked
        // for.
        return manager != null && manager.isActiveNetworkMetered() ? 1 : 0;
    }

    public static void addSectionArgs(String sectionId, Map<String, String> args) {
        addArgs(args, 2);
    }

    public static void addFamilyArgs(String familyId, Map<String, String> args) {
        addArgs(args, 3);
    }

    private static void addArgs(Map<String, String> args, int perRow) {
        // Uses the whole display width from the system resources, with integer division. For
        // example, 1080 px in a section gives 540, or 270 when metered. In a family gallery 1080/3
        // gives 360, or 180.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels / perRow;
        if (getMode() == 1) {
            width /= 2;
        }
        args.put("tw", String.valueOf(width));
    }
}
