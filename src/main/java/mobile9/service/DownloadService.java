/*
 * Runs each requested download on one background thread, so downloads queue and never overlap.
 * onStartCommand parses the file and queues download. download streams the response into a .tmp
 * file beside the local file and reports progress. Only after a complete, uncanceled read does it
 * call save to move the file into place. Cancellation is polled through Downloader before, during
 * and after the copy.
 */
package mobile9.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobile9.backend.model.GalleryFile;
import mobile9.common.Downloader;
import mobile9.common.FileManager;
import mobile9.common.PushNotification;
import mobile9.common.Unzip;
import mobile9.core.App;
import mobile9.core.Http;

/**
 * Downloads the file of each start intent ("file_info", as Downloader sends it) from its
 * links.download, one after another on a thread of its own, into FileManager.getLocalFile. A zip
 * archive is unpacked there. Progress goes to Downloader and to the file's notification. The
 * service stops once the last download is done.
 */
public class DownloadService extends Service {

    private ExecutorService executor;

    @Override
    public void onCreate() {
        super.onCreate();
        // A single thread, so queued downloads run one at a time, in arrival order.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final GalleryFile file = intent == null ? null
                : App.getGson().fromJson(intent.getStringExtra("file_info"), GalleryFile.class);
        // A null intent or a file_info that doesn't parse ends this start at once, without queuing
        // anything.
        if (file == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final boolean notifMode = intent.getBooleanExtra("notif_mode", false);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(file, notifMode);
                // stopSelf with this start id stops the service only if no later start has
                // arrived, so queued downloads still run.
                stopSelf(startId);
            }
        });
        // If the process is killed, the service is not restarted and unfinished downloads are not
        // resumed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tasks already queued still run after shutdown, but no new ones are accepted.
        executor.shutdown();
    }

    /**
     * Runs on the executor thread. A file that was canceled before it started still gets a
     * completion report, with canceled set.
     */
    void download(GalleryFile file, boolean notifMode) {
        String fileId = file.getFileId();
        boolean success = false;

        if (!Downloader.isCanceled(fileId)) {
            Downloader.reportStart(file, notifMode);
            PushNotification.showProgress(file, 0, 0);

            File localFile = FileManager.getLocalFile(file);
            // Writing into a .tmp file keeps a partial download from standing where the finished
            // file goes.
            File tempFile = new File(localFile.getPath() + ".tmp");
            InputStream input = null;
            OutputStream output = null;
            try {
                String url = file.links != null ? file.links.download : null;
                if (url != null && !url.isEmpty()) {
                    Response response = Http.newRequest()
                            .setUrl(url)
                            .setTag(Downloader.getRequestTag(fileId))
                            .buildCall()
                            .execute();
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        long length = response.body().contentLength();
                        // An unknown length of -1 becomes 0, which makes progress report in byte
                        // steps instead of percents.
                        int total = length > 0 ? (int) length : 0;
                        Downloader.reportProgress(file, 0, total);
                        PushNotification.showProgress(file, 0, total);

                        // The target folder is created before the temp file is opened inside it.
                        localFile.getParentFile().mkdirs();
                        input = response.body().byteStream();
                        output = new FileOutputStream(tempFile);
                        byte[] buffer = new byte[8192];
                        int downloaded = 0;
                        int lastPercent = 0;
                        int read;
                        // The cancel check comes first, so a canceled download stops without
                        // another read.
                        while (!Downloader.isCanceled(fileId) && (read = input.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                            downloaded += read;
                            // Reported at each new percent, or every 64 KB while the length is not known.
                            int percent = total == 0 ? downloaded >> 16 : (int) (downloaded * 100L / total);
                            if (percent > lastPercent) {
                                lastPercent = percent;
                                Downloader.reportProgress(file, downloaded, total);
                                PushNotification.showProgress(file, downloaded, total);
                            }
                        }
                        // Closed and set to null before save, so the rename sees the whole file
                        // and finally doesn't close it again.
                        output.close();
                        output = null;

                        // Saved only if not canceled and, when the length was known, every byte
                        // arrived; a short read counts as a failure.
                        if (!Downloader.isCanceled(fileId) && (total == 0 || downloaded == total)) {
                            Downloader.reportSaving(file);
                            success = save(file, tempFile, localFile);
                        }
                    } else {
                        // A response other than 200 is closed unread and counts as a failure.
                        response.body().close();
                    }
                }
            } catch (IOException ignored) {
            } finally {
                close(input);
                close(output);
                // Any failure, including a thrown IOException or a cancel, removes the temp file
                // and whatever FileManager holds for this file.
                if (!success) {
                    tempFile.delete();
                    FileManager.delete(file);
                }
            }
        }

        // Checked again here, so a cancel during the copy removes the notification instead of
        // showing a result.
        boolean canceled = Downloader.isCanceled(fileId);
        if (canceled) {
            PushNotification.cancel(fileId);
        } else {
            PushNotification.showComplete(file, success);
        }
        Downloader.reportComplete(file, success, canceled);
    }

    /**
     * Moves the download into place, unpacks an archive (which removes it), and records the file
     * as downloaded.
     */
    private boolean save(GalleryFile file, File tempFile, File localFile) {
        // Any earlier copy is removed before the rename.
        if (localFile.exists()) {
            localFile.delete();
        }
        if (!tempFile.renameTo(localFile)) {
            return false;
        }
        // For an archive, a failed extraction fails the save; otherwise saveInfo's result decides
        // it.
        if (FileManager.isArchive(file) && !Unzip.extract(file).isSuccess()) {
            return false;
        }
        return FileManager.saveInfo(file);
    }

    /**
     * Errors on close are ignored, so cleanup in finally can't throw.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
