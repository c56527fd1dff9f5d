/*
 * Builds and posts download notifications on the "downloads" channel. There is one notification
 * per file, with the file id as the tag and 0 as the id. showProgress posts an ongoing
 * notification that alerts only once, showComplete replaces it with one the user can dismiss, and
 * cancel removes it. Each notification carries a PendingIntent to MainActivity with the file
 * serialised as JSON, so a tap brings the app to that file.
 */
package mobile9.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.mobile9.zeus.R;

import mobile9.activity.MainActivity;
import mobile9.backend.model.File;
import mobile9.backend.model.GalleryFile;
import mobile9.core.App;
import mobile9.service.DownloadService$DownloadInfo;

/**
 * The app's notifications. A download shows one notification, keyed by its file id, while it runs
 * and when it ends; a tap reopens the file screen for that file (MainActivity.onNewIntent).
 */
public class PushNotification {

    static final String CHANNEL_ID = "downloads";

    /**
     * There is no push provider here to register with; this sets up the channel the app's
     * notifications use.
     */
    public static void register(Context appContext) {
        // Notification channels exist only from Android 8 (O). On older versions this does nothing
        // and notifications are posted without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    appContext.getString(R.string.notification_channel_downloads),
                    NotificationManager.IMPORTANCE_LOW);
            getManager(appContext).createNotificationChannel(channel);
        }
    }

    /**
     * Shows the progress notification of the running downloads of this family now, before their
     * next progress report.
     */
    public static void send(String family) {
        for (DownloadService$DownloadInfo info : Downloader.getDownloads().values()) {
            // A null family matches no download.
            if (family != null && family.equals(info.file.family)) {
                showProgress(info.file, info.downloaded, info.total);
            }
        }
    }

    /**
     * total 0 shows the connecting state.
     */
    public static void showProgress(GalleryFile file, int downloaded, int total) {
        Context context = App.getInstance();
        NotificationCompat.Builder builder = newBuilder(context, file)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentText(context.getString(total == 0 ? R.string.connecting : R.string.downloading))
                .setProgress(total, downloaded, total == 0)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        // showComplete and cancel use the same tag and id, so each replaces or removes this
        // notification instead of adding another.
        getManager(context).notify(file.getFileId(), 0, builder.build());
    }

    public static void showComplete(GalleryFile file, boolean success) {
        Context context = App.getInstance();
        NotificationCompat.Builder builder = newBuilder(context, file)
                .setSmallIcon(success ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_notify_error)
                .setContentText(context.getString(success ? R.string.download_completed : R.string.download_failed))
                .setAutoCancel(true);
        getManager(context).notify(file.getFileId(), 0, builder.build());
    }

    public static void cancel(String fileId) {
        getManager(App.getInstance()).cancel(fileId, 0);
    }

    private static NotificationCompat.Builder newBuilder(Context context, GalleryFile file) {
        Intent intent = new Intent(context, MainActivity.class);
        // SINGLE_TOP with CLEAR_TOP delivers the intent to the running MainActivity through
        // onNewIntent instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from_progress_notif", true);
        intent.putExtra("notif_file_info", App.getGson().toJson(file, File.class));
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The intent is complete when built, so the PendingIntent can be immutable. That flag
            // exists only from Android 6 (M).
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code comes from the hash of the file id, which keeps each file's
        // PendingIntent separate. With one shared code, FLAG_UPDATE_CURRENT would make every
        // notification carry the extras of the last file.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, file.getFileId().hashCode(), intent, flags);

        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(file.name)
                .setContentIntent(pendingIntent);
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
