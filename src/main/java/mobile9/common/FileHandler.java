/*
 * Resolves a DownloadItem's file to what lies on disk through FileManager and turns those paths
 * into file URIs. The MIME type comes from the first file's extension. The family id picks the
 * intent action, and the intent starts through a chooser from the application context. The outcome
 * is reported three ways: the return value, the listener and, on failure, a toast.
 */
package mobile9.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.mobile9.zeus.R;

import java.util.ArrayList;

import mobile9.adapter.model.DownloadItem;
import mobile9.backend.model.GalleryFile;

/**
 * Opens a downloaded file with another app, as its family's download button says: apks install,
 * messages, quotes and stickers are sent, wallpapers, ringtones and notifications are set, and
 * everything else (videos, audiobooks, ebooks...) is viewed. An unpacked archive is its unpacked
 * files.
 */
public class FileHandler {

    /**
     * The application context needs FLAG_ACTIVITY_NEW_TASK to start an activity, which is why open
     * adds it to the chooser.
     */
    private final Context context;
    /**
     * 1: the file screen.
     */
    final int mode;

    public FileHandler(Context context, int mode) {
        // Kept across the activity's recreation (BackgroundWorker.retain), so not the activity.
        this.context = context.getApplicationContext();
        this.mode = mode;
    }

    /**
     * listener may be null. When the file is missing or no app can take it, a toast says so.
     */
    public boolean open(DownloadItem item, FileHandler$Listener listener) {
        GalleryFile file = item.getFile();
        ArrayList<Uri> uris = new ArrayList<>();
        String mimeType = null;
        for (java.io.File content : getContentFiles(file)) {
            uris.add(Uri.fromFile(content));
            // Only the first file sets the type; getMimeType never returns null, so later files
            // are not checked.
            if (mimeType == null) {
                mimeType = getMimeType(content);
            }
        }

        Intent intent = null;
        // With no files on disk the intent stays null, which leads to the toast and opened false.
        if (!uris.isEmpty()) {
            // getFamilyId must not be null here, since a switch on a null String throws
            // NullPointerException.
            switch (file.getFamilyId()) {
                case "messages":
                case "quotes":
                case "stickers":
                    // A single file goes as one stream; several, as from an unpacked archive, go
                    // together as one list.
                    if (uris.size() == 1) {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                    } else {
                        intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    }
                    intent.setType(mimeType);
                    break;
                case "wallpapers":
                case "ringtones":
                case "notifications":
                    // Only the first URI is attached, so an archive that unpacked to several files
                    // offers just the first.
                    intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uris.get(0), mimeType);
                    break;
                default:
                    intent = new Intent(Intent.ACTION_VIEW);
                    // An apk gets the package-archive type, so installers are offered whatever the
                    // extension map says.
                    intent.setDataAndType(uris.get(0), file.isApk() ? "application/vnd.android.package-archive" : mimeType);
                    break;
            }
        }

        boolean opened = false;
        if (intent != null) {
            // The chooser makes the user pick each time; a null title leaves the system's default.
            Intent chooser = Intent.createChooser(intent, null);
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(chooser);
                // opened means an activity was started, not that the file was used.
                opened = true;
            } catch (ActivityNotFoundException ignored) {
            }
        }
        if (!opened) {
            // The same toast covers both a missing file and no app.
            Toast.makeText(context, R.string.file_handler_no_app, Toast.LENGTH_SHORT).show();
        }
        if (listener != null) {
            listener.onFileOpened(item, opened);
        }
        return opened;
    }

    /**
     * The download itself, or once an archive is unpacked, the files it held.
     */
    static ArrayList<java.io.File> getContentFiles(GalleryFile file) {
        ArrayList<java.io.File> files = new ArrayList<>();
        java.io.File localFile = FileManager.getLocalFile(file);
        // A plain file is the download itself; otherwise the whole folder is scanned. Example:
        // folder 42/ whose zip was removed after unpacking to a/1.png and b.png gives [a/1.png,
        // b.png], and .info is left out.
        if (localFile.isFile()) {
            files.add(localFile);
        } else {
            addFiles(localFile.getParentFile(), files);
        }
        return files;
    }

    private static void addFiles(java.io.File dir, ArrayList<java.io.File> files) {
        // listFiles gives null for a missing folder, so a missing download yields an empty list.
        java.io.File[] children = dir.listFiles();
        if (children != null) {
            // Sorted by path, so the order, and with it the first file, is the same every time.
            java.util.Arrays.sort(children);
            for (java.io.File child : children) {
                if (child.isDirectory()) {
                    addFiles(child, files);
                } else if (!child.getName().startsWith(".")) {
                    files.add(child);
                }
            }
        }
    }

    private static String getMimeType(java.io.File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return mimeType != null ? mimeType : "*/*";
    }
}
