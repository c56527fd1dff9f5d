/*
 * Reads string resources through App's application context, by id or by a name looked up at run
 * time.
 */
package mobile9.util;

import android.content.Context;

import mobile9.core.App;

/**
 * String resources without a context at hand.
 */
public class ResourcesUtil {

    public static String getString(int resId) {
        return App.getContext().getString(resId);
    }

    /**
     * The string resource of that name, such as "family_ringtones"; "" when there is none.
     */
    public static String getString(String name) {
        final Context context = App.getContext();
        // getIdentifier returns 0 for an unknown name, such as a misspelled one, which gives the
        // empty string below.
        final int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return resId != 0 ? context.getString(resId) : "";
    }
}
