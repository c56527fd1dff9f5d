/*
 * Lays out downloads under one storage root with one folder per file id. A finished download is
 * recorded as the Gson JSON of its GalleryFile in that folder's .info file. saveInfo writes the
 * record, getDownloadedFile reads it back, isDownloaded and getDownloadedFiles are built on that
 * read, and delete removes the whole folder. Every path is rebuilt from the file id on each call;
 * nothing is cached.
 */
package mobile9.common;

import android.content.Context;

import com.google.gson.JsonSyntaxException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import mobile9.backend.model.File;
import mobile9.backend.model.GalleryFile;
import mobile9.core.App;

/**
 * Where downloads live: each file in a folder of its own, storage/<file id>/<file id>.<ext>, so an
 * archive unpacks beside nothing else. A finished download leaves its File as JSON in that folder
 * (".info"); that record, not the file itself, says the file is downloaded, since an unpacked
 * archive is removed.
 */
public class FileManager {

    private static final String INFO_NAME = ".info";

    /**
     * The app's storage folder on external storage, or in internal storage when there is none.
     */
    public static java.io.File getStorageDir() {
        Context context = App.getInstance();
        // Null when external storage is unavailable, so the root can differ between runs.
        java.io.File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Always a "mobile9" child of that folder; this method does not create it.
        return new java.io.File(dir, "mobile9");
    }

    public static java.io.File getFileDir(String fileId) {
        return new java.io.File(getStorageDir(), fileId);
    }

    public static java.io.File getLocalFile(File file) {
        String fileId = file.getFileId();
        // Example: id "42" with ext "mp3" gives 42/42.mp3; a null or empty ext gives 42/42.
        String name = (file.ext == null || file.ext.isEmpty()) ? fileId : fileId + "." + file.ext;
        return new java.io.File(getFileDir(fileId), name);
    }

    public static boolean isArchive(File file) {
        // Only "zip", in any case, counts; a null ext gives false.
        return "zip".equalsIgnoreCase(file.ext);
    }

    /**
     * Records a finished download.
     */
    public static boolean saveInfo(GalleryFile file) {
        // The folder must already exist; otherwise FileOutputStream throws and false is returned.
        java.io.File info = new java.io.File(getFileDir(file.getFileId()), INFO_NAME);
        Writer writer = null;
        try {
            // Written as UTF-8 to match the reader in getDownloadedFile.
            writer = new OutputStreamWriter(new FileOutputStream(info), "UTF-8");
            writer.write(App.getGson().toJson(file, GalleryFile.class));
            // The finally block still runs after this return, closing and so flushing the writer.
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(writer);
        }
    }

    /**
     * The File recorded when this file finished downloading, or null when it is not downloaded.
     */
    public static GalleryFile getDownloadedFile(String fileId) {
        // An empty id would name the storage root itself, so it is refused.
        if (fileId == null || fileId.isEmpty()) {
            return null;
        }
        java.io.File info = new java.io.File(getFileDir(fileId), INFO_NAME);
        // No record means not downloaded, even while the file itself is on disk, as during a
        // download.
        if (!info.isFile()) {
            return null;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(info), "UTF-8");
            return App.getGson().fromJson(reader, GalleryFile.class);
        } catch (IOException | JsonSyntaxException e) {
            return null;
        } finally {
            close(reader);
        }
    }

    public static boolean isDownloaded(String fileId) {
        // Each call reads and parses the record from disk.
        return getDownloadedFile(fileId) != null;
    }

    /**
     * Every downloaded file, oldest first.
     */
    public static List<GalleryFile> getDownloadedFiles() {
        List<GalleryFile> files = new ArrayList<>();
        java.io.File[] dirs = getStorageDir().listFiles();
        if (dirs != null) {
            // Folders are sorted by their record's modification time; a folder without .info gives
            // 0, sorts first and is dropped below.
            java.util.Arrays.sort(dirs, new java.util.Comparator<java.io.File>() {
                @Override
                public int compare(java.io.File a, java.io.File b) {
                    long ta = new java.io.File(a, INFO_NAME).lastModified();
                    long tb = new java.io.File(b, INFO_NAME).lastModified();
                    // Compared explicitly rather than by subtraction, so large times cannot
                    // overflow an int.
                    return ta < tb ? -1 : (ta == tb ? 0 : 1);
                }
            });
            for (java.io.File dir : dirs) {
                // The folder name is taken as the file id, matching getFileDir.
                GalleryFile file = getDownloadedFile(dir.getName());
                if (file != null) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * Removes a file's folder: the download, what it unpacked to, and its record.
     */
    public static void delete(File file) {
        String fileId = file.getFileId();
        // An empty id would delete the whole storage root, so it is skipped.
        if (!fileId.isEmpty()) {
            deleteTree(getFileDir(fileId));
        }
    }

    private static void deleteTree(java.io.File file) {
        // Children go first, because File.delete cannot remove a folder that still has entries.
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // Close errors are ignored, so they never replace the caller's result.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
