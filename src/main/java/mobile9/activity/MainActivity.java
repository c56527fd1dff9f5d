/*
 * Hosts one fragment container whose content it swaps as the user moves through the app: on a
 * fresh start it shows a splash screen until the links backend is loaded, then chooses a first
 * screen. Launch, push-notification, download-notification and deep-link intents are turned into
 * screens, and the fragment listener callbacks build argument Bundles, often holding Gson JSON of
 * model objects, before replacing the container fragment. Most of these replacements push a named
 * back stack entry, and onBackStackChanged uses the back stack depth to choose between the drawer
 * indicator and the up arrow. The stateSaved and pendingLandingContent flags let
 * showLandingContent run again from onResume when it is called after state was saved. Handled
 * intent data and extras are removed so that a launch intent opens its target only once.
 */
package mobile9.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.mobile9.zeus.R;
import com.vungle.publisher.VunglePub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobile9.backend.LinksBackend;
import mobile9.backend.model.Category;
import mobile9.backend.model.CategoryLinks;
import mobile9.backend.model.Collection;
import mobile9.backend.model.File;
import mobile9.backend.model.FileLinks;
import mobile9.backend.model.Filter;
import mobile9.backend.model.Folder;
import mobile9.backend.model.GalleryCollection;
import mobile9.backend.model.GalleryFile;
import mobile9.backend.model.GalleryFolder;
import mobile9.backend.model.GallerySuggestion;
import mobile9.backend.model.LandingContent;
import mobile9.backend.model.MangaChapter;
import mobile9.backend.model.MangaFolder;
import mobile9.backend.model.TagResult;
import mobile9.backend.model.Topic;
import mobile9.common.Ad;
import mobile9.common.Downloader;
import mobile9.common.Premium;
import mobile9.common.PushNotification;
import mobile9.common.Update;
import mobile9.core.Analytics;
import mobile9.core.App;
import mobile9.dialog.AppziloDialog;
import mobile9.dialog.SendDialog;
import mobile9.fragment.AudiobookFragment;
import mobile9.fragment.DownloadFragment;
import mobile9.fragment.FileFragment;
import mobile9.fragment.FileFragment$Listener;
import mobile9.fragment.FilterFragment;
import mobile9.fragment.GalleryFragment;
import mobile9.fragment.GalleryPagerFragment;
import mobile9.fragment.IconFragment;
import mobile9.fragment.MenuFragment;
import mobile9.fragment.RootFragment;
import mobile9.fragment.SearchableFragment;
import mobile9.fragment.SectionFragment;
import mobile9.fragment.SectionPagerFragment;
import mobile9.fragment.SplashFragment;
import mobile9.fragment.StickerFragment;
import mobile9.fragment.TopicFragment;
import mobile9.fragment.UpdateFragment;
import mobile9.receiver.InstallBroadcastReceiver;
import mobile9.util.Utils;
import mobile9.view.CustomTabLayout;

/**
 * Main activity hosting all fragments.
 * Also responsible for updating navigation state.
 */
