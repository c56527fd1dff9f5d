/*
 * Tracks downloads on behalf of DownloadService. start records a DownloadInfo, saves the file as
 * the auto-download record and starts the service with the same JSON. The service then calls the
 * report methods from its own thread; they update the shared maps and sets under the downloads
 * lock and post listener calls to the main thread through handler. An id counts as running from
 * start until reportComplete removes it. cancel only flags the id and cancels the Http request
 * tagged with getRequestTag.
 */
package mobile9.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.JsonSyntaxException;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import mobile9.backend.model.GalleryFile;
import mobile9.core.App;
import mobile9.core.Http;
import mobile9.service.DownloadService;
import mobile9.service.DownloadService$DownloadInfo;
import mobile9.util.Utils;

/**
 * Downloads files through DownloadService, one at a time in the order asked, and reports them to
 * one listener on the main thread. attachListener follows one file; setListener follows every
 * file, and null detaches.
 */
public class Downloader {

    /**
     * Queued and running downloads by file id. DownloadService updates their progress.
     */
    private static final Map<String, DownloadService$DownloadInfo> downloads = new LinkedHashMap<>();
    /**
     * Ids flagged by cancel, readable through isCanceled; guarded by the downloads lock and
     * cleared in reportComplete.
     */
    private static final Set<String> canceled = new HashSet<>();
    /**
     * Ids cancelled with silent set; reportComplete removes the id and suppresses
     * onDownloadComplete for it.
     */
    private static final Set<String> silenced = new HashSet<>();
    /**
     * Every listener call from a report is posted here, so it runs on the main thread whatever
     * thread reported.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static Downloader$Listener listener;
    /**
     * The file the listener follows, or null for every file.
     */
    private static String listenerFileId;
    /**
     * Set by markAutoDownloadDone and never reset or saved, so it lasts for the process only.
     */
    private static boolean autoDownloadDone;

    private static BroadcastReceiver connectivityReceiver;
    /**
     * Last network state seen, so the receiver reports changes only, not every broadcast.
     */
    private static boolean connected;

