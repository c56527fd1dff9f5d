package mobile9;

import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.mobile9.zeus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import contentserver.ContentServer;
import mobile9.activity.MainActivity;
import mobile9.backend.model.GalleryFile;
import mobile9.common.Downloader;
import mobile9.common.FileManager;
import mobile9.common.Unzip;
import mobile9.core.App;
import mobile9.dialog.LoginDialog;
import start.Host;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @After
    public void stop() {
        ContentServer.stop();
    }

    static MainActivity open(String id, String name) throws Exception {
        final MainActivity a = Stage.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("m9deco:///?fid=" + id)));
        // The test fails at this point if the name is not on screen within 9 s.
        assertTrue(Host.runUntil(() -> Host.texts(Stage.screen(a).getView()).contains(name), 9000));
        return a;
    }

    static GalleryFile file(String json) {
        // Tests pass only the fields they need; for example {id:7,ext:'apk'} is enough to locate
        // the local file for id 7.
        return App.getGson().fromJson(json, GalleryFile.class);
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void appDownloadsToDiskThenInstalls() throws Exception {
        final MainActivity a = open("7", "Pocket Torch");
        final Button b = a.findViewById(R.id.download);
        // The activity is paused and then resumed without being stopped, and the button must still
        // start the download afterwards.
        new Instrumentation().callActivityOnPause(a); // back from a chooser: paused, not stopped
        new Instrumentation().callActivityOnResume(a);
        b.performClick();
        assertTrue(Host.runUntil(() -> FileManager.isDownloaded("7"), 9000));
        // The extra 300 ms lets the button update after the file is marked downloaded.
        Host.run(300);
        assertTrue(FileManager.getLocalFile(file("{id:7,ext:'apk'}")).length() > 0);
        assertEquals("Install", b.getText());
        assertTrue(b.isEnabled());
        // Once an APK finishes, a chooser intent is the next activity the application starts.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(getApplication()).getNextStartedActivity().getAction());
        final NotificationManager n = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's tap intent carries the file's JSON under notif_file_info.
        final Intent tap = shadowOf(shadowOf(n).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertTrue(tap.getStringExtra("notif_file_info").contains("Pocket Torch"));
    }

    @Test
    public void paidStoreAppAsksThenLoginThenDownloads() throws Exception {
        final MainActivity a = open("8", "Pro Notes");
        a.findViewById(R.id.download).performClick();
        // Declining the prompt for paid file 8 leads to a LoginDialog, and dismissing that still
        // lets the download finish.
        answer(AlertDialog.BUTTON_NEGATIVE);
        Host.run(300);
        ((LoginDialog) PremiumTest.find(a, LoginDialog.class)).dismiss();
        assertTrue(Host.runUntil(() -> FileManager.isDownloaded("8"), 9000));
    }

    @Test
    public void cancelStopsTransferAndRestoresButton() throws Exception {
        final MainActivity a = open("4", "Golden Hour");
        final Button b = a.findViewById(R.id.download);
        // Everything that must happen mid-transfer stays inside the block, because leaving it lets
        // the held request complete.
        synchronized (ContentServer.class) { // the server holds the request: the transfer hangs
            b.performClick();
            Host.run(500);
            a.findViewById(R.id.cancel).performClick();
            answer(AlertDialog.BUTTON_POSITIVE);
            // Confirming the cancel dialog must stop the download within 5 s, while the transfer
            // is still blocked.
            assertTrue(Host.runUntil(() -> !Downloader.isRunning("4"), 5000));
        }
        Host.run(300);
        // A cancelled download leaves no directory behind for file 4.
        assertFalse(FileManager.getFileDir("4").exists());
        assertEquals(View.VISIBLE, b.getVisibility());
        assertEquals("Download", b.getText());
        assertTrue(b.isEnabled());
    }

    @Test
    public void listShowsRunningAndFailedRows() throws Exception {
        final MainActivity a = Stage.launch(null);
        // The downloads screen is opened first, so its list is already showing when the rows
        // appear.
        a.onNavigate("downloads", false);
        // File 99's download is expected to fail; the wait makes sure it has finished before the
        // second download starts.
        Downloader.download(file("{id:99,name:'Gone',ext:'png',links:{download:'http://gallery.example/dl/99/9.png'}}"));
        assertTrue(Host.runUntil(() -> !Downloader.isRunning("99"), 5000));
        synchronized (ContentServer.class) {
            Downloader.download(file("{id:6,name:'Snow',ext:'png',links:{download:'http://gallery.example/dl/6/6.png'}}"));
            // The running row comes first and the failed row second, each name followed by its
            // status text.
            assertTrue(Host.runUntil(() -> Host.texts(Stage.screen(a).getView()).toString()
                    .equals("[Snow, Downloading, Gone, Download failed]"), 5000));
        }
        // Once the lock is released, file 6 finishes downloading.
        assertTrue(Host.runUntil(() -> FileManager.isDownloaded("6"), 5000));
    }

    @Test
    public void archiveUnpackedAndEntryOutsideRefused() throws Exception {
        // Archive 12 is unpacked into the file's directory, keeping nested paths such as
        // icons/2.png, and the zip itself is deleted.
        open("12", "Neon Icons").findViewById(R.id.download).performClick();
        assertTrue(Host.runUntil(() -> FileManager.isDownloaded("12"), 9000));
        final File dir = FileManager.getFileDir("12");
        assertTrue(new File(dir, "icons/2.png").isFile());
        assertFalse(new File(dir, "12.zip").exists());

        // A zip whose only entry is ../evil.txt is written at file 50's local path; extracting it
        // must fail and write nothing outside the file's directory.
        final GalleryFile evil = file("{id:50,ext:'zip'}");
        // mkdirs is needed because FileOutputStream does not create missing parent directories.
        FileManager.getFileDir("50").mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(FileManager.getLocalFile(evil)))) {
            zip.putNextEntry(new ZipEntry("../evil.txt"));
            zip.write(1);
        }
        assertFalse(Unzip.extract(evil).isSuccess());
        assertFalse(new File(FileManager.getStorageDir(), "evil.txt").exists());
    }

    @Test
    public void statusCopiedToClipboard() throws Exception {
        final MainActivity a = open("9", "Rise and Shine");
        final Button b = a.findViewById(R.id.download);
        // Status file 9 shows Copy instead of Download, and tapping it puts the status text on the
        // clipboard and shows a toast.
        assertEquals("Copy", b.getText());
        b.performClick();
        final ClipboardManager c = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Every morning is a fresh start.", c.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.status_copied_clipboard), ShadowToast.getTextOfLatestToast());
    }
}
