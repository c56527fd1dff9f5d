/*
 * Keeps the latest install referrer in default shared preferences and hands it out once, as a file
 * plus a download flag. onReceive only stores the raw string, replacing any earlier one.
 * getPendingInstall reads it, removes it and parses it.
 */
package mobile9.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import mobile9.backend.model.File;

/**
 * Receives the store's install referrer (com.android.vending.INSTALL_REFERRER) when the app is
 * installed from a link, and keeps it until the first screen asks for it. The referrer carries the
 * same parameters as a deep link: fid or asf names the file, op=dl asks for its download.
 */
public class InstallBroadcastReceiver extends BroadcastReceiver {

    private static final String PENDING_KEY = "pending_install";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a referrer extra leaves any stored one untouched.
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(PENDING_KEY, referrer)
                    .apply();
        }
    }

    /**
     * The file the install referrer names, under "f", and whether to download it, under
     * "download"; handed out once. null when nothing is pending.
     */
    public static Map<String, Object> getPendingInstall(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String referrer = preferences.getString(PENDING_KEY, null);
        if (referrer == null) {
            return null;
        }
        // Removed before parsing, so even a referrer without fid or asf is used up, and the next
        // call returns null.
        preferences.edit().remove(PENDING_KEY).apply();

        // The referrer is appended as a query string so that Uri can split it. For example,
        // fid=12&op=dl gives fid 12 with download true.
        Uri uri = Uri.parse("http://referrer/?" + referrer);
        String fileId = uri.getQueryParameter("fid");
        String asf = uri.getQueryParameter("asf");
        if (fileId == null && asf == null) {
            return null;
        }
        // As a deep link: asf wins over fid, and a fid that is not a number is a manga id.
        File file = new File();
        if (asf != null) {
            file.asf_id = asf;
        } else {
            try {
                // fid 12 sets id 12; fid abc fails to parse and becomes manga_id abc.
                file.id = Integer.parseInt(fileId);
            } catch (NumberFormatException e) {
                file.manga_id = fileId;
            }
        }

        Map<String, Object> pending = new HashMap<>();
        pending.put("f", file);
        // Any op other than dl, or no op at all, sets download to false.
        pending.put("download", "dl".equals(uri.getQueryParameter("op")));
        return pending;
    }
}