public class MainActivity extends AppCompatActivity implements
        FragmentManager.OnBackStackChangedListener,
        LinksBackend.Listener,
        DownloadFragment.Listener,
        FileFragment$Listener,
        FilterFragment.Listener,
        GalleryFragment.Listener,
        MenuFragment.Listener,
        SearchableFragment.Listener,
        SectionFragment.Listener,
        SplashFragment.Listener,
        TopicFragment.Listener {

    // layout
    public DrawerLayout drawerLayout;
    /**
     * Public layout views looked up from activity_main in onCreate; they are null until onCreate
     * has run.
     */
    public AppBarLayout appBarLayout;
    public Toolbar toolbar;
    /**
     * Tab strip view (R.id.tab_strip), assigned in onCreate.
     */
    public CustomTabLayout tabLayout;
    /**
     * Tooltip view (R.id.tooltip), assigned in onCreate.
     */
    public View tooltipView;
    /**
     * Container for banner ads (R.id.banner_ad), assigned in onCreate.
     */
    public ViewGroup bannerContainer;

    // container view holding fragment
    private View containerView;

    // fragments
    private MenuFragment menuFragment;

    // state
    private boolean stateSaved;
    /**
     * Set by showLandingContent when it is called after onSaveInstanceState; onResume clears it
     * and calls showLandingContent again. stateSaved, just above, is true from onSaveInstanceState
     * until the next onResume.
     */
    private boolean pendingLandingContent;

    /**
     * Created in onCreate; opening or closing the drawer invalidates the options menu, and
     * onBackStackChanged and showHome switch its indicator between drawer and up arrow.
     */
    ActionBarDrawerToggle drawerToggle;
    FragmentManager fragmentManager;
    /**
     * Drawer listeners keyed by their hashCode, created lazily by registerListener and dropped in
     * onDestroy.
     */
    Map<Integer, DrawerLayout.DrawerListener> listeners;

    /**
     * Binds the views and the toolbar drawer toggle, locks the drawer closed, and on a fresh start
     * shows either content or a splash screen, depending on whether LinksBackend has loaded. On
     * recreation the fragment manager restores the container, so no fragment is added here.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register push provider
        final Context context = getApplicationContext();
        // The application context is checked for null before push registration; Ad.init below
        // still receives it either way.
        if (context != null) {
            PushNotification.register(context);
        }

        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tooltipView = findViewById(R.id.tooltip);
        setSupportActionBar(toolbar);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(final View drawerView) {
                super.onDrawerOpened(drawerView);
                // Rebuilds the options menu so it matches the new drawer state.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(final View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }
        };
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // navigation icon acts as up button while drawer indicator is disabled
                onBackPressed();
            }
        });
        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getSupportActionBar();

        tabLayout = (CustomTabLayout) findViewById(R.id.tab_strip);
        containerView = findViewById(R.id.container);
        bannerContainer = (ViewGroup) findViewById(R.id.banner_ad);

        fragmentManager = getSupportFragmentManager();
        // The menu is a fragment declared in the layout, so it is found by id rather than added;
        // refresh calls below rely on it being present.
        menuFragment = (MenuFragment) fragmentManager.findFragmentById(R.id.menu);
        // Registered before any transaction is committed, so every later push or pop updates the
        // drawer indicator and up arrow.
        fragmentManager.addOnBackStackChangedListener(this);

        // Only on a fresh start; a non-null savedInstanceState means the fragment manager has
        // restored the container.
        if (savedInstanceState == null) {
            if (LinksBackend.isLoaded()) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                menuFragment.refresh();

                final Intent intent = getIntent();
                // Marks the launch intent as handled at startup; onBackPressed checks this extra
                // together with from_push_notif or from_intent_filter to return home instead of
                // popping.
                intent.putExtra("has_launched", true);
                // If neither a push payload nor a deep link opened a screen, the home pager is
                // added under the tag "section" without a back stack entry.
                if (!handleLaunchIntent(intent)) {
                    final FragmentTransaction ft = fragmentManager.beginTransaction();
                    final SectionPagerFragment fragment = SectionPagerFragment.newInstance();
                    ft.add(R.id.container, fragment, "section").commit();
                }
            } else {
                // Backend not loaded yet: the splash stays until showLandingContent runs, either
                // as a listener callback or from onResume once LinksBackend reports loaded.
                final FragmentTransaction ft = fragmentManager.beginTransaction();
                final SplashFragment fragment = SplashFragment.newInstance();
                ft.add(R.id.container, fragment).commit();
            }
        }

        // Runs for fresh and restored starts alike.
        Ad.init(context);
    }

    /**
     * Calls onBackStackChanged once after creation so the toggle indicator and up arrow match the
     * fragment now in the container; with an empty back stack and empty container it shows home.
     */
    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onBackStackChanged();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // re-sync drawer indicator after configuration change
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Handles intents delivered to the running activity in three ways: download progress
     * notifications, push notifications, and anything else as a possible deep link. The result of
     * handleDeepLink is not used here.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("from_progress_notif", false)) {
            // handle notification intent if downloading
            final Fragment fragment = fragmentManager.findFragmentById(R.id.container);
            final String fileInfo = intent.getStringExtra("notif_file_info");
            if (fileInfo != null) {
                // check that fragment is for different file, otherwise create new fragment
                final File file = App.getGson().fromJson(fileInfo, File.class);
                // A FileFragment already showing a file with the notification's file id is kept;
                // any other container fragment, or a different id, leads to a new FileFragment
                // pushed under "file" with from_notif set.
                boolean shouldRecreate = true;
                if (fragment instanceof FileFragment) {
                    final FileFragment fileFragment = (FileFragment) fragment;
                    final String fileId = fileFragment.galleryFile != null ? fileFragment.galleryFile.getFileId() : "";
                    shouldRecreate = !fileId.equals(file.getFileId());
                }
                if (shouldRecreate) {
                    final Bundle args = new Bundle();
                    args.putString("file_info", fileInfo);
                    args.putBoolean("from_notif", true);
                    fragmentManager
                            .beginTransaction()
                            .replace(R.id.container, FileFragment.newInstance(args))
                            .addToBackStack("file")
                            .commit();
                }
            } else if (!(fragment instanceof DownloadFragment)) {
                // A progress notification without file info opens the downloads screen, unless it
                // is already in the container.
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.container, DownloadFragment.newInstance())
                        .addToBackStack("download")
                        .commit();
            }
        } else if (intent.getBooleanExtra("from_push_notif", false)) {
            // The return value is ignored here; an unhandled push just leaves the current screen.
            handlePushIntent(intent);
        } else {
            handleDeepLink(intent);
        }
    }

    /**
     * Decides in order: a RootFragment.Listener fragment handles back itself; a FileFragment or
     * GalleryFragment opened at launch from a push or deep link returns home; an empty back stack
     * returns home, except on dev or deco builds or when an UpdateFragment is showing. Otherwise
     * the default handling pops or finishes.
     */
    @Override
    public void onBackPressed() {
        boolean backHandled = false;

        final FragmentManager fm = getSupportFragmentManager();
        final Fragment fragment = fm.findFragmentById(R.id.container);

        if (fragment instanceof RootFragment.Listener) {
            // let fragment handle back press
            backHandled = ((RootFragment.Listener) fragment).handleBackPressed();
        } else {
            if (fragment instanceof FileFragment || fragment instanceof GalleryFragment) {
                // return to root view if launched from push and opening within nested view
                final Bundle args = fragment.getArguments();
                // from_intent_filter is put into the args by handleDeepLink when a link opened a
                // file.
                final boolean hasIntentAction = args != null ? args.getBoolean("from_intent_filter") : false;
                final Intent intent = getIntent();
                // Both extras are removed before going home, so this redirect happens at most once
                // for the launch intent.
                if ((intent.hasExtra("from_push_notif") || hasIntentAction) && intent.hasExtra("has_launched")) {
                    intent.removeExtra("from_push_notif");
                    intent.removeExtra("has_launched");
                    // replace fragment with root section view
                    showHome();
                    backHandled = true;
                }
            }

            // With nothing to pop, default handling would finish the activity; showing home keeps
            // it open instead.
            if (fragmentManager.getBackStackEntryCount() == 0 && !backHandled) {
                // return to root view when back stack is empty
                if (!App.isDevOrDecoBuild() &&
                        !(fragment instanceof UpdateFragment)) {
                    showHome();
                    backHandled = true;
                }
            }
        }

        // Falls through to the activity's default, which pops the back stack or finishes.
        if (!backHandled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // From here until onResume, fragment transactions would throw, so showLandingContent
        // defers its work while this is true.
        stateSaved = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is set from onStart as well as onResume, and is cleared again in onPause.
        LinksBackend.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        stateSaved = false;
        LinksBackend.setListener(this);
        // A deferred landing call takes priority; otherwise a splash still showing with the
        // backend already loaded means the load finished while no listener was set, so the landing
        // screen is shown now.
        if (pendingLandingContent) {
            pendingLandingContent = false;
            showLandingContent();
        } else if (fragmentManager.findFragmentById(R.id.container) instanceof SplashFragment) {
            if (LinksBackend.isLoaded()) {
                showLandingContent();
            }
        }

        // Vungle resume and pause are called as a pair in onResume and onPause.
        VunglePub.getInstance().onResume();
        // Facebook app activation is called only on API 15 and above; onPause applies the same
        // check before deactivating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AppEventsLogger.activateApp(this); // facebook
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        VunglePub.getInstance().onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AppEventsLogger.deactivateApp(this);
        }
        // The backend stops calling back while the activity is paused; onResume re-checks the
        // loaded state and listens again.
        LinksBackend.setListener(null);
    }

    /**
     * Releases app-wide resources on every destroy and drops the drawer listener map.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.releaseResources();
        listeners = null;
    }

    /**
     * Stores the listener under its hashCode: registering the same listener twice keeps one entry,
     * and a different listener with an equal hashCode replaces the earlier one. A null listener
     * throws at hashCode.
     */
    public final void registerListener(final DrawerLayout.DrawerListener listener) {
        if (listeners == null) {
            listeners = new HashMap<>();
        }
        listeners.put(listener.hashCode(), listener);
    }

    /**
     * Removes by hashCode; does nothing before the first registration or after onDestroy has
     * nulled the map.
     */
    public final void unregisterListener(final DrawerLayout.DrawerListener listener) {
        if (listeners != null) {
            listeners.remove(listener.hashCode());
        }
    }

    /**
     * Tries the push payload first and falls back to the deep link only when the push opened
     * nothing. Example: a push intent with neither collection_info nor file_info returns false
     * from handlePushIntent, so the intent's URI is then checked.
     */
    private boolean handleLaunchIntent(final Intent intent) {
        boolean handled = false;
        if (intent.getBooleanExtra("from_push_notif", false)) {
            handled = handlePushIntent(intent);
        }
        if (!handled) {
            handled = handleDeepLink(intent);
        }
        return handled;
    }

    /**
     * Reads referrer, fid, asf and op from the intent URI and opens a file when fid or asf is
     * present, skipping the premium check. Returns true only when a file was opened; a link with
     * only a referrer sends analytics and returns false.
     */
    private boolean handleDeepLink(final Intent intent) {
        boolean fileOpened = false;

        // handle deep link
        String deepReferrer = null;
        String fileId = null;
        String asf = null;
        boolean autoDownload = false;

        final Uri intentData = intent.getData();
        if (intentData != null) {
            intent.setData(null); // remove data; only process once even if from back stack

            //noinspection TryWithIdenticalCatches
            try {
                // Each query read has its own try because Uri.getQueryParameter throws
                // UnsupportedOperationException for non-hierarchical URIs; one failure leaves that
                // value null without affecting the others.
                deepReferrer = intentData.getQueryParameter("referrer");
            } catch (UnsupportedOperationException ignored) {}

            if (deepReferrer != null) {
                // The campaign hit is sent whether or not the link also opens a file.
                Analytics.sendCampaignHit(deepReferrer);
            }

            //noinspection TryWithIdenticalCatches
            try {
                fileId = intentData.getQueryParameter("fid");
            } catch (UnsupportedOperationException ignored) {}

            //noinspection TryWithIdenticalCatches
            try {
                asf = intentData.getQueryParameter("asf");
            } catch (UnsupportedOperationException ignored) {}

            //noinspection TryWithIdenticalCatches
            try {
                final String op = intentData.getQueryParameter("op");
                if (op != null) {
                    // Only the exact value "dl" turns on auto-download; any other op value leaves
                    // it false.
                    autoDownload = op.equals("dl");
                }
            } catch (UnsupportedOperationException ignored) {}

            // asf takes precedence over fid when both are given.
            if (fileId != null || asf != null) {
                // create temp file with id to trigger file open
                final File file = new File();
                if (asf != null) {
                    file.asf_id = asf;
                } else {
                    try {
                        // A numeric fid becomes the integer id; anything else, including numbers
                        // outside the int range, is kept as the manga id. Example: fid=123 gives
                        // id 123, while fid=x12 or fid=99999999999 gives manga_id of that text.
                        file.id = Integer.parseInt(fileId);
                    } catch (NumberFormatException e) {
                        file.manga_id = fileId;
                    }
                }
                final Bundle args = new Bundle();
                // Marks the FileFragment as opened from a link, which onBackPressed uses to return
                // home.
                args.putBoolean("from_intent_filter", true);
                if (autoDownload) {
                    args.putBoolean("auto_download", true);
                }
                // Pushed with the premium check skipped, so a link to a premium file opens its
                // file view directly.
                openFile(file, args, true);
                fileOpened = true;
            }
        }
        return fileOpened;
    }

    /**
     * Opens a collection or file from push extras, with collection_info winning when both are
     * present. Consumed extras are removed so the same intent is not handled again, and analytics
     * are sent only when something was opened.
     */
    private boolean handlePushIntent(final Intent intent) {
        boolean handled = false;
        // Removed even when no payload is found, so the intent is no longer treated as a push.
        intent.removeExtra("from_push_notif");
        if (intent.hasExtra("collection_info")) {
            final String info = intent.getStringExtra("collection_info");
            intent.removeExtra("collection_info");
            final Collection collection = App.getGson().fromJson(info, Collection.class);
            showCollection(collection, true);
            handled = true;
        } else if (intent.hasExtra("file_info")) {
            final String info = intent.getStringExtra("file_info");
            intent.removeExtra("file_info");
            final File file = App.getGson().fromJson(info, File.class);
            openFile(file, null, true);
            handled = true;
        }
        // notif_channel is read after the payload extras are removed; it is a separate extra and
        // is not removed here.
        if (handled) {
            Analytics.sendEvent("launch", "launch_from_notif", intent.getStringExtra("notif_channel"));
        }
        return handled;
    }

    /**
     * Appzilo files go to a dialog and need a network connection; other files open a FileFragment
     * either directly (skipPremiumCheck) or after Premium.check reports back. Push and deep links
     * pass true; onFileSelected and onAppziloSelected pass false.
     */
    private void openFile(File file, final Bundle args, boolean skipPremiumCheck) {
        if (file.isAppzilo()) {
            // show appzilo dialog if valid appzilo file
            if (!Utils.isNetworkAvailable()) {
                Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                return;
            }
            final Bundle dialogArgs = new Bundle();
            dialogArgs.putString("appzilo_info", App.getGson().toJson(file, File.class));
            AppziloDialog.newInstance(dialogArgs).show(getSupportFragmentManager(), "appzilo");
        } else if (skipPremiumCheck) {
            // show file view
            showFileFragment(file, args, true);
        } else {
            // get existing file if available and display or otherwise show premium prompt
            Premium.check(this, file, new Premium.Listener<File>() {
                @Override
                public void onFileBought(File newFile) {
                    // When the premium callback returns no file, the file that was originally
                    // requested is shown.
                    if (newFile == null) {
                        newFile = file;
                    }
                    showFileFragment(newFile, args, true);
                }
            });
        }
    }

    /**
     * Writes the file as JSON under "file_info" into args, creating args if null, which changes a
     * Bundle passed in by the caller, then replaces the container. Only the landing "file" case
     * passes false, so that screen has no back stack entry.
     */
    final void showFileFragment(File file, Bundle args, final boolean addToBackStack) {
        if (args == null) {
            args = new Bundle();
        }
        args.putString("file_info", App.getGson().toJson(file, File.class));

        final FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container, FileFragment.newInstance(args));
        if (addToBackStack) {
            ft.addToBackStack("file");
        }
        ft.commit();
    }

    /**
     * Replaces the container with a GalleryFragment reading "collection_info"; landing content
     * passes false, and selection callbacks and push pass true.
     */
    private void showCollection(final Collection collection, final boolean addToBackStack) {
        // prepare args
        final Bundle args = new Bundle();
        args.putString("collection_info", App.getGson().toJson(collection, Collection.class));

        final FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container, GalleryFragment.newInstance(args));
        if (addToBackStack) {
            ft.addToBackStack("gallery");
        }
        ft.commit();
    }

    /**
     * Videos open in a separate VideoActivity rather than in the container.
     */
    private void openVideo(final GalleryFile file) {
        final Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("file_info", App.getGson().toJson(file, File.class));
        startActivity(intent);
    }

    /**
     * Uses FileFragment with a "manga_folder" argument instead of "file_info", pushed under the
     * same "file" name.
     */
    private void showMangaFolder(final MangaFolder folder) {
        final Bundle args = new Bundle();
        args.putString("manga_folder", App.getGson().toJson(folder, MangaFolder.class));
        fragmentManager.beginTransaction().replace(R.id.container, FileFragment.newInstance(args)).addToBackStack("file").commit();
    }

    /**
     * Replaces the container with the home pager without popping back stack entries, then forces
     * the drawer indicator on and the up arrow off.
     */
    private void showHome() {
        // show default root view
        fragmentManager.beginTransaction().replace(R.id.container, SectionPagerFragment.newInstance(), "section").commit();
        // Set directly because a replace without addToBackStack does not trigger
        // onBackStackChanged.
        drawerToggle.setDrawerIndicatorEnabled(true);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        drawerToggle.syncState();
    }

    /**
     * Opens a category gallery pager; the category is sent as filter_info with filter_type
     * "categories".
     */
    private void showCategory(final String familyId, final Category category, final boolean addToBackStack) {
        // prepare filter args
        final Bundle filterArgs = new Bundle();
        filterArgs.putString("family_id", familyId);
        filterArgs.putString("filter_type", "categories");
        filterArgs.putString("filter_info", App.getGson().toJson(category, Category.class));
        filterArgs.putBoolean("has_pager", true);

        final FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container, GalleryPagerFragment.newInstance(filterArgs));
        if (addToBackStack) {
            ft.addToBackStack("gallery");
        }
        ft.commit();
    }

    /**
     * Opens a TopicFragment with the tag result as JSON plus the family and section ids.
     */
    private void showTopic(final TagResult tagResult, final String familyId, final String sectionId, final boolean addToBackStack) {
        // prepare args
        final Bundle args = new Bundle();
        args.putString("topic_info", App.getGson().toJson(tagResult, TagResult.class));
        args.putString("family_id", familyId);
        args.putString("section_id", sectionId);

        final FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container, TopicFragment.newInstance(args));
        if (addToBackStack) {
            ft.addToBackStack("topic");
        }
        ft.commit();
    }

    /**
     * When the target is not already showing, clears the whole back stack and then shows home or
     * downloads; any other target only clears the stack. The drawer is closed in every case.
     */
    @Override
    public final void onNavigate(final String target, final boolean alreadyShowing) {
        if (!alreadyShowing) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the new root has
            // nothing beneath it.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (target.equals("home")) {
                fragmentManager.beginTransaction().replace(R.id.container, SectionPagerFragment.newInstance(), "section").commit();
            } else if (target.equals("downloads")) {
                fragmentManager.beginTransaction().replace(R.id.container, DownloadFragment.newInstance(), "download").commit();
            }
        }
        // Runs for every target, whether or not it is already showing.
        drawerLayout.closeDrawers();
    }

    /**
     * Unlocks the drawer, then tries each source in turn and stops at the first that shows a
     * screen: pending update, launch intent, auto-download file, pending install, remote landing
     * content, and finally home. The upgrade-uninstall dialog is shown without stopping the rest.
     */
    @Override
    public final void showLandingContent() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        menuFragment.refresh();
        // Fragment transactions committed after onSaveInstanceState throw IllegalStateException,
        // so the rest is deferred to the next onResume via pendingLandingContent. The drawer unlock and
        // menu refresh above still run immediately.
        if (stateSaved) {
            pendingLandingContent = true;
        } else {
            // check if hydra intent
            final Intent initialIntent = getIntent();
            if (initialIntent != null) {
                // from_hydra carries a package name; OK starts the system uninstall for that
                // package and finishes this activity.
                final String packageName = initialIntent.getStringExtra("from_hydra");
                if (packageName != null) {
                    new android.support.v7.app.AlertDialog.Builder(this)
                            .setMessage(getString(R.string.have_upgraded_deco_uninstall))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // launch uninstall intent and close activity
                                    startActivity(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null)));
                                    finish();
                                }
                            })
                            .show();
                }
            }

            // check for update
            boolean hasUpdate = Update.handleUpdate(this, fragmentManager, new Update.HandleListener() {
                @Override
                public void onDismissed() {
                    MainActivity.this.onBackStackChanged();
                }
            });
            // While the update screen is shown the drawer is locked again; its dismissal calls
            // onBackStackChanged to reset the indicator.
            if (hasUpdate) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                return;
            }

            // launch from intent if possible
            if (handleLaunchIntent(getIntent())) {
                // Intent data and extras handled in onCreate were removed there, so an intent
                // already acted on does not open a second time here.
                return;
            }

            // check auto-download file
            File file = Downloader.getAutoDownloadFile();
            // A file waiting for auto-download is shown with auto_download set and a back stack
            // entry.
            if (file != null) {
                final Bundle args = new Bundle();
                args.putBoolean("auto_download", true);
                showFileFragment(file, args, true);
                return;
            }

            // check pending file from install receiver
            final Map<String, Object> result = InstallBroadcastReceiver.getPendingInstall(this);
            // The pending-install map carries the file under "f" and the auto-download flag under
            // "download".
            if (result != null) {
                file = (File) result.get("f");
                final Bundle args = new Bundle();
                args.putBoolean("auto_download", (Boolean) result.get("download"));
                showFileFragment(file, args, true);
                return;
            }

            // look up remote landing content
            final LandingContent landingContent = LinksBackend.getLandingContent();
            // A missing or unrecognised type falls through to the home page.
            if (landingContent != null && landingContent.type != null) {
                File tempFile;
                switch (landingContent.type) {
                    case "file":
                        // create temp file with id to trigger file open
                        tempFile = new File();
                        // Copies every id kind from the landing content so the FileFragment can
                        // load whichever one is set.
                        tempFile.id = landingContent.id;
                        tempFile.app_id = landingContent.app_id;
                        tempFile.manga_id = landingContent.manga_id;
                        tempFile.asf_id = landingContent.asf_id;
                        tempFile.lbf_id = landingContent.lbf_id;
                        tempFile.gif_id = landingContent.gif_id;
                        tempFile.family = landingContent.family;
                        tempFile.name = landingContent.name;
                        tempFile.links = new FileLinks();
                        tempFile.links.file = landingContent.link;
                        // Null args are replaced inside showFileFragment; without a back stack
                        // entry, back from this screen reaches the empty-stack path in
                        // onBackPressed.
                        showFileFragment(tempFile, null, false);
                        return;

                    case "category":
                        // An id of 0 opens the family-wide pager from the landing links, with no
                        // filter_type; any other id becomes a category. Example: id 15 gives
                        // category id "15" through showCategory.
                        if (landingContent.id == 0) {
                            // create temp links object and show gallery pager for category
                            final Bundle filterArgs = new Bundle();
                            filterArgs.putString("family_id", landingContent.family);
                            filterArgs.putString("links_info", App.getGson().toJson(landingContent.links, CategoryLinks.class));
                            filterArgs.putBoolean("has_pager", true);

                            // show gallery pager for categories
                            final FragmentTransaction ft = fragmentManager.beginTransaction();
                            ft.replace(R.id.container, GalleryPagerFragment.newInstance(filterArgs));
                            ft.commit();
                            return;
                        }

                        // create temp category object and show gallery for category
                        final Category category = new Category();
                        // Category and folder ids are strings, so the numeric landing id is
                        // converted.
                        category.id = String.valueOf(landingContent.id);
                        category.name = landingContent.name;
                        category.links = landingContent.links;
                        showCategory(landingContent.family, category, false);
                        return;

                    case "folder":
                        // create temp folder object and show gallery pager for folder
                        final Folder folder = new Folder();
                        // Same folder shape as onFolderSelected builds, but with no back stack
                        // entry.
                        folder.id = String.valueOf(landingContent.id);
                        folder.name = landingContent.name;
                        folder.links = landingContent.links;

                        final Bundle filterArgs = new Bundle();
                        filterArgs.putString("family_id", landingContent.family);
                        filterArgs.putString("filter_type", "folders");
                        filterArgs.putString("filter_info", App.getGson().toJson(folder, Folder.class));
                        filterArgs.putBoolean("has_pager", true);

                        // show gallery pager for folders
                        final FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.replace(R.id.container, GalleryPagerFragment.newInstance(filterArgs));
                        ft.commit();
                        return;

                    case "topic":
                        // create temp topic object and show gallery for topic
                        final TagResult tagResult = new TagResult();
                        // The topic name is used as the tag, unlike onTopicOpened, which passes a
                        // folder id.
                        tagResult.tag = landingContent.topic;
                        tagResult.link = landingContent.link;
                        showTopic(tagResult, landingContent.family, landingContent.section, false);
                        return;

                    case "collection":
                        // create temp collection object and show gallery for collection
                        final Collection collection = new Collection();
                        collection.id = landingContent.id;
                        collection.name = landingContent.name;
                        collection.family = landingContent.family;
                        collection.link = landingContent.link;
                        showCollection(collection, false);
                        return;
                }
            }

            // display home page
            try {
                // An IllegalStateException from the commit is swallowed, leaving the container as
                // it was.
                fragmentManager.beginTransaction().replace(R.id.container, SectionPagerFragment.newInstance(), "section").commit();
            } catch (IllegalStateException ignored) {}
        }
    }

    // back stack changed: update navigation state
    @Override
    public final void onBackStackChanged() {
        // Picks the drawer indicator or up arrow from the back stack depth and whether the
        // container fragment reports itself as a root view. An empty stack and empty container
        // shows home instead.
        final FragmentManager fm = fragmentManager;
        final int stackCount = fm.getBackStackEntryCount();
        final Fragment fragment = fm.findFragmentById(R.id.container);
        if (stackCount == 0 && fragment == null) {
            showHome();
        } else {
            // update drawer toggle and action bar display as up
            boolean isRootView = false;
            if (fragment instanceof RootFragment.Listener) {
                isRootView = ((RootFragment.Listener)fragment).isRootView();
            }

            boolean drawerEnabled = false;
            // A root view at depth 0 or 1 gets the drawer indicator. Example: depth 1 with a root
            // fragment shows the indicator, while depth 2 shows the up arrow.
            if ((stackCount == 0 || stackCount == 1) && isRootView) {
                drawerEnabled = true;
            }
            // At depth 0 a non-root fragment gets the indicator only if it is the splash; the
            // drawer itself stays locked until content is shown.
            if (stackCount == 0 && !isRootView) {
                drawerEnabled = fragment instanceof SplashFragment;
            }
            // The up arrow is shown exactly when the indicator is off, and the navigation click
            // listener then runs onBackPressed.
            drawerToggle.setDrawerIndicatorEnabled(drawerEnabled);
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(!drawerEnabled);
            }
            drawerToggle.syncState();
        }
    }

    /**
     * Icon packs open in their own list fragment, pushed under "icon".
     */
    @Override
    public final void onIconPackSelected(final File file) {
        // open file in list within activity
        final Bundle args = new Bundle();
        args.putString("file_info", App.getGson().toJson(file, File.class));
        fragmentManager
                .beginTransaction()
                .replace(R.id.container, IconFragment.newInstance(args))
                .addToBackStack("icon")
                .commit();
    }

    /**
     * Sticker packs open in their own list fragment, pushed under "sticker".
     */
    @Override
    public final void onStickerPackSelected(final File file) {
        // prepare args
        final Bundle args = new Bundle();
        args.putString("file_info", App.getGson().toJson(file, File.class));

        // open file in list within activity
        fragmentManager
                .beginTransaction()
                .replace(R.id.container, StickerFragment.newInstance(args))
                .addToBackStack("sticker")
                .commit();
    }

    /**
     * Shows the send dialog with no tag; every value is passed through as given.
     */
    @Override
    public final void onSendRequested(final String path, final int type, final String thumb, final String fileId, final String familyId) {
        // prepare dialog args
        final Bundle args = new Bundle();
        args.putString("path", path);
        args.putInt("file_type", type);
        args.putString("thumb", thumb);
        args.putString("file_id", fileId);
        args.putString("family_id", familyId);
        SendDialog.newInstance(args).show(getSupportFragmentManager(), null);
    }

    /**
     * The parent filter is included only when given; the pager is pushed under "gallery".
     */
    @Override
    public final void onFilterSelected(final String familyId, final Filter filter, final String type, final Filter parentFilter) {
        // prepare args
        final Bundle args = new Bundle();
        args.putString("family_id", familyId);
        args.putString("filter_type", type);
        args.putString("filter_info", App.getGson().toJson(filter, Filter.class));
        if (parentFilter != null) {
            args.putString("parent_filter_info", App.getGson().toJson(parentFilter, Filter.class));
        }
        args.putBoolean("has_pager", true);

        fragmentManager.beginTransaction().replace(R.id.container, GalleryPagerFragment.newInstance(args)).addToBackStack("gallery").commit();
    }

    /**
     * Opens the family pager sorted by sortType, with no filter.
     */
    @Override
    public final void onSortedFamilySelected(final String familyId, final int sortType) {
        final Bundle args = new Bundle();
        args.putString("family_id", familyId);
        args.putInt("sort_type", sortType);
        args.putBoolean("has_pager", true);
        fragmentManager
                .beginTransaction()
                .replace(R.id.container, GalleryPagerFragment.newInstance(args))
                .addToBackStack("gallery")
                .commit();
    }

    /**
     * Converts the gallery folder into a Folder, turning the numeric id into a string, so the
     * pager reads it the same way as folder landing content.
     */
    @Override
    public final void onFolderSelected(final GalleryFolder galleryFolder) {
        // create temp folder object and show gallery pager for folder
        final Bundle args = new Bundle();
        args.putString("family_id", galleryFolder.family);
        args.putString("filter_type", "folders");
        final Folder folder = new Folder();
        folder.id = String.valueOf(galleryFolder.id);
        folder.name = galleryFolder.name;
        folder.links = galleryFolder.links;
        args.putString("filter_info", App.getGson().toJson(folder, Folder.class));
        args.putBoolean("has_pager", true);
        fragmentManager
                .beginTransaction()
                .replace(R.id.container, GalleryPagerFragment.newInstance(args))
                .addToBackStack("gallery")
                .commit();
    }

    @Override
    public final void onTopicSelected(final TagResult tagResult, final String familyId, final String sectionId) {
        showTopic(tagResult, familyId, sectionId, true);
    }

    /**
     * sort_type is set for every suggestion; the gallery kind decides what else the pager
     * receives.
     */
    @Override
    public final void onSuggestionSelected(final GallerySuggestion suggestion) {
        // prepare args for gallery pager
        final Bundle pagerArgs = new Bundle();
        pagerArgs.putBoolean("has_pager", true);
        pagerArgs.putString("family_id", suggestion.family);
        pagerArgs.putInt("sort_type", suggestion.sorting);

        // A gallery value other than these three adds nothing, leaving only the family, sort and
        // pager flag.
        switch (suggestion.gallery) {
            case "folder":
                // create temp folder object and show gallery pager for folder
                final Folder folder = new Folder();
                folder.id = String.valueOf(suggestion.id);
                folder.name = suggestion.name;
                folder.links = suggestion.links;
                pagerArgs.putString("filter_info", App.getGson().toJson(folder, Folder.class));
                pagerArgs.putString("filter_type", "folders");
                break;

            case "category":
                // create temp category object and show gallery pager for category
                final Category category = new Category();
                category.id = String.valueOf(suggestion.id);
                category.name = suggestion.name;
                category.links = suggestion.links;
                pagerArgs.putString("filter_info", App.getGson().toJson(category, Category.class));
                pagerArgs.putString("filter_type", "categories");
                pagerArgs.putString("filter_name", suggestion.name);
                break;

            // Family suggestions pass only links, like the landing category with id 0.
            case "family":
                pagerArgs.putString("links_info", App.getGson().toJson(suggestion.links, CategoryLinks.class));
                break;
        }

        // show gallery fragment for suggestion
        fragmentManager
                .beginTransaction()
                .replace(R.id.container, GalleryPagerFragment.newInstance(pagerArgs))
                .addToBackStack("gallery")
                .commit();
    }

    @Override
    public final void onCollectionSelected(final Collection collection) {
        showCollection(collection, true);
    }

    @Override
    public final void onMangaFolderSelected(final MangaFolder folder) {
        showMangaFolder(folder);
    }

    @Override
    public final void onGalleryCollectionSelected(final GalleryCollection collection) {
        showCollection(collection, true);
    }

    /**
     * Opens a plain GalleryFragment rather than a pager, carrying the topic name as filter_name.
     */
    @Override
    public final void onTopicOpened(final Topic topic, final String folderId, final String sectionId) {
        // prepare args
        final Bundle args = new Bundle();
        args.putString("family_id", topic.family);
        args.putString("filter_name", topic.name);
        args.putString("section_id", sectionId);
        final TagResult tagResult = new TagResult();
        // The folder id is passed as the topic tag.
        tagResult.tag = folderId;
        tagResult.link = topic.link;
        args.putString("topic_info", App.getGson().toJson(tagResult, TagResult.class));
        fragmentManager
                .beginTransaction()
                .replace(R.id.container, GalleryFragment.newInstance(args))
                .addToBackStack("gallery")
                .commit();
    }

    /**
     * When the ad call returns false, the video opens at once; otherwise it opens after the ad is
     * dismissed.
     */
    @Override
    public final void onVideoSelected(final GalleryFile galleryFile) {
        if (!Ad.showAdWithListener(new Ad.InterstitialListener() {
            @Override
            public void onDismissed() {
                openVideo(galleryFile);
            }
        })) {
            openVideo(galleryFile);
        }
    }

    /**
     * Previews open in PreviewActivity starting at the given index.
     */
    @Override
    public final void onPreviewSelected(final GalleryFile galleryFile, final int index) {
        final Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("position", index);
        intent.putExtra("file_info", App.getGson().toJson(galleryFile, GalleryFile.class));
        startActivity(intent);
    }

    /**
     * Audiobooks open in their own fragment, pushed under "audiobook".
     */
    @Override
    public final void onAudiobookSelected(final File file) {
        final Bundle args = new Bundle();
        args.putString("file_info", App.getGson().toJson(file, File.class));
        fragmentManager.beginTransaction().replace(R.id.container, AudiobookFragment.newInstance(args)).addToBackStack("audiobook").commit();
    }

    /**
     * Both category callbacks open the same pager with a back stack entry.
     */
    @Override
    public final void onCategoryOpened(final String familyId, final Category category) {
        showCategory(familyId, category, true);
    }

    @Override
    public final void onCategorySelected(final String familyId, final Category category) {
        showCategory(familyId, category, true);
    }

    /**
     * Unlike the "downloads" drawer target, this keeps the back stack and passes the family id.
     */
    @Override
    public final void onDownloadsRequested(final String familyId) {
        // prepare args and open download fragment within activity
        final Bundle args = new Bundle();
        args.putString("family_id", familyId);

        fragmentManager
                .beginTransaction()
                .replace(R.id.container, DownloadFragment.newInstance(args))
                .addToBackStack("download")
                .commit();
    }

    /**
     * Both file callbacks go through openFile without skipping the premium check.
     */
    @Override
    public final void onFileSelected(final File file) {
        openFile(file, null, false);
    }

    @Override
    public final void onAppziloSelected(final File file) {
        openFile(file, null, false);
    }

    @Override
    public final void onMangaFolderOpened(final MangaFolder mangaFolder) {
        showMangaFolder(mangaFolder);
    }

    @Override
    public final void onDrawerCloseRequested() {
        drawerLayout.closeDrawers();
    }

    /**
     * Chapters open in MangaActivity with the manga id, name and chapter JSON.
     */
    @Override
    public final void onChapterSelected(final GalleryFile galleryFile, final MangaChapter chapter) {
        final Intent intent = new Intent(this, MangaActivity.class);
        intent.putExtra("manga_id", galleryFile.manga_id);
        intent.putExtra("manga_name", galleryFile.name);
        intent.putExtra("chapter_info", App.getGson().toJson(chapter, MangaChapter.class));
        startActivity(intent);
    }

    /**
     * Finds the first SectionPagerFragment among the manager's fragments and either reloads it
     * now, when resumed, or flags a pending refresh; the loop stops at that first match either
     * way.
     */
    @Override
    public final void refreshSectionPager() {
        final List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (final Fragment fragment : fragments) {
                if (fragment instanceof SectionPagerFragment) {
                    final SectionPagerFragment pagerFragment = (SectionPagerFragment) fragment;
                    // runOnUiThread runs the reload immediately when called on the UI thread and
                    // posts it otherwise.
                    if (pagerFragment.resumed) {
                        // fragment can be refreshed right away
                        pagerFragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pagerFragment.reload();
                            }
                        });
                        break;
                    } else {
                        // queue refresh
                        pagerFragment.refreshPending = true;
                        break;
                    }
                }
            }
        }
    }
}
