/*
 * Keeps the downloads list in step with two sources. A full load through BackgroundWorker
 * (doInBackground, then onPostExecute) rebuilds every row from Downloader's running downloads and
 * FileManager's downloaded files. In between, the Downloader$Listener callbacks patch single rows.
 * Row status 1 is running, 3 is downloaded, and -1 marks a download that failed. The downloads map
 * holds running progress, which onBindViewHolder copies into each running row. onResume sets the
 * Downloader and AudioPlayer listeners and reloads; onPause clears them. Taps, the menu and
 * reloads all share selectionMode, selectedIds and activeRingtone.
 */
package mobile9.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mobile9.zeus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobile9.activity.MainActivity;
import mobile9.adapter.model.DownloadItem;
import mobile9.adapter.model.DownloadItem$ViewHolder;
import mobile9.adapter.model.RingtonesItem;
import mobile9.backend.model.File;
import mobile9.backend.model.GalleryFile;
import mobile9.common.AudioPlayer;
import mobile9.common.Downloader;
import mobile9.common.Downloader$Listener;
import mobile9.common.FileHandler;
import mobile9.common.FileManager;
import mobile9.core.BackgroundWorker;
import mobile9.core.BackgroundWorker$Callbacks;
import mobile9.core.Result;
import mobile9.service.DownloadService$DownloadInfo;

/**
 * The downloads list: running downloads first with their progress, then the downloaded files,
 * newest first; only those of "family_id" when it is given. A tap acts by family: messages and
 * quotes are offered for sending, stickers, audiobooks and icons open their screens, other files
 * open in another app; ringtones play from their row. The delete action turns on selection mode,
 * and pressed again removes the checked files.
 */