    /**
     * A download that was asked for and neither finished nor was cancelled, as when the app was
     * closed during it. It is handed out once; null when there is none.
     */
    public static GalleryFile getAutoDownloadFile() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        // start writes this record and reportComplete removes it on success or cancel, so it
        // survives a failure or the process dying mid-download.
        String fileInfo = preferences.getString("auto_download_file", null);
        if (fileInfo == null) {
            return null;
        }
        GalleryFile file = null;
        // Unparseable JSON leaves file null; the key is still removed below, so a bad record is
        // dropped instead of being read at every start.
        try {
            file = App.getGson().fromJson(fileInfo, GalleryFile.class);
        } catch (JsonSyntaxException ignored) {
        }
        // A download still running in this process keeps its record, and nothing is returned.
        if (file != null && isRunning(file.getFileId())) {
            return null;
        }
        // Removed before returning, so the same file is handed out once.
        preferences.edit().remove("auto_download_file").apply();
        return file;
    }

    /**
     * Follows one file and reports its status at once.
     */
    public static void attachListener(String fileId, Downloader$Listener l) {
        // Replaces any previous listener; only one is kept at a time.
        listener = l;
        listenerFileId = fileId;
        // Registered even for a null listener; the receiver itself is created at most once.
        registerConnectivityReceiver();
        if (l != null) {
            // Called directly on the caller's thread, not posted.
            l.onDownloadStatus(FileManager.isDownloaded(fileId), getDownloads());
        }
    }

    public static void setListener(Downloader$Listener l) {
        listener = l;
        // A null listenerFileId means every file is followed, as isFollowed checks.
        listenerFileId = null;
        if (l != null) {
            registerConnectivityReceiver();
        }
    }

    /**
     * A copy of the queued and running downloads by file id.
     */
    public static Map<String, DownloadService$DownloadInfo> getDownloads() {
        synchronized (downloads) {
            // Copied under the lock so callers can iterate while the service keeps updating
            // entries.
            return new LinkedHashMap<>(downloads);
        }
    }

    /**
     * Starts the download; for a file already downloaded, the status is reported again instead.
     */
    public static void download(GalleryFile file) {
        String fileId = file.getFileId();
        // Checked first, so a downloaded file is never started again; a running one is left alone
        // with no report.
        if (FileManager.isDownloaded(fileId)) {
            // Posted, so the listener hears it on the main thread after this call returns.
            postStatus(fileId);
        } else if (!isRunning(fileId)) {
            start(file, false);
        }
    }

    /**
     * Queues the download when the file has a download link and is neither downloaded nor
     * downloading already; false otherwise.
     */
    public static boolean queue(GalleryFile file) {
        String fileId = file.getFileId();
        // A missing or empty download link rejects the file before any disk check.
        if (file.links == null || file.links.download == null || file.links.download.isEmpty()
                || FileManager.isDownloaded(fileId) || isRunning(fileId)) {
            return false;
        }
        // Queued downloads start with notifMode true; download passes false.
        start(file, true);
        return true;
    }

    /**
     * Stops the file's download; DownloadService removes what it saved and reports the download
     * cancelled, except to the listener when silent.
     */
    public static void cancel(GalleryFile file, boolean silent) {
        String fileId = file.getFileId();
        synchronized (downloads) {
            // A file that is neither queued nor running has nothing to cancel, so no stale id
            // enters canceled.
            if (!downloads.containsKey(fileId)) {
                return;
            }
            // Set under the same lock as the map, so isCanceled and isRunning change together.
            canceled.add(fileId);
            if (silent) {
                silenced.add(fileId);
            }
        }
        // Done outside the lock; it cancels whichever Http request carries this file's tag.
        Http.cancelRequest(getRequestTag(fileId));
    }

    /**
     * The followed file is downloaded and about to be opened: its download notification is done
     * with.
     */
    public static void finish() {
        // Only a listener that follows one file has an id here; with setListener it is null and
        // nothing is cancelled.
        if (listenerFileId != null) {
            PushNotification.cancel(listenerFileId);
        }
    }

    public static boolean autoDownloadDone() {
        return autoDownloadDone;
    }

    public static void markAutoDownloadDone() {
        autoDownloadDone = true;
    }

    public static boolean isRunning(String fileId) {
        synchronized (downloads) {
            return downloads.containsKey(fileId);
        }
    }

    public static boolean isCanceled(String fileId) {
        synchronized (downloads) {
            return canceled.contains(fileId);
        }
    }

    public static String getRequestTag(String fileId) {
        // The same string cancel passes to Http.cancelRequest. Example: file id "42" gives
        // "download.42".
        return "download." + fileId;
    }

    private static void start(GalleryFile file, boolean notifMode) {
        String fileId = file.getFileId();
        synchronized (downloads) {
            // Put in before the service starts, so isRunning is true at once and a second download
            // or queue call for this id does nothing.
            downloads.put(fileId, new DownloadService$DownloadInfo(file));
        }
        // A listener that follows one file now follows the file being downloaded.
        if (listener != null && listenerFileId != null) {
            listenerFileId = fileId;
        }

        Context context = App.getInstance();
        // One JSON string serves both as the restart record and as the service's input.
        String fileInfo = App.getGson().toJson(file, GalleryFile.class);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("auto_download_file", fileInfo)
                .apply();

        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("file_info", fileInfo);
        intent.putExtra("notif_mode", notifMode);
        context.startService(intent);
    }

    // Reports from DownloadService, on its thread

    public static void reportStart(final GalleryFile file, final boolean notifMode) {
        // isFollowed is checked when the post runs, so the listener current at that moment
        // decides.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isFollowed(file.getFileId())) {
                    listener.onDownloadStart(file, notifMode, 0);
                }
            }
        });
    }

    public static void reportProgress(final GalleryFile file, final int downloaded, final int total) {
        // Progress is stored in the map entry so that getDownloads copies carry it; an entry
        // already removed by reportComplete is skipped.
        synchronized (downloads) {
            DownloadService$DownloadInfo info = downloads.get(file.getFileId());
            if (info != null) {
                info.downloaded = downloaded;
                info.total = total;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isFollowed(file.getFileId())) {
                    listener.onDownloadProgress(file, downloaded, total);
                }
            }
        });
    }

    public static void reportSaving(final GalleryFile file) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isFollowed(file.getFileId())) {
                    listener.onDownloadSaving(file);
                }
            }
        });
    }

    /**
     * A failed download stays the auto-download file, to be tried again at the next start.
     */
    public static void reportComplete(final GalleryFile file, final boolean success, final boolean wasCanceled) {
        final String fileId = file.getFileId();
        final boolean silent;
        // All three are cleared in one lock. silenced.remove returns whether the id was there; for
        // example, cancel(file, true) followed by reportComplete(file, false, true) gives silent
        // true, so the listener hears nothing while the record is still removed.
        synchronized (downloads) {
            downloads.remove(fileId);
            canceled.remove(fileId);
            silent = silenced.remove(fileId);
        }
        // Only a failure that was not a cancel keeps the record for getAutoDownloadFile.
        if (success || wasCanceled) {
            PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                    .remove("auto_download_file")
                    .apply();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // silent was captured before posting, since the id has already left silenced.
                if (!silent && isFollowed(fileId)) {
                    listener.onDownloadComplete(file, success, wasCanceled);
                }
            }
        });
    }

    private static boolean isFollowed(String fileId) {
        // Example: listenerFileId "7" follows only id 7, null follows every id, and no listener
        // follows nothing.
        return listener != null && (listenerFileId == null || listenerFileId.equals(fileId));
    }

    private static void postStatus(final String fileId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isFollowed(fileId)) {
                    // The downloaded state and the map are read when the post runs, not when it
                    // was queued.
                    listener.onDownloadStatus(FileManager.isDownloaded(fileId), getDownloads());
                }
            }
        });
    }

    /**
     * Once registered, reports each change of the network state to whatever listener is set.
     */
    private static void registerConnectivityReceiver() {
        // Created once and kept for the process; later calls do nothing.
        if (connectivityReceiver == null) {
            // Seeded before registering, so the broadcast delivered on registration does not
            // report an unchanged state.
            connected = Utils.isNetworkAvailable();
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean active = Utils.isNetworkAvailable();
                    if (active != connected) {
                        connected = active;
                        if (listener != null) {
                            // Goes to the current listener, whether it follows one file or all.
                            listener.onConnectivityChanged(active);
                        }
                    }
                }
            };
            // Registered without a handler, so onReceive runs on the main thread.
            App.getInstance().registerReceiver(connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}
