/*
 * Shows one gallery file's detail screen as a six-column RecyclerView grid backed by FileAdapter,
 * and drives fetching, downloading, opening, sharing and playback from the adapter's callbacks.
 * onCreate decodes the file, or a manga folder turned into a file, from the arguments and suffixes
 * the worker keys with the file id. onActivityCreated reuses or creates the retained backend and
 * handler, and onResume registers the premium and downloader listeners. A downloader status report
 * either starts the fetch through requestItems, when the adapter is empty, or refreshes the action
 * button. The fetch result reaches onPostExecute, which updates the toolbar and app index action
 * and may auto-play ringtones, start an auto download or run the family action. Download callbacks
 * update the adapter's progress display, and a finished download opens the file by family or hands
 * icon packs to the listener.
 */
package mobile9.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AndroidAppUri;
import com.google.android.gms.appindexing.Thing;
import com.mobile9.zeus.R;

import java.util.LinkedHashMap;
import java.util.Map;

import mobile9.activity.MainActivity;
import mobile9.adapter.FileAdapter;
import mobile9.adapter.FileAdapter$GifCallback;
import mobile9.adapter.FileAdapter$Listener;
import mobile9.adapter.layout.FileSpanSizeLookup;
import mobile9.adapter.model.DownloadItem;
import mobile9.backend.FileBackend;
import mobile9.backend.LinksBackend;
import mobile9.backend.model.File;
import mobile9.backend.model.FileLinks;
import mobile9.backend.model.GalleryFile;
import mobile9.backend.model.GalleryFileResponse;
import mobile9.backend.model.MangaChapter;
import mobile9.backend.model.MangaFolder;
import mobile9.common.AudioPlayer;
import mobile9.common.Downloader;
import mobile9.common.Downloader$Listener;
import mobile9.common.FileHandler;
import mobile9.common.Gif;
import mobile9.common.Indexing;
import mobile9.common.Premium;
import mobile9.common.Premium$Callback;
import mobile9.common.Premium$FamilyFilterListener;
import mobile9.common.PushNotification;
import mobile9.common.Thumb;
import mobile9.core.Analytics;
import mobile9.core.App;
import mobile9.core.BackgroundWorker;
import mobile9.core.BackgroundWorker$Callbacks;
import mobile9.core.Http;
import mobile9.core.Result;
import mobile9.dialog.LoginDialog;
import mobile9.dialog.LoginDialog$Listener;
import mobile9.service.DownloadService$DownloadInfo;
import mobile9.util.ResourcesUtil;
import mobile9.util.Utils;