public class DownloadFragment extends RootFragment implements RootFragment.Listener,
        Downloader$Listener, AudioPlayer.Listener, BackgroundWorker$Callbacks {

    public interface Listener {
        void onSendRequested(String path, int type, String thumb, String fileId, String familyId);

        void onIconPackSelected(File file);

        void onStickerPackSelected(File file);

        void onAudiobookSelected(File file);
    }

    /**
     * Key under which the worker runs the full load; doInBackground and onPostExecute receive it
     * but do not check it.
     */
    private static final String LOAD_KEY = "download_fragment.load";
    private static final int MENU_DELETE = 1;

    public static DownloadFragment newInstance() {
        return new DownloadFragment();
    }

    public static DownloadFragment newInstance(Bundle args) {
        DownloadFragment fragment = new DownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set only when the host implements Listener; every call through it checks for null first.
     */
    private Listener listener;
    private BackgroundWorker worker;
    private FileHandler handler;
    private DownloadAdapter adapter;
    private TextView emptyView;
    /**
     * Null shows every family; otherwise it holds the family_id argument read in onCreate.
     */
    private String familyId;
    private boolean selectionMode;
    /**
     * Ids of the rows checked in selection mode; emptied whenever the mode turns on or off.
     */
    private final Set<String> selectedIds = new HashSet<String>();
    /**
     * Progress of the running downloads by file id.
     */
    private Map<String, DownloadService$DownloadInfo> downloads = new HashMap<String, DownloadService$DownloadInfo>();
    /**
     * The ringtone row last played, kept so a tap on another row can stop it; null after every
     * reload and pause.
     */
    private RingtonesItem activeRingtone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // newInstance() without a bundle leaves the arguments null, so familyId stays null and all
        // files show.
        if (getArguments() != null) {
            familyId = getArguments().getString("family_id");
        }
        // Made once per fragment, so it survives view recreation and onCreateView attaches the
        // same adapter again.
        adapter = new DownloadAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        emptyView = (TextView) view.findViewById(R.id.empty);
        emptyView.setText(R.string.downloads_empty);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The worker and file handler take the activity. load in onResume uses the worker, and
        // onResume always comes after this.
        worker = new BackgroundWorker(getActivity());
        handler = new FileHandler(getActivity(), 2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast throws unless the host is a MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        activity.toolbar.setVisibility(View.VISIBLE);
        activity.toolbar.setTitle(R.string.downloads_title);
        activity.tabLayout.setVisibility(View.GONE);
        activity.appBarLayout.setVisibility(View.VISIBLE);

        Downloader.setListener(this);
        AudioPlayer.setListener(this);
        // Reloads on every resume, since downloads may have started or ended while the listener
        // was off.
        load();
    }

    @Override
    public void onPause() {
        super.onPause();
        Downloader.setListener(null);
        // stops what plays
        AudioPlayer.setListener(null);
        // Cleared along with the listener, so a row from before the pause is not taken as playing
        // after resume.
        activeRingtone = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public boolean handleBackPressed() {
        // In selection mode, back leaves the mode and consumes the press; otherwise it returns
        // false so the caller handles back.
        if (selectionMode) {
            setSelectionMode(false);
            return true;
        }
        return false;
    }

    /**
     * A root view when nothing is behind it, as when the drawer opened it.
     */
    @Override
    public boolean isRootView() {
        // A fragment with no manager, as when it is not attached, is not counted as root.
        return getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() == 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.downloads_delete);
        // Shown as an action when the toolbar has room. onPrepareOptionsMenu hides it until a
        // downloaded row exists.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(MENU_DELETE);
        if (item != null) {
            // Running rows alone do not show delete, since only status 3 rows are ever deleted.
            // updateEmpty invalidates the menu after list changes, so this runs again.
            item.setVisible(hasDownloaded());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_DELETE) {
            return super.onOptionsItemSelected(item);
        }
        if (!selectionMode) {
            setSelectionMode(true);
        } else {
            // Only downloaded rows whose ids are checked are deleted; a running row is never
            // passed to FileManager.delete. With nothing checked, the second press just ends the
            // mode.
            for (DownloadItem row : adapter.items) {
                if (row.getStatus() == 3 && selectedIds.contains(row.getId())) {
                    FileManager.delete(row.getFile());
                }
            }
            setSelectionMode(false);
            // A reload rebuilds the rows from disk, so deleted files drop out of the list.
            load();
        }
        return true;
    }

    private boolean hasDownloaded() {
        for (DownloadItem row : adapter.items) {
            if (row.getStatus() == 3) {
                return true;
            }
        }
        return false;
    }

    private void setSelectionMode(boolean on) {
        selectionMode = on;
        // Both entering and leaving the mode clear the checked ids, so each selection starts
        // empty.
        selectedIds.clear();
        // Entering the mode stops a playing ringtone; leaving it does not.
        if (on && activeRingtone != null && activeRingtone.isActive()) {
            AudioPlayer.stop();
        }
        // A full refresh, so every row binds again with or without its checkbox.
        adapter.notifyDataSetChanged();
    }

    private void load() {
        // Starts a full rebuild of the rows through the worker, with this fragment as the
        // callbacks and no extras.
        worker.execute(LOAD_KEY, null, this);
    }

    @Override
    public Result doInBackground(String key, Bundle extras) {
        List<DownloadItem> rows = new ArrayList<DownloadItem>();
        Set<String> running = new HashSet<String>();
        // Running downloads come first as status 1 rows, in the map's iteration order. Their ids
        // are remembered so the same file is not listed twice.
        for (DownloadService$DownloadInfo info : Downloader.getDownloads().values()) {
            if (isShown(info.file)) {
                rows.add(new DownloadItem(info.file, 1));
                running.add(info.file.getFileId());
            }
        }
        List<GalleryFile> files = FileManager.getDownloadedFiles();
        // Reversing the returned order puts the newest first: files [a, b, c] become rows c, b, a
        // after the running ones.
        Collections.reverse(files);
        for (GalleryFile file : files) {
            // A file that is both on disk and still running appears once, as its running row.
            if (isShown(file) && !running.contains(file.getFileId())) {
                rows.add(new DownloadItem(file, 3));
            }
        }
        // A null error marks success; onPostExecute takes the rows from result.data.
        return new Result(null, rows);
    }

    @Override
    public void onPostExecute(String key, Result result) {
        // Progress is taken fresh from Downloader here, so running rows bind with its current
        // figures.
        downloads = Downloader.getDownloads();
        // Positions change on a reload, so a playing ringtone is stopped and the active row
        // forgotten rather than left pointing at another row.
        if (activeRingtone != null && activeRingtone.isActive()) {
            AudioPlayer.stop();
        }
        activeRingtone = null;
        adapter.items.clear();
        // The cast holds because doInBackground only ever puts a List<DownloadItem> in data.
        adapter.items.addAll((List<DownloadItem>) result.data);
        adapter.notifyDataSetChanged();
        // Also refreshes the menu, so delete reflects the new rows.
        updateEmpty();
    }

    private boolean isShown(GalleryFile file) {
        // With familyId null every file shows. Otherwise the family must match exactly, so
        // family_id stickers hides a file of family icons.
        return familyId == null || familyId.equals(file.getFamilyId());
    }

    private void updateEmpty() {
        // Each part is skipped when its view or activity is absent, so this can run before the
        // view exists or after detach.
        if (emptyView != null) {
            emptyView.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Linear search by file id. -1 means the file has no row: showRunning then adds one, and
     * onDownloadComplete ignores the call.
     */
    private int indexOf(String fileId) {
        for (int i = 0; i < adapter.items.size(); i++) {
            if (adapter.items.get(i).getId().equals(fileId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The row of a running download, added at the top when the list does not have it yet.
     */
    private void showRunning(GalleryFile file, int downloaded, int total) {
        // A file outside the shown family gets neither a row nor a progress entry.
        if (!isShown(file)) {
            return;
        }
        String fileId = file.getFileId();
        DownloadService$DownloadInfo info = downloads.get(fileId);
        // The first callback for a file creates its progress entry; later callbacks update the
        // same entry.
        if (info == null) {
            info = new DownloadService$DownloadInfo(file);
            downloads.put(fileId, info);
        }
        // Kept in the map rather than on the row, because onBindViewHolder copies these into the
        // item on each bind. A progress call with 300 and 1200 stores downloaded 300 and total
        // 1200 for that bind.
        info.downloaded = downloaded;
        info.total = total;

        int position = indexOf(fileId);
        if (position < 0) {
            // A file with no row gets a new running row at the top, matching doInBackground's
            // order of running rows first.
            adapter.items.add(0, new DownloadItem(file, 1));
            adapter.notifyItemInserted(0);
            updateEmpty();
        } else {
            // An existing row is set to status 1, which also turns a failed row back into a
            // running one, and is rebound to show the new figures.
            adapter.items.get(position).setStatus(1);
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onDownloadStatus(boolean downloaded, Map<String, DownloadService$DownloadInfo> downloads) {
        // Any status change triggers a full reload; the passed map is not used.
        load();
    }

    @Override
    public void onDownloadStart(GalleryFile file, boolean notifMode, int size) {
        // The size becomes the total, so the row starts at 0 of size.
        showRunning(file, 0, size);
    }

    @Override
    public void onDownloadProgress(GalleryFile file, int downloaded, int total) {
        showRunning(file, downloaded, total);
    }

    @Override
    public void onDownloadSaving(GalleryFile file) {
        // the bar turns indeterminate while the file is written
        showRunning(file, 0, 0);
    }

    @Override
    public void onDownloadComplete(GalleryFile file, boolean success, boolean canceled) {
        String fileId = file.getFileId();
        // The progress entry is removed in every case, since the download is no longer running.
        downloads.remove(fileId);
        if (success) {
            // Success reloads, so the row comes back as a downloaded file in its newest-first
            // place.
            load();
            return;
        }
        int position = indexOf(fileId);
        if (position < 0) {
            return;
        }
        // A canceled download loses its row. A failed one stays as status -1, so it remains
        // visible.
        if (canceled) {
            adapter.items.remove(position);
            adapter.notifyItemRemoved(position);
            updateEmpty();
        } else {
            adapter.items.get(position).setStatus(-1);
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onConnectivityChanged(boolean active) {
    }

    @Override
    public RingtonesItem getCurrentItem() {
        return activeRingtone;
    }

    /**
     * Acts on a downloaded file by its family.
     */
    private void openItem(DownloadItem item) {
        GalleryFile file = item.getFile();
        // The family id must not be null, as a switch on a null String throws
        // NullPointerException.
        switch (file.getFamilyId()) {
            case "messages":
            case "quotes":
                if (listener != null) {
                    // Passes the saved copy's absolute path and the type from getFileType,
                    // together with the thumb and ids.
                    listener.onSendRequested(FileManager.getLocalFile(file).getAbsolutePath(),
                            getFileType(file), file.thumb, file.getFileId(), file.getFamilyId());
                }
                break;
            case "stickers":
                if (listener != null) {
                    listener.onStickerPackSelected(file);
                }
                break;
            case "audiobooks":
                if (listener != null) {
                    listener.onAudiobookSelected(file);
                }
                break;
            case "icons":
                if (listener != null) {
                    listener.onIconPackSelected(file);
                }
                break;
            default:
                handler.open(item, null);
                break;
        }
    }

    /**
     * What a message is, as File.getFamilyCategoryId says: 1 a video, 2 a gif, 0 anything else.
     */
    private static int getFileType(File file) {
        // Only messages that are playable or have an extension are classified; quotes and other
        // messages give 0. A playable message in category video gives 1, gif gives 2, and any
        // other category gives 0.
        if (file.getFamilyId().equals("messages") && (file.playable || file.ext != null)) {
            String category = file.getFamilyCategoryId();
            return category.equals("video") ? 1 : category.equals("gif") ? 2 : 0;
        }
        return 0;
    }

    /**
     * Plays or pauses the ringtone of a row; another one playing stops first.
     */
    private void playRingtone(DownloadHolder holder) {
        int position = holder.getAdapterPosition();
        // A negative position means the row is being removed or is not laid out yet, so the tap is
        // dropped.
        if (position < 0) {
            return;
        }
        if (activeRingtone != null && activeRingtone.isActive() && activeRingtone.getPosition() != position) {
            AudioPlayer.stop();
        }
        // A new item is made only for a different row. Row 0 tapped twice keeps one item; row 0
        // then row 4 stops row 0's sound and builds a new item.
        if (activeRingtone == null || activeRingtone.getPosition() != position) {
            DownloadItem$ViewHolder views = holder.views;
            activeRingtone = new RingtonesItem(views.media, views.progressBar, views.duration, null, position);
        }
        activeRingtone.setActive(true);
        AudioPlayer.playFile(adapter.items.get(position).getFile());
    }

    /**
     * Wraps DownloadItem's own view holder, so rows bind through DownloadItem.bindViewHolder.
     */
    static class DownloadHolder extends RecyclerView.ViewHolder {
        final DownloadItem$ViewHolder views;

        DownloadHolder(View itemView) {
            super(itemView);
            views = new DownloadItem$ViewHolder(itemView);
        }
    }

    class DownloadAdapter extends RecyclerView.Adapter<DownloadHolder>
            implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Filled by onPostExecute and patched by the download callbacks; the click handlers index
         * into it by position.
         */
        final List<DownloadItem> items = new ArrayList<DownloadItem>();

        @Override
        public DownloadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(DownloadItem.LAYOUT_ID, parent, false);
            DownloadHolder holder = new DownloadHolder(view);
            // tapView and checkbox may be absent from the layout, so their listeners are attached
            // only when found; media is expected in every row.
            if (holder.views.tapView != null) {
                holder.views.tapView.setOnClickListener(this);
                holder.views.tapView.setOnLongClickListener(this);
            }
            if (holder.views.checkbox != null) {
                holder.views.checkbox.setOnClickListener(this);
            }
            // Media taps play the row's ringtone whatever the row's status or the selection mode.
            holder.views.media.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(DownloadHolder holder, int position) {
            DownloadItem item = items.get(position);
            if (item.getStatus() == 1) {
                // the progress known so far, applied by the bind
                DownloadService$DownloadInfo info = downloads.get(item.getId());
                // Reset to determinate before the bind, as a recycled holder may still carry
                // another row's indeterminate bar.
                holder.views.progressBar.setIndeterminate(false);
                item.setInitialProgress(info != null ? info.downloaded : 0);
                // With no progress entry, the row binds 0 of 0.
                item.setInitialMax(info != null ? info.total : 0);
            }
            item.bindViewHolder(holder.views, position, selectionMode);
            // Running rows are never checked. Other rows show whether their id is in selectedIds,
            // so a recycled holder does not keep a stale check.
            if (selectionMode && holder.views.checkbox != null && item.getStatus() != 1) {
                holder.views.checkbox.setChecked(selectedIds.contains(item.getId()));
            }
            holder.views.media.setTag(holder);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.media:
                    playRingtone((DownloadHolder) view.getTag());
                    break;
                case R.id.checkbox: {
                    // The checkbox tag is read as the row's Integer position, and its checked
                    // state after the click becomes the row's selection.
                    DownloadItem item = items.get((Integer) view.getTag());
                    select(item, ((CheckBox) view).isChecked());
                    break;
                }
                case R.id.tap: {
                    DownloadItem item = items.get((Integer) view.getTag());
                    // In selection mode a tap toggles any row that is not running. An unchecked
                    // row goes into selectedIds, and setSelected mirrors the new state on the
                    // item.
                    if (selectionMode) {
                        if (item.getStatus() != 1) {
                            select(item, !selectedIds.contains(item.getId()));
                            item.setSelected(selectedIds.contains(item.getId()));
                        }
                    } else if (item.getStatus() == 3) {
                        // Outside selection mode only downloaded rows open; taps on running and
                        // failed rows do nothing.
                        openItem(item);
                    }
                    break;
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            DownloadItem item = items.get((Integer) view.getTag());
            // Returning false leaves the press unconsumed, so the view's click still fires on
            // release and the usual tap handling applies.
            if (selectionMode || item.getStatus() == 1) {
                return false;
            }
            // A long press on a downloaded or failed row starts selection with that row already
            // checked. setSelectionMode clears the set first, so select must follow it.
            setSelectionMode(true);
            select(item, true);
            return true;
        }

        private void select(DownloadItem item, boolean selected) {
            // Adding an id already in the set changes nothing, and removing an absent id does
            // nothing.
            if (selected) {
                selectedIds.add(item.getId());
            } else {
                selectedIds.remove(item.getId());
            }
        }
    }
}
