/*
 * Shows one gallery file as a RecyclerView list of typed rows and sends taps on them to a
 * FileAdapter$Listener. rebuildItems turns galleryFile, relatedFiles and expandedVolumes into the
 * items list. getItemViewType maps each item class to a view type, onCreateViewHolder inflates the
 * matching layout and keeps references to shared controls such as the download button, progress
 * bar, cancel, gif and media views, and onBindViewHolder lets each item model fill its holder.
 * configureActionButton, updateDownloadProgress and setDownloadEnabled later write to those kept
 * views, so they have no effect until the detail row's holder has been created. Audio playback
 * state is held in activeRingtone, exposed through getCurrentItem for AudioPlayer.Listener.
 */
package mobile9.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.mobile9.zeus.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobile9.adapter.holder.FileViewHolder;
import mobile9.adapter.model.FileCardItem;
import mobile9.adapter.model.FileCardItem$ViewHolder;
import mobile9.adapter.model.FileChapter;
import mobile9.adapter.model.FileChapterHeader;
import mobile9.adapter.model.FileDetail;
import mobile9.adapter.model.FileInfo;
import mobile9.adapter.model.FileLoading;
import mobile9.adapter.model.FilePreview;
import mobile9.adapter.model.FilePreviewFonts;
import mobile9.adapter.model.FilePreviewMulti;
import mobile9.adapter.model.FileRelated;
import mobile9.adapter.model.FileRingtones;
import mobile9.adapter.model.FileRingtones$ViewHolder;
import mobile9.adapter.model.FileVolume;
import mobile9.adapter.model.RingtonesItem;
import mobile9.adapter.model.Spacer;
import mobile9.backend.model.File;
import mobile9.backend.model.GalleryFile;
import mobile9.backend.model.MangaChapter;
import mobile9.backend.model.MangaVolume;
import mobile9.common.AudioPlayer;
import mobile9.util.ResourcesUtil;