public class FileFragment extends SearchableFragment implements
        FileAdapter$Listener,
        Downloader$Listener,
        Premium$FamilyFilterListener,
        BackgroundWorker$Callbacks {

    /**
     * The arguments must carry file_info or manga_folder, because onCreate reads galleryFile right
     * after parsing them.
     */
    public static FileFragment newInstance(Bundle args) {
        FileFragment fragment = new FileFragment();
        if (args != null)
            fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onAttach only when the context implements the interface and cleared in onDetach, so
     * each call site checks it for null.
     */
    private FileFragment$Listener listener;
    /**
     * Created in onCreateView; other methods reach directly into its fields such as items,
     * shareTooltip, mediaButton, gifButton and loadingIndicator.
     */
    FileAdapter adapter;
    private BackgroundWorker worker;
    /**
     * Parsed from the arguments in onCreate and replaced by the fetched file in doInBackground;
     * the adapter keeps its own reference, which is updated on the main thread.
     */
    public GalleryFile galleryFile;
    /**
     * Related file from the fetch reply; when its id is non-zero, onDownloadClick hands it to the
     * listener instead of downloading.
     */
    private File appzilo;
    /**
     * Last flag reported by the downloader, also set true by a successful onDownloadComplete; it
     * picks the button state and whether a click opens or downloads.
     */
    private boolean downloaded;
    /**
     * Read from the status map only when downloaded is false. onDownloadButtonsReady shows it
     * once and then sets it back to null.
     */
    private DownloadService$DownloadInfo downloadInfo;
    /**
     * Guards onDownloadButtonsReady so the button and stored progress are drawn once per status
     * report; onDownloadStatus resets it to false.
     */
    boolean progressShown;
    /**
     * Set by checkPremium. It is consumed by the next status report with downloaded true, and
     * cleared by onDownloadComplete, so the family action runs at most once per download.
     */
    boolean pendingDownload;
    /**
     * When set from the arguments, every successful fetch, including a background refresh, runs
     * the family action.
     */
    private boolean fromNotification;
    /**
     * When set from the arguments, a successful fetch starts a download if the Downloader
     * auto-download flag is not yet marked.
     */
    private boolean autoDownload;
    private FileBackend backend;
    private FileHandler handler;
    /**
     * Base worker keys; onCreate appends the file id, so each file gets its own retained backend,
     * handler and fetch task, e.g. file id 42 gives file_backend.42 and file_backend.get_items.42.
     */
    private String backendKey = "file_backend";
    private String handlerKey = "file_handler";
    private String itemsKey = "file_backend.get_items";
    /**
     * App indexing action built by updateToolbar and ended in onStop.
     */
    private Action indexAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // file_info holds the whole file as JSON.
            if (bundle.containsKey("file_info")) {
                String fileInfo = bundle.getString("file_info");
                galleryFile = App.getGson().fromJson(fileInfo, GalleryFile.class);
            }

            // A manga folder becomes a minimal file with manga id, name, link and the manga
            // family; if both keys are present this one wins because it is applied last.
            if (bundle.containsKey("manga_folder")) {
                String mangaFolderInfo = bundle.getString("manga_folder");
                MangaFolder mangaFolder = App.getGson().fromJson(mangaFolderInfo, MangaFolder.class);

                galleryFile = new GalleryFile();
                galleryFile.manga_id = mangaFolder.id;
                galleryFile.name = mangaFolder.name;
                galleryFile.links = new FileLinks();
                galleryFile.links.file = mangaFolder.link;
                galleryFile.family = "manga";
            }

            autoDownload = bundle.getBoolean("auto_download", false);
            fromNotification = bundle.getBoolean("from_notif", false);
        }

        // galleryFile must be set by one of the keys above at this point.
        String familyId = galleryFile.getFamilyId();
        // An empty family id leaves searchFamilyId as it was.
        if (!familyId.isEmpty()) {
            searchFamilyId = familyId;
        }

        String fileId = galleryFile.getFileId();
        backendKey = String.format("%s.%s", backendKey, fileId);
        handlerKey = String.format("%s.%s", handlerKey, fileId);
        itemsKey = String.format("%s.%s", itemsKey, fileId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);

        Context context = getContext();
        // The fragment is the adapter's listener, so list clicks arrive in the
        // FileAdapter$Listener methods below.
        adapter = new FileAdapter(context, galleryFile, this);
        // Six spans per row; FileSpanSizeLookup decides how many spans each adapter item takes.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 6);
        layoutManager.setSpanSizeLookup(new FileSpanSizeLookup(adapter));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        worker = new BackgroundWorker(getActivity());
        // The worker keeps objects by key across fragment recreation, so a new fragment for the
        // same file id gets the same backend and handler back instead of new ones.
        backend = (FileBackend) worker.retrieve(backendKey);
        if (backend == null) {
            backend = new FileBackend(galleryFile);
            worker.retain(backendKey, backend);
        }
        handler = (FileHandler) worker.retrieve(handlerKey);
        if (handler == null) {
            handler = new FileHandler(getActivity(), 1);
            worker.retain(handlerKey, handler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Added on every resume, since onPause removes them.
        Premium.addFamilyFilterListener(this);
        // The downloader reports through onDownloadStatus, which, not onResume, requests the items
        // when the adapter has no content.
        Downloader.attachListener(galleryFile.getFileId(), this);

        // Ringtone screens route player events to the adapter; onPause clears the player listener
        // again.
        if (galleryFile.isRingtones()) {
            AudioPlayer.setListener(adapter);
        }

        // The host must be MainActivity; the detail screen shows its toolbar and app bar and hides
        // the tabs.
        MainActivity activity = (MainActivity) getActivity();
        activity.toolbar.setVisibility(View.VISIBLE);
        activity.tabLayout.setVisibility(View.GONE);
        activity.appBarLayout.setVisibility(View.VISIBLE);

        updateToolbar();

        // Find out where the launching intent came from
        Intent intent = getActivity().getIntent();
        Uri referrer;
        // EXTRA_REFERRER is read only from API 17 on; older devices and intents without it fall
        // back to EXTRA_REFERRER_NAME, a string parsed into a Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            referrer = intent.getParcelableExtra("android.intent.extra.REFERRER");
        } else {
            referrer = null;
        }
        if (referrer == null) {
            String referrerName = intent.getStringExtra("android.intent.extra.REFERRER_NAME");
            if (referrerName != null) {
                // A ParseException is ignored, leaving referrer null.
                try {
                    referrer = Uri.parse(referrerName);
                } catch (ParseException e) {
                }
            }
        }

        String launchSource = null;
        if (referrer != null) {
            String scheme = referrer.getScheme();
            // Web referrers count as launches from Google web; android-app referrers count only
            // when they name the Google search app package.
            if ("http".equals(scheme) || "https".equals(scheme)) {
                launchSource = "launch_from_google_web";
            } else if ("android-app".equals(scheme)) {
                String referrerPackage = "";
                try {
                    // The referrer must be a canonical android-app URI to trust its package name
                    AndroidAppUri androidAppUri = new AndroidAppUri(referrer);
                    if (!"android-app".equals(androidAppUri.toUri().getScheme())) {
                        throw new IllegalArgumentException("android-app scheme is required.");
                    }
                    if (TextUtils.isEmpty(androidAppUri.toUri().getAuthority())) {
                        throw new IllegalArgumentException("Package name is empty.");
                    }
                    // The referrer is rebuilt from its authority and its deep link. If the
                    // rebuilt URI differs from the original in any way, it is rejected and
                    // referrerPackage stays empty.
                    Uri canonicalUri = AndroidAppUri.newAndroidAppUri(androidAppUri.toUri().getAuthority(), androidAppUri.getDeepLinkUri()).toUri();
                    if (!androidAppUri.toUri().equals(canonicalUri)) {
                        throw new IllegalArgumentException("URI is not canonical.");
                    }
                    referrerPackage = androidAppUri.toUri().getAuthority();
                } catch (IllegalArgumentException e) {
                }
                // A URI rejected by any check above leaves referrerPackage empty, so it matches no
                // package here.
                if (referrerPackage.equals("com.google.android.googlequicksearchbox")) {
                    launchSource = "launch_from_google_app";
                }
            }
        }

        // Other referrers and launches without one send no analytics event.
        if (launchSource != null) {
            Analytics.sendEvent("launch", launchSource, "");
        }

        // On return, the download button is enabled again when content is already loaded, since
        // several download paths disable it.
        if (adapter.hasContent()) {
            adapter.setDownloadEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Premium.removeFamilyFilterListener(this);
        // Detaches this fragment from downloader callbacks while paused.
        Downloader.setListener(null);

        if (galleryFile.getFamilyId().equals("ringtones")) {
            AudioPlayer.setListener(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // indexAction stays null until updateToolbar has built one, which needs a file with family
        // and name.
        if (indexAction != null) {
            Indexing.end(indexAction);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FileFragment$Listener) {
            listener = (FileFragment$Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // adapter is null when the view was never created.
        if (adapter != null) {
            // Emptying items, hiding the tooltip and dropping the adapter's listener stop the
            // adapter from holding or calling into this destroyed fragment.
            adapter.items.clear();
            if (adapter.shareTooltip != null) {
                adapter.shareTooltip.setVisibility(View.GONE);
                adapter.shareTooltip = null;
            }
            adapter.listener = null;
        }
        if (backend != null) {
            // Cancels any HTTP request still running under the backend's tag.
            Http.cancelRequest(backend.getRequestTag());
        }
    }

    private void updateToolbar() {
        MainActivity activity = (MainActivity) getActivity();
        // Null when called while the fragment is detached, in which case nothing changes.
        if (activity != null) {
            Toolbar toolbar = activity.toolbar;
            String title = "";

            // Without a family and a name the title stays empty and no screen view or index action
            // is recorded.
            if (galleryFile != null &&
                    galleryFile.family != null &&
                    galleryFile.name != null) {
                String fileId = galleryFile.getFileId();
                String familyId = galleryFile.getFamilyId();
                // The title is the family's string resource looked up as family_<id>, e.g.
                // family_ringtones.
                title = ResourcesUtil.getString("family_" + familyId);

                LinkedHashMap<String, String> sendParams = new LinkedHashMap<>();
                sendParams.put("family_id", familyId);
                sendParams.put("file_id", fileId);

                Analytics.sendScreenView(this.getClass().getSimpleName(), sendParams);

                String linkShare;

                // The web link prefers the server's file link, then builds one from the id by
                // kind, e.g. a manga file with id 7 and no link gives the manga URL ending in
                // ?id=7.
                if (galleryFile.links != null && galleryFile.links.file != null &&
                        !galleryFile.links.file.isEmpty()) {
                    linkShare = galleryFile.links.file;
                } else if (galleryFile.isManga()) {
                    linkShare = "http://gallery.example/manga/?id=" + fileId;
                } else if (galleryFile.isApkrepo()) {
                    linkShare = "http://gallery.example/asf/" + fileId + "/";
                } else {
                    linkShare = "http://gallery.example/f/" + fileId + "/";
                }

                String appUri;

                // The in-app URI carries asf= for apk repository files and fid= for all others.
                if (galleryFile.isApkrepo()) {
                    appUri = "android-app://" + Utils.getPackageName() + "/m9deco/?asf=" + fileId;
                } else {
                    appUri = "android-app://" + Utils.getPackageName() + "/m9deco/?fid=" + fileId;
                }

                String fileName = galleryFile.name;
                Uri linkShareUri = Uri.parse(linkShare);
                Uri appUriParsed = Uri.parse(appUri);

                // Add the action to the index.
                Action.Builder actionBuilder = new Action.Builder("view");
                // The indexed thing is named after the file, carries the web link as its id and
                // points at the in-app URI.
                Thing.Builder thingBuilder = new Thing.Builder().setName(fileName);
                String linkShareId = linkShareUri == null ? null : linkShareUri.toString();
                if (linkShareId != null) {
                    thingBuilder.put("id", linkShareId);
                }
                indexAction = actionBuilder
                        .setObject(thingBuilder
                                .setUrl(appUriParsed)
                                .build())
                        .build();

                // updateToolbar runs again from onPostExecute, starting a new action and replacing
                // the field, so onStop ends only the latest one.
                Indexing.start(indexAction);
            }

            toolbar.setTitle(title);
        }
    }

    private void requestItems() {
        // Results come back through doInBackground and onPostExecute under itemsKey, with null
        // extras for a plain request.
        worker.execute(itemsKey, null, this);
    }

    private void updateAdapter() {
        // The third argument is true while the last status report carried stored progress for this
        // file, so the button shows the in-progress state.
        adapter.configureActionButton(galleryFile, downloaded, downloadInfo != null);
    }

    /**
     * This starts a download only when premium or a trial allows it, showing the indeterminate
     * "connecting" state first. pendingDownload makes the next status with downloaded true run
     * handleFamilyDownload.
     */
    final void checkPremium() {
        Premium.checkDownload(getActivity(), new Premium$Callback() {
            @Override
            public void onResult(boolean premiumEnabled, boolean trialOffer) {
                // Without premium or a trial offer nothing happens and the button keeps its state.
                if (premiumEnabled || trialOffer) {
                    adapter.configureActionButton(galleryFile, false, true);
                    adapter.updateDownloadProgress(getString(R.string.connecting), 0, 0, true);
                    Downloader.download(galleryFile);
                    pendingDownload = true;
                    // Setting progressShown keeps onDownloadButtonsReady from redrawing the button
                    // over the connecting state.
                    if (!progressShown) {
                        progressShown = true;
                    }
                }
            }
        });
    }

    /**
     * The argument shadows the field, so callers choose which file object is acted on; apps,
     * games, messages and quotes are opened through the handler, icons go to the listener, other
     * families do nothing.
     */
    private void handleFamilyDownload(final GalleryFile galleryFile) {
        switch (galleryFile.getFamilyId()) {
            case "apps":
            case "games":
            case "messages":
            case "quotes":
                DownloadItem item = new DownloadItem(galleryFile, 3);
                handler.open(item, null);
                break;
            case "icons":
                if (listener != null) {
                    listener.onIconPackSelected(galleryFile);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final Result doInBackground(String key, Bundle extras) {
        Result result;
        // Runs on the worker thread; extras are null on a plain request and the reply's extras on
        // a background refresh.
        if (key.equals(itemsKey)) {
            result = backend.fetch(extras);
            if (result.isSuccess()) {
                final GalleryFileResponse response = (GalleryFileResponse) result.data;
                // Both fields are replaced on the worker thread, so onPostExecute then reads the
                // fetched file rather than the argument-built one.
                galleryFile = response.file;
                appzilo = response.appzilo;
                // The list reads the adapter on the main thread, so it changes only there.
                new Handler(Looper.getMainLooper()).post(() -> {
                    adapter.loaded = true;
                    adapter.galleryFile = response.file;
                    adapter.relatedFiles = response.appzilo_ads;
                    // Only the first volume, index 0, starts expanded after each fetch.
                    adapter.expandedVolumes.clear();
                    adapter.expandedVolumes.add(0);
                    // Rebuilds the list rows from the new file and related files.
                    adapter.rebuildItems();
                });
            }
        } else {
            result = super.doInBackground(key, extras);
        }
        return result;
    }

    @Override
    public final void onPostExecute(String key, Result result) {
        if (key.equals(itemsKey)) {
            if (result.isSuccess()) {
                // Runs again now that the file carries the server's name, family and links.
                updateToolbar();

                // Ringtones auto-play when the file is already downloaded or Thumb mode is 0. If
                // the play button is not bound yet, pendingAutoPlay defers the click. A refresh of a
                // cached reply does not click again once an item was played.
                if (galleryFile.isRingtones()) AudioPlayer.setListener(adapter);
                if (galleryFile.isRingtones() && adapter.getCurrentItem() == null && (downloaded || Thumb.getMode() == 0)) {
                    if (adapter.mediaButton != null) {
                        adapter.onClick(adapter.mediaButton);
                    } else {
                        adapter.pendingAutoPlay = true;
                    }
                }
                Bundle extras = result.extras;
                // A reply flagged update_background is fetched again with its extras, so this
                // method can run twice for one request.
                if (extras != null && extras.getBoolean("update_background", false)) {
                    worker.executeInBackground(itemsKey, extras, this);
                }

                // Checking and marking the Downloader flag first keeps a second successful fetch,
                // such as the background refresh, from starting the download again.
                if (autoDownload && !Downloader.autoDownloadDone()) {
                    Downloader.markAutoDownloadDone();
                    // An already downloaded file is not reopened by the auto download.
                    if (!downloaded) {
                        onDownloadClick();
                    }
                }

                // Runs the family action after each successful fetch, so a refresh can run it
                // twice.
                if (fromNotification) {
                    handleFamilyDownload(galleryFile);
                }
            } else {
                Bundle extras = result.extras;
                boolean hasBackground = extras != null && extras.getBoolean("update_background", false);
                // An error is shown only when the failed result is not flagged update_background.
                if (!hasBackground) {
                    adapter.showError(result.getMessage());
                }
            }
        } else {
            super.onPostExecute(key, result);
        }
    }

    @Override
    public final void onDownloadStatus(boolean downloaded, Map<String, DownloadService$DownloadInfo> downloads) {
        this.downloaded = downloaded;
        // Stored progress is looked up only when not downloaded; when downloaded, any earlier
        // downloadInfo is kept.
        if (!this.downloaded && downloads != null) {
            downloadInfo = downloads.get(galleryFile.getFileId());
        }
        // Lets the next onDownloadButtonsReady redraw with this status.
        progressShown = false;

        // An empty adapter starts the fetch; with content, the report refreshes the button and
        // finishes a pending premium download.
        if (!adapter.hasContent()) {
            requestItems();
        } else {
            updateAdapter();
            // E.g. checkPremium sets pendingDownload, the downloader then reports downloaded true,
            // and the family action runs once here.
            if (pendingDownload && this.downloaded) {
                pendingDownload = false;
                handleFamilyDownload(galleryFile);
            }
        }
    }

    @Override
    public final void onDownloadStart(GalleryFile galleryFile, boolean notifMode, int size) {
        adapter.configureActionButton(galleryFile, false, true);
        // Size 0 means the length is not known yet, so an indeterminate connecting bar is shown;
        // otherwise progress starts at 0 of size.
        if (size == 0) {
            adapter.updateDownloadProgress(getString(R.string.connecting), 0, 0, true);
        } else {
            adapter.updateDownloadProgress("0%", 0, size, false);
        }
    }

    @Override
    public final void onDownloadProgress(GalleryFile galleryFile, int downloaded, int total) {
        // A total of 0 shows the connecting state instead of a percentage.
        if (total == 0) {
            adapter.updateDownloadProgress(getString(R.string.connecting), 0, 0, true);
        } else {
            // E.g. 512 of 2048 gives 512 / 2048 × 100 = 25, shown as 25%.
            int progress = (int) Math.round((float) downloaded / total * 100.0);
            adapter.updateDownloadProgress(String.format("%d%%", progress), downloaded, total, false);
        }
    }

    @Override
    public final void onDownloadSaving(GalleryFile galleryFile) {
        // Shows a full bar at 1 of 1 with the saving label while the file is written.
        adapter.updateDownloadProgress(getString(R.string.saving), 1, 1, false, true);
    }

    @Override
    public final void onDownloadComplete(GalleryFile galleryFile, boolean success, boolean canceled) {
        // Cleared first so a later status report does not run the family action again for this
        // download.
        pendingDownload = false;
        if (success) {
            downloaded = true;
            Toast.makeText(getContext(), R.string.download_completed, Toast.LENGTH_SHORT).show();
            if (adapter.shareTooltip != null) {
                adapter.shareTooltip.setVisibility(View.VISIBLE);
            }

            // Uses the completed file passed in, not the field.
            handleFamilyDownload(galleryFile);
        } else if (!canceled) {
            Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
        }
        // Whatever the outcome, the button is reset from the field's file with no in-progress
        // state and enabled again.
        adapter.configureActionButton(this.galleryFile, downloaded, false);
        adapter.setDownloadEnabled(true);
    }

    @Override
    public final void onConnectivityChanged(boolean active) {
        // Only a lost connection is reported; the toast is posted to the UI thread.
        if (!active) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public final void onPreviewPageSelected(int position) {
        // Playable files do not open the preview viewer.
        if (listener != null && !galleryFile.isPlayable()) {
            listener.onPreviewSelected(galleryFile, position);
        }
    }

    @Override
    public final void onFileClick(File appzilo) {
        if (listener != null) {
            listener.onAppziloSelected(appzilo);
        }
    }

    @Override
    public final void onMediaClick(File file) {
        // A null file means the screen's own file is played.
        AudioPlayer.playFile(file == null ? galleryFile : file);
    }

    @Override
    public final void onVideoMediaClick() {
        if (listener != null) {
            listener.onVideoSelected(galleryFile);
        }
    }

    @Override
    public final void onGifClick() {
        String media = galleryFile.links.media;
        // The GIF button is swapped for the loading indicator while Gif.load fetches the media
        // into FileAdapter$GifCallback.
        adapter.gifButton.setVisibility(View.GONE);
        adapter.loadingIndicator.setVisibility(View.VISIBLE);
        Gif.load(media, new FileAdapter$GifCallback(adapter));
    }

    @Override
    public final void onShareClick() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody;
        // Status files share their text alone; others share the subject "<name> - <app name>" and
        // a text of that subject, a newline and links.share.
        if (galleryFile.getFamilyId().equals("status")) {
            shareBody = galleryFile.content;
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

        } else {
            String title = String.format("%s - %s", galleryFile.name, getContext().getString(R.string.mobile9));
            shareBody = title + "\n" + galleryFile.links.share;
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        }

        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_via)));
    }

    @Override
    public final void onCancelClick() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.cancel_this_download)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the Yes button cancels the download.
                        Downloader.cancel(galleryFile, false);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public final void onDownloadClick() {
        // Order of choices: open an installed app, else hand a related file with non-zero id to
        // the listener, else open a downloaded file, else check premium before downloading.
        if (galleryFile.isAppInstalled() && Utils.openApp(galleryFile.app_id)) {
            // Nothing
        } else if (appzilo != null && appzilo.id != 0) {
            if (listener != null) {
                listener.onAppziloSelected(appzilo);
            }
        } else if (downloaded) {
            Downloader.finish();

            // Icon packs go to the listener; other downloaded files are opened through the
            // handler.
            if (galleryFile.getFamilyId().equals("icons")) {
                if (listener != null) {
                    listener.onIconPackSelected(galleryFile);
                }
            } else {
                DownloadItem downloadItem = new DownloadItem(galleryFile, 3);
                handler.open(downloadItem, null);
            }
        } else {
            // The whole download path runs only when Premium.checkFile reports premium or a trial
            // offer.
            Premium.checkFile(getActivity(), galleryFile, new Premium$Callback() {
                @Override
                public void onResult(boolean premiumEnabled, boolean trialOffer) {
                    if (premiumEnabled || trialOffer) {
                        if (galleryFile.isApp()) {
                            Premium.trackAppDownload();
                            // Paid apps with store as the app source first ask about the store;
                            // Yes queues the download, No shows the login dialog.
                            if (LinksBackend.getAppSource().equals("store") && galleryFile.isPaidApp()) {
                                DialogInterface.OnClickListener listener =
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                                    adapter.setDownloadEnabled(false);
                                                    // true means the downloader took the file and a
                                                    // progress notification is sent; false falls back to
                                                    // checkPremium, which calls Downloader.download, and
                                                    // enables the button again.
                                                    if (Downloader.queue(galleryFile)) {
                                                        // Show download progress notification
                                                        PushNotification.send(galleryFile.family);
                                                    } else {
                                                        checkPremium();
                                                        adapter.setDownloadEnabled(true);
                                                    }
                                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                                    LoginDialog loginDialog = new LoginDialog();
                                                    loginDialog.listener = new LoginDialog$Listener() {
                                                        @Override
                                                        public void onLoginResult(boolean success, boolean newAccount) {
                                                            // After a successful login with a non-empty download
                                                            // link, checkPremium starts the download; otherwise
                                                            // the same queue-or-fallback path as Yes runs.
                                                            if (success && !galleryFile.links.download.isEmpty()) {
                                                                checkPremium();
                                                            } else {
                                                                adapter.setDownloadEnabled(false);
                                                                if (Downloader.queue(galleryFile)) {
                                                                    // Show download progress notification
                                                                    PushNotification.send(galleryFile.family);
                                                                } else {
                                                                    checkPremium();
                                                                    adapter.setDownloadEnabled(true);
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onLoginDismissed() { }
                                                    };
                                                    loginDialog.show(getFragmentManager(), null);
                                                }
                                            }
                                        };
                                new AlertDialog.Builder(getContext())
                                        .setMessage(getString(R.string.prefer_download_app_from_store))
                                        .setPositiveButton(R.string.yes, listener)
                                        .setNegativeButton(R.string.no, listener)
                                        .show();
                            } else {
                                // The button is disabled before queuing so it cannot be pressed
                                // twice; the fallback enables it again.
                                adapter.setDownloadEnabled(false);
                                if (Downloader.queue(galleryFile)) {
                                    // Show download progress notification
                                    PushNotification.send(galleryFile.family);
                                } else {
                                    checkPremium();
                                    adapter.setDownloadEnabled(true);
                                }
                            }
                        } else if (galleryFile.getFamilyId().equals("status")) {
                            Premium.trackStatusCopy();
                            String statusText = galleryFile.content;
                            // Uses the android.content ClipboardManager above API 10 and the older
                            // android.text one below.
                            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext()
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                android.content.ClipData clip = android.content.ClipData
                                        .newPlainText("status", statusText);
                                clipboard.setPrimaryClip(clip);
                            } else {
                                @SuppressWarnings("deprecation")
                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getContext()
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(statusText);
                            }

                            PushNotification.send("status");
                            Toast.makeText(getContext(), R.string.status_copied_clipboard, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // All other families go straight to checkPremium.
                            checkPremium();
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void onDownloadButtonsReady() {
        if (!progressShown) {
            progressShown = true;
            updateAdapter();

            if (downloadInfo != null) {
                // A total of 0 shows connecting; otherwise the stored progress, e.g. 300 of 1200
                // gives 25%.
                if (downloadInfo.total == 0) {
                    adapter.updateDownloadProgress(getString(R.string.connecting), 0, 0, true);
                } else {
                    int downloaded = downloadInfo.downloaded;
                    int total = downloadInfo.total;
                    int progress = (int) Math.round((float) downloaded / total * 100.0);
                    adapter.updateDownloadProgress(String.format("%d%%", progress), downloaded, total, false);
                }

                downloadInfo = null;
            }
        }
    }

    @Override
    public final void onChapterClick(MangaChapter chapter) {
        if (listener != null) {
            listener.onChapterSelected(galleryFile, chapter);
        }
    }

    @Override
    public final void onRetryClick() {
        // Repeats the fetch after onPostExecute has shown an error.
        requestItems();
    }

    @Override
    public final void onReload() {
        // The adapter's file and rows are cleared and the list redrawn empty before the fetch
        // rebuilds it.
        adapter.galleryFile = null;
        adapter.items.clear();
        adapter.notifyDataSetChanged();
        requestItems();
    }

}