public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, HorizontalPreviewAdapter$Listener, AudioPlayer.Listener {
    /**
     * When true, binding the ringtones row clears the flag and simulates a tap on mediaButton, so
     * playback starts once, on the first bind after the flag is set.
     */
    public boolean pendingAutoPlay;
    /**
     * Files held locally. rebuildItems lists them as cards ahead of galleryFile.related_files, and
     * they alone are enough to show the related section.
     */
    public File[] relatedFiles;
    /**
     * Row models in display order. An index into this list is the adapter position, and the click
     * handlers look rows up here by position.
     */
    public List<Object> items = new ArrayList();
    public FileAdapter$Listener listener;
    /**
     * Chooses between the loading layout and the full layout in rebuildItems. hasContent also
     * requires it.
     */
    public boolean loaded;
    /**
     * Indexes of volumes whose chapters are listed. Tapping a volume row toggles its index here
     * and rebuilds the list.
     */
    public Set<Integer> expandedVolumes = new HashSet();
    /**
     * Each of these view fields keeps the control from the most recently created holder that has
     * one. A later holder with the same child replaces the reference.
     */
    public View gifButton;
    public ProgressBar loadingIndicator;
    public ImageView mediaButton;
    /**
     * Set only while the "share_tooltip" preference is false. The share tap hides it and stores
     * true, so holders created later leave this field untouched.
     */
    public View shareTooltip;
    GifImageView gifView;
    public GalleryFile galleryFile;
    private Button downloadButton;
    private ProgressBar downloadProgress;
    private TextView downloadLabel;
    private View downloadContainer;
    private ImageButton cancelButton;
    /**
     * Loading row from the most recent rebuild done with loaded false. Because the constructor
     * rebuilds while loaded is still false, it is set before showError can run.
     */
    private FileLoading loadingItem;
    private Context context;
    private SharedPreferences preferences;
    /**
     * Item of the last media tap. It decides whether a new tap must stop the current playback.
     */
    private RingtonesItem activeRingtone;

    /**
     * loaded starts false, so the first rebuild produces the loading layout and sets loadingItem.
     */
    public FileAdapter(Context context, GalleryFile galleryFile, FileAdapter$Listener listener) {
        this.context = context;
        this.galleryFile = galleryFile;
        this.listener = listener;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        rebuildItems();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        if (viewType == 1) {
            layout = R.layout.cell_file_preview;
        } else if (viewType == 2) {
            layout = R.layout.cell_file_preview_multi;
        } else if (viewType == 3) {
            layout = R.layout.cell_file_preview_fonts;
        } else if (viewType == 4) {
            layout = R.layout.cell_file_ringtones;
        } else if (viewType == 5) {
            layout = R.layout.cell_file_info;
        } else if (viewType == 6) {
            layout = R.layout.cell_file_detail;
        } else if (viewType == 7) {
            layout = R.layout.cell_file_related;
        } else if (viewType == 8) {
            layout = R.layout.cell_file_chapter_header;
        } else if (viewType == 9) {
            layout = R.layout.cell_file_volume;
        } else if (viewType == 10) {
            layout = R.layout.cell_file_chapter;
        } else if (viewType == 11) {
            layout = R.layout.item_spacer;
        } else if (FileCardItem.isMatchingViewType(viewType)) {
            layout = FileCardItem.getLayout(viewType);
        } else if (viewType == 12) {
            layout = R.layout.cell_file_loading;
        } else {
            layout = 0;
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // One FileViewHolder class serves every view type. The null checks below wire only the
        // views that this layout provides.
        FileViewHolder holder = new FileViewHolder(inflater.inflate(layout, parent, false));
        if (holder.ringtonesHolder.mediaBtn != null) {
            // The adapter itself handles every click, telling views apart by id in onClick.
            mediaButton = holder.ringtonesHolder.mediaBtn;
            mediaButton.setOnClickListener(this);
        }

        if (holder.previewHolder.preview != null) {
            holder.previewHolder.preview.setOnClickListener(this);
        }

        if (holder.previewHolder.videoMediaBtn != null) {
            holder.previewHolder.videoMediaBtn.setOnClickListener(this);
        }

        if (holder.previewHolder.gif != null) {
            gifView = holder.previewHolder.gif;
        }

        if (holder.previewHolder.gifBtn != null) {
            gifButton = holder.previewHolder.gifBtn;
            gifButton.setOnClickListener(this);
        }

        if (holder.previewHolder.loadingIndicator != null) {
            loadingIndicator = holder.previewHolder.loadingIndicator;
        }

        if (holder.previewFontsHolder.preview != null) {
            holder.previewFontsHolder.preview.setOnClickListener(this);
        }

        if (holder.detailHolder.shareBtn != null) {
            holder.detailHolder.shareBtn.setOnClickListener(this);
        }

        if (holder.detailHolder.tooltip != null) {
            // The tooltip is kept only until the user has tapped share once, as recorded in
            // preferences.
            if (!preferences.getBoolean("share_tooltip", false)) {
                shareTooltip = holder.detailHolder.tooltip;
            }
        }

        if (holder.detailHolder.cancelBtn != null) {
            cancelButton = holder.detailHolder.cancelBtn;
            cancelButton.setOnClickListener(this);
        }

        if (holder.detailHolder.downloadBtn != null) {
            downloadButton = holder.detailHolder.downloadBtn;
            downloadButton.setOnClickListener(this);
        }

        if (holder.detailHolder.downloadProgressBar != null) {
            downloadProgress = holder.detailHolder.downloadProgressBar;
        }

        if (holder.detailHolder.downloadLabel != null) {
            downloadLabel = holder.detailHolder.downloadLabel;
        }

        if (holder.detailHolder.downloadView != null) {
            downloadContainer = holder.detailHolder.downloadView;
        }

        if (holder.cardItemHolder.tapView != null) {
            holder.cardItemHolder.tapView.setOnClickListener(this);
        }

        // Only the audio card type has its media view wired for playback. Its RingtonesItem tag is set
        // when the row binds.
        if (viewType == FileCardItem.TYPE_CARD_AUDIO) {
            if (holder.cardItemHolder.media != null) {
                holder.cardItemHolder.media.setOnClickListener(this);
            }
        }

        // Runs on every holder creation once both download views are known, so
        // onDownloadButtonsReady can fire more than once.
        if ((downloadButton != null) &&
                (downloadContainer != null) &&
                (listener != null)) {
            listener.onDownloadButtonsReady();
        }

        if (holder.loadingHolder.retryBtn != null) {
            holder.loadingHolder.retryBtn.setOnClickListener(this);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int pos) {
        // Each row's item model binds its own sub-holder; the type chosen by getItemViewType
        // guarantees the cast below matches.
        FileViewHolder viewHolder = (FileViewHolder) baseHolder;
        Object obj = getItem(pos);
        boolean expanded = false;
        int type = getItemViewType(pos);
        if (type == 1) {
            FilePreview item = (FilePreview) obj;
            item.bindViewHolder(viewHolder.previewHolder);
            return;
        }
        if (type == 2) {
            FilePreviewMulti item = (FilePreviewMulti) obj;
            item.bindViewHolder(viewHolder.previewMultiHolder, this);
            return;
        }
        if (type == 3) {
            FilePreviewFonts item = (FilePreviewFonts) obj;
            item.bindViewHolder(viewHolder.previewFontsHolder);
            return;
        }
        if (type == 4) {
            FileRingtones$ViewHolder ringtonesHolder = viewHolder.ringtonesHolder;
            FileRingtones ringtones = (FileRingtones) obj;
            ringtones.bindViewHolder(ringtonesHolder);

            // Built without a position, unlike the card version below. onClick reads it back from
            // the media button's tag.
            RingtonesItem ringtonesItem = new RingtonesItem(
                    ringtonesHolder.mediaBtn,
                    ringtonesHolder.progressBar,
                    ringtonesHolder.duration,
                    null);
            ringtonesHolder.mediaBtn.setTag(ringtonesItem);
            // onClick reads the RingtonesItem tag from mediaButton, the button taken from this
            // row's holder at creation and tagged just above, so the auto-play starts this row.
            if (pendingAutoPlay) {
                pendingAutoPlay = false;
                onClick(mediaButton);
            }
            return;
        }
        if (type == 5) {
            FileInfo item = (FileInfo) obj;
            item.bindViewHolder(viewHolder.infoHolder);
            return;
        }
        if (type == 6) {
            FileDetail item = (FileDetail) obj;
            item.bindViewHolder(viewHolder.detailHolder);
            return;
        }
        if (type == 9) {
            FileVolume item = (FileVolume) obj;
            // Expansion state lives in the adapter rather than the item, so it survives rebuilds
            // that create new FileVolume objects.
            if (expandedVolumes.contains(item.getIndex())) {
                expanded = true;
            }
            item.bindViewHolder(viewHolder.volumeHolder, pos, expanded);
            return;
        }
        if (type == 10) {
            FileChapter item = (FileChapter) obj;
            item.bindViewHolder(viewHolder.chapterHolder, pos);
            return;
        }
        if (FileCardItem.isMatchingViewType(type)) {
            FileCardItem$ViewHolder cardHolder = viewHolder.cardItemHolder;
            FileCardItem cardItem = (FileCardItem) obj;
            cardItem.bindViewHolder(cardHolder, pos, type);

            if (type == FileCardItem.TYPE_CARD_AUDIO) {
                // A recycled row may still hold the item that is playing
                RingtonesItem tag = (RingtonesItem) cardHolder.media.getTag();
                if (tag != null) {
                    if (tag.isActive()) {
                        AudioPlayer.stop();
                    }
                }

                // Records pos so that onClick can fetch the FileCardItem at items.get(pos) and
                // pass its file to the listener.
                RingtonesItem ringtonesItem = new RingtonesItem(
                        cardHolder.media,
                        cardHolder.progress,
                        cardHolder.duration,
                        cardHolder.folderView,
                        pos);

                cardHolder.media.setTag(ringtonesItem);

            }

            return;
        }
        // Type 7 (related header), 8 (chapter header) and 11 (spacer) rows get no binding here.
        if (type == 12) {
            FileLoading item = (FileLoading) obj;
            item.bindViewHolder(viewHolder.loadingHolder);
        }
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Writes the message onto the loading row and redraws every row. The retry tap calls this with
     * null before asking the listener to retry.
     */
    public void showError(String message) {
        loadingItem.setError(message);
        notifyDataSetChanged();
    }

    /**
     * Picks the button label and whether it gets the downloaded look. For example, a downloaded
     * "apps" file maps to category 2 and the install label, and a downloaded file of an unlisted
     * family maps to -1 and the "set" label. Returns early when either download view has not been
     * created yet.
     */
    public void configureActionButton(File file, boolean isDownloaded, final boolean showContainer) {
        final String label;
        final boolean downloaded;
        byte category = 1;
        if (this.downloadButton == null) {
            return;
        }
        if (this.downloadContainer == null) {
            return;
        }


        if (isDownloaded) {
            // Family ids map to categories, which the next switch maps to labels.
            // file.getFamilyId() must not be null here, since a string switch throws on null.
            switch (file.getFamilyId()) {
                default:
                    category = -1;
                    break;

                case "videos":
                    category = 0;
                    break;

                case "ebooks":
                    category = 9;
                    break;

                case "stickers":
                    category = 8;
                    break;

                case "quotes":
                    category = 7;
                    break;

                case "recipes":
                    category = 10;
                    break;

                case "messages":
                    category = 6;
                    break;

                case "themes":
                    category = 5;
                    break;

                case "live_wallpapers":
                    category = 4;
                    break;

                case "games":
                    category = 3;
                    break;

                case "apps":
                    category = 2;
                    break;

                case "audiobooks":
                    category = 1;
                    break;

                case "manga":
                    category = 11;
                    break;
            }
            // Groups of categories share one label: reading for 9 to 11, install for 2 to 5, play
            // for 0 and 1, send for 6 to 8, and set for everything else.
            switch (category) {
                default:
                    label = ResourcesUtil.getString(R.string.set);
                    downloaded = isDownloaded;
                    break;
                case 9:
                case 10:
                case 11:
                    label = ResourcesUtil.getString(R.string.read);
                    downloaded = isDownloaded;
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    label = ResourcesUtil.getString(R.string.file_handler_install);
                    downloaded = isDownloaded;
                    break;
                case 0:
                case 1:
                    label = ResourcesUtil.getString(R.string.file_handler_play);
                    downloaded = isDownloaded;
                    break;
                case 6:
                case 7:
                case 8:
                    label = ResourcesUtil.getString(R.string.send);
                    downloaded = isDownloaded;
                    break;
            }
        } else {
            // category is not used on this branch; the label comes from the file's kind instead.
            if (file.isManga()) {
                label = ResourcesUtil.getString(R.string.read);
                downloaded = isDownloaded;
            } else if (file.getFamilyId().equals("status")) {
                label = ResourcesUtil.getString(R.string.copy);
                downloaded = isDownloaded;
            } else if (file.isAppInstalled()) {
                label = ResourcesUtil.getString(R.string.file_handler_open);
                downloaded = true;
            } else {
                label = ResourcesUtil.getString(R.string.download);
                downloaded = isDownloaded;
            }
        }
        // Views may be changed only on the main thread. Off that thread, the update is posted to
        // the main looper and runs after this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setDownloadButtonState(label, downloaded, showContainer);
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {

            public void run() {
                setDownloadButtonState(label, downloaded, showContainer);
            }
        });

    }

    /**
     * Leaves the cancel button clickable.
     */
    public void updateDownloadProgress(String label, int progress, int max, boolean indeterminate) {
        updateDownloadProgress(label, progress, max, indeterminate, false);
    }

    /**
     * Each view is updated only if a holder has supplied it. cancelLocked true makes cancel
     * unclickable until a later call passes false.
     */
    public void updateDownloadProgress(String label, int progress, int max, boolean indeterminate, boolean cancelLocked) {
        if (downloadLabel != null) {
            downloadLabel.setText(label);
        }
        if (downloadProgress != null) {
            downloadProgress.setIndeterminate(indeterminate);
            downloadProgress.setMax(max);
            downloadProgress.setProgress(progress);
        }
        if (cancelButton != null) {
            cancelButton.setClickable(!cancelLocked);
        }
    }

    /**
     * Before loading, items still holds the loading, info, detail and spacer rows, so the list
     * being non-empty alone does not mean content.
     */
    public boolean hasContent() {
        return (loaded) && (!this.items.isEmpty());
    }

    public void setDownloadEnabled(boolean enabled) {
        if (downloadButton != null) {
            downloadButton.setEnabled(enabled);
        }
    }

    /**
     * Callers must ensure both download views are set, as configureActionButton checks.
     * showContainer swaps which is visible, the progress container or the button, and INVISIBLE
     * keeps the hidden one's space.
     */
    private void setDownloadButtonState(String label, boolean downloaded, boolean showContainer) {
        this.downloadButton.setText(label);
        if (downloaded) {
            this.downloadButton.setBackgroundResource(R.drawable.btn_downloaded_background);
        } else {
            this.downloadButton.setBackgroundResource(R.drawable.btn_background);
        }
        this.downloadContainer.setVisibility(showContainer ? View.VISIBLE : View.INVISIBLE);
        this.downloadButton.setVisibility(showContainer ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Rebuilds items from galleryFile, relatedFiles and expandedVolumes. Before loading the rows
     * are loading, info, detail and spacer. After loading they are one preview row, info, detail,
     * an optional chapter header with volumes and expanded chapters, an optional related header
     * with cards, and the spacer. Called on the main thread, where the RecyclerView reads items.
     */
    public void rebuildItems() {
        items.clear();
        File[] files;
        boolean hasLocalRelated = false;
        int numItems;
        int nPerRow;
        int numToExpand;
        int relatedIndex = 0;

        // A new loading row is made on every unloaded rebuild, and showError then writes to that
        // one.
        if (!loaded) {
            loadingItem = new FileLoading(galleryFile);
            items.add(loadingItem);
            items.add(new FileInfo(galleryFile));
            items.add(new FileDetail(galleryFile, false));
        } else {
            // Ringtones and notifications get the audio row; other families get a multi-page, font
            // or single preview row.
            switch (galleryFile.getFamilyId()) {

                case "ringtones":
                case "notifications":
                    items.add(new FileRingtones(this.galleryFile));
                    break;

                default:
                    if (this.galleryFile.isMultiplePreview()) {
                        items.add(new FilePreviewMulti(this.context, this.galleryFile));
                    } else {
                        if (galleryFile.getFamilyId().equals("fonts")) {
                            this.items.add(new FilePreviewFonts(this.galleryFile));
                        } else {
                            items.add(new FilePreview(this.galleryFile));
                        }
                    }

            }

            items.add(new FileInfo(this.galleryFile));
            items.add(new FileDetail(this.galleryFile));

            if (galleryFile.hasVolumes()) {
                items.add(new FileChapterHeader());

                MangaVolume[] volumes = galleryFile.volumes;
                // i and index advance together, so each volume's index equals its array position,
                // which is the key stored in expandedVolumes.
                int i = 0, index = 0;
                int len = volumes.length;
                while (index < len) {
                    items.add(new FileVolume(volumes[index], i));
                    // Chapters are listed only under expanded volumes
                    if (expandedVolumes.contains(i)) {
                        MangaChapter[] chapters = volumes[index].chapters;
                        int chapterCount = chapters.length;
                        for (int chapterIndex = 0; chapterIndex < chapterCount; chapterIndex++) {
                            items.add(new FileChapter(chapters[chapterIndex]));
                        }
                    }
                    index++;
                    i++;
                }


            }

            files = relatedFiles;
            // An empty local array counts the same as null.
            if (files == null || files.length <= 0) {
                hasLocalRelated = false;
            } else {
                hasLocalRelated = true;
            }
            if (galleryFile.hasRelatedFiles() || hasLocalRelated) {
                items.add(new FileRelated());
                numItems = 0;
                // Cards per grid row for this family, used to fill out the last row of local
                // cards.
                nPerRow = FileCardItem.getSectionItemPerRow(this.galleryFile.getFamilyId());
                if (hasLocalRelated) {
                    File[] localFiles = relatedFiles;
                    int len = localFiles.length;
                    numItems = 0;

                    for (int i = 0; i < len; i++) {
                        this.items.add(new FileCardItem(localFiles[i]));
                        numItems++;
                    }
                }

                if (galleryFile.hasRelatedFiles()) {
                    if (numItems > 0) {
                        // Local cards leave numItems % nPerRow on their last row. For example, 5
                        // local cards at 3 per row give 2, so the first 2 server cards get
                        // setExpandHeight(true).
                        numToExpand = numItems % nPerRow;
                        if (numToExpand == nPerRow) {
                            numToExpand = 0;
                        }
                    } else {
                        numToExpand = 0;
                    }
                    // hasRelatedFiles is relied on to mean related_files is non-null here.
                    files = galleryFile.related_files;
                    int len = files.length;
                    while (relatedIndex < len) {
                        FileCardItem card = new FileCardItem(files[relatedIndex]);
                        if (numToExpand > 0) {
                            card.setExpandHeight(true);
                            numToExpand--;
                        }
                        this.items.add(card);
                        relatedIndex++;
                    }
                }
            }

        }

        // The spacer is always the last row, in both layouts.
        items.add(new Spacer());
        // This runs on the main thread, so the list hears of the new items before it reads them.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        if ((obj instanceof FilePreview)) {
            return 1;
        }
        if ((obj instanceof FilePreviewMulti)) {
            return 2;
        }
        if ((obj instanceof FilePreviewFonts)) {
            return 3;
        }
        if ((obj instanceof FileRingtones)) {
            return 4;
        }
        if ((obj instanceof FileInfo)) {
            return 5;
        }
        if ((obj instanceof FileDetail)) {
            return 6;
        }
        if ((obj instanceof FileRelated)) {
            return 7;
        }
        if ((obj instanceof FileCardItem)) {
            return ((FileCardItem) obj).getSectionCardType();
        }
        if ((obj instanceof FileChapterHeader)) {
            return 8;
        }
        if ((obj instanceof FileVolume)) {
            return 9;
        }
        if ((obj instanceof FileChapter)) {
            return 10;
        }
        if ((obj instanceof Spacer)) {
            return 11;
        }
        if ((obj instanceof FileLoading)) {
            return 12;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onPreviewItemClick(int position) {
        if (listener != null) {
            listener.onPreviewPageSelected(position);
        }
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }

        switch (view.getId()) {

            case R.id.preview:
                if (galleryFile.isManga()) {
                    listener.onChapterClick(galleryFile.latest_chapter);
                    return;
                }
                listener.onPreviewPageSelected(0);
                return;

            case R.id.download:
                if (galleryFile.isManga()) {
                    listener.onChapterClick(galleryFile.latest_chapter);
                    return;
                }
                listener.onDownloadClick();
                return;

            case R.id.gif_btn:
                listener.onGifClick();
                return;

            case R.id.media:
            case R.id.ringtones_media:
                // Playback stops only when another item is active at a different position. A
                // second tap on the same position does not stop it here, and the listener handles
                // that case.
                RingtonesItem item = (RingtonesItem) view.getTag();
                if (item != null) {
                    if ((activeRingtone != null) && (activeRingtone.isActive())) {
                        if (activeRingtone.getPosition() != item.getPosition()) {
                            AudioPlayer.stop();
                        }
                    }
                    activeRingtone = item;
                    activeRingtone.setActive(true);
                    int position = item.getPosition();
                    // -1 passes null to the listener; any other position supplies the file of the
                    // FileCardItem at that index in items.
                    if (position == -1) {
                        listener.onMediaClick(null);
                    } else {
                        FileCardItem card = (FileCardItem) items.get(position);
                        listener.onMediaClick(card.getFile());
                    }
                }
                return;
            case R.id.video_media:
                listener.onVideoMediaClick();
                return;

            case R.id.cancel:
                listener.onCancelClick();
                return;

            case R.id.share:
                // Storing the flag means later-created detail holders no longer keep a tooltip
                // reference.
                if (shareTooltip != null) {
                    shareTooltip.setVisibility(View.GONE);
                    preferences.edit().putBoolean("share_tooltip", true).apply();
                }
                listener.onShareClick();
                return;

            case R.id.retry:
                showError(null);
                listener.onRetryClick();
                return;

            case R.id.tap:
                // The tap view's tag is read as an Integer position into items. Rows can be cards,
                // volumes or chapters, and a volume tap toggles its index and rebuilds the whole
                // list.
                Object obj = items.get((Integer) view.getTag());
                FileCardItem fileCardItem;
                int vol;
                if ((obj instanceof FileCardItem)) {
                    fileCardItem = (FileCardItem) obj;
                    listener.onFileClick(fileCardItem.getFile());
                } else if ((obj instanceof FileVolume)) {
                    vol = ((FileVolume) obj).getIndex();
                    if (expandedVolumes.contains(vol)) {
                        expandedVolumes.remove(vol);
                    } else {
                        expandedVolumes.add(vol);
                    }
                    rebuildItems();
                } else if ((obj instanceof FileChapter)) {
                    listener.onChapterClick(((FileChapter) obj).getChapter());
                }
                return;

        }

    }

    @Override
    public RingtonesItem getCurrentItem() {
        return activeRingtone;
    }
}
