/*
 * Builds a mixed list of file cards, headers, buttons and sideways rows from a collection, a topic
 * or a family's gallery, and sends taps to the host activity. onCreate picks the source, its
 * backend, its address and a load key from the arguments. load hands the mode and link to a
 * BackgroundWorker; doInBackground calls TopicBackend or GalleryBackend, and onPostExecute turns
 * the Result into adapter rows through addRows. The loading and hasMore flags gate the end-of-list
 * trigger so only one page request runs at a time. Work under any other key is passed through to
 * SearchableFragment.
 */
package mobile9.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mobile9.zeus.R;

import java.util.ArrayList;
import java.util.List;

import mobile9.activity.MainActivity;
import mobile9.adapter.GalleryAdapter;
import mobile9.adapter.GalleryAdapter$Listener;
import mobile9.adapter.model.ButtonItem;
import mobile9.adapter.model.ErrorItem;
import mobile9.adapter.model.FileCardItem;
import mobile9.adapter.model.HeaderItem;
import mobile9.adapter.model.OverflowMoreCard;
import mobile9.adapter.model.OverflowScrollItem;
import mobile9.backend.GalleryBackend;
import mobile9.backend.TopicBackend;
import mobile9.backend.model.CategoryLinks;
import mobile9.backend.model.Collection;
import mobile9.backend.model.File;
import mobile9.backend.model.Filter;
import mobile9.backend.model.GalleryCollection;
import mobile9.backend.model.GalleryFolder;
import mobile9.backend.model.GallerySuggestion;
import mobile9.backend.model.MangaFolder;
import mobile9.backend.model.TagResult;
import mobile9.backend.model.TopicResponse;
import mobile9.core.App;
import mobile9.core.BackgroundWorker;
import mobile9.core.Result;

/**
 * A list of file cards and buttons, from one of three sources: a collection ("collection_info"),
 * a topic's folder ("topic_info" with "family_id", "filter_name" and "section_id"), or a family's
 * gallery ("family_id" with "sort_type", and "filter_info" or "links_info" for the address of its
 * files). Galleries and collections load page by page as the list reaches its end. Inside a
 * GalleryPagerFragment ("has_pager") the pager owns the toolbar.
 */
public class GalleryFragment extends SearchableFragment implements GalleryAdapter$Listener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Implemented by the host; each row data type that onItemClick recognises maps to one method,
     * and the downloads menu entry maps to onDownloadsRequested.
     */
    public interface Listener {
        void onFileSelected(File file);

        void onFolderSelected(GalleryFolder galleryFolder);

        void onSuggestionSelected(GallerySuggestion suggestion);

        void onGalleryCollectionSelected(GalleryCollection collection);

        void onMangaFolderOpened(MangaFolder mangaFolder);

        void onDownloadsRequested(String familyId);
    }

    /**
     * Load modes, sent as "mode" in the params; MODE_FIRST also shows the refresh spinner. Topic
     * loads never read them.
     */
    private static final int MODE_FIRST = 1;
    private static final int MODE_CURRENT = 2;
    private static final int MODE_NEXT = 4;
    /**
     * Item id of the downloads menu entry, matched in onOptionsItemSelected.
     */
    private static final int MENU_DOWNLOADS = 1;

    public static GalleryFragment newInstance(Bundle args) {
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Listener listener;
    private BackgroundWorker worker;
    private GalleryBackend galleryBackend;
    /**
     * Non-null only for a topic source, and it is what doInBackground, onPostExecute and
     * onRetryClick check to tell topic loads from gallery ones.
     */
    private TopicBackend topicBackend;
    private TagResult topic;
    private GalleryAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private String familyId;
    /**
     * The files address to page through; null for the family's own.
     */
    private String link;
    private String title;
    private boolean hasPager;
    private String loadKey;
    /**
     * True from load until onPostExecute for loadKey; keeps the end-of-list trigger from stacking
     * requests.
     */
    private boolean loading;
    /**
     * Starts true so the first trip to the list's end may load; cleared by an empty page, a page
     * of manga series or any topic result.
     */
    private boolean hasMore = true;
    /**
     * Whether any load has succeeded; onRetryClick then retries the current mode instead of
     * starting over.
     */
    private boolean pageLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        hasPager = args.getBoolean("has_pager");

        if (args.containsKey("collection_info")) {
            Collection collection = App.getGson().fromJson(args.getString("collection_info"), Collection.class);
            familyId = collection.family;
            title = collection.name;
            link = collection.link;
            // Only a collection with a non-empty family narrows searchFamilyId; the backend then
            // gets "" in place of a null family.
            if (familyId != null && !familyId.isEmpty()) {
                searchFamilyId = familyId;
            }
            galleryBackend = new GalleryBackend(familyId != null ? familyId : "", 0);
        } else if (args.containsKey("topic_info")) {
            topic = App.getGson().fromJson(args.getString("topic_info"), TagResult.class);
            familyId = args.getString("family_id");
            title = args.getString("filter_name");
            link = topic.link;
            // A topic uses only TopicBackend, so galleryBackend stays null; link mirrors
            // topic.link only for the load key.
            topicBackend = new TopicBackend(familyId, args.getString("section_id"), 0);
        } else {
            familyId = args.getString("family_id");
            int sortType = args.getInt("sort_type");
            Filter filter = null;
            if (args.containsKey("filter_info")) {
                filter = App.getGson().fromJson(args.getString("filter_info"), Filter.class);
            }
            CategoryLinks links = null;
            // filter_info wins over links_info for the files address, and the filter's name wins
            // over filter_name for the title.
            if (filter != null) {
                links = filter.links;
                title = filter.name;
            } else if (args.containsKey("links_info")) {
                links = App.getGson().fromJson(args.getString("links_info"), CategoryLinks.class);
            }
            if (links != null) {
                link = links.files;
            }
            if (title == null) {
                title = args.getString("filter_name");
            }
            galleryBackend = new GalleryBackend(familyId, sortType);
        }

        // A topic keys on its tag and other sources on sort_type, which reads 0 when absent. For
        // example, family "wallpapers", sort 2 and no link give
        // "gallery_fragment.wallpapers.2.null".
        loadKey = String.format("gallery_fragment.%s.%s.%s", familyId,
                topic != null ? topic.tag : String.valueOf(args.getInt("sort_type")), link);
        adapter = new GalleryAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        SectionFragment.setupList((RecyclerView) view.findViewById(R.id.list), adapter, new Runnable() {
            @Override
            public void run() {
                // Asks for the next page only when no load is running and the last page was not
                // empty or final.
                if (!loading && hasMore) {
                    load(MODE_NEXT);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        worker = new BackgroundWorker(getActivity());
        // A load dropped while the fragment was away is started again.
        loading = false;
        // The adapter outlives the view, so a recreated view keeps its rows and loads only when it
        // has none.
        if (adapter.items.isEmpty()) {
            load(MODE_FIRST);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Inside a pager, GalleryPagerFragment.onResume sets the toolbar and shows the tabs
        // instead.
        if (!hasPager) {
            MainActivity activity = (MainActivity) getActivity();
            activity.toolbar.setVisibility(View.VISIBLE);
            activity.toolbar.setTitle(title != null ? title : "");
            activity.tabLayout.setVisibility(View.GONE);
            activity.appBarLayout.setVisibility(View.VISIBLE);
        }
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Without a family, as with a collection that has none, there is no downloads entry.
        if (familyId != null && !familyId.isEmpty()) {
            menu.add(Menu.NONE, MENU_DOWNLOADS, Menu.NONE, R.string.gallery_downloads);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DOWNLOADS) {
            if (listener != null) {
                listener.onDownloadsRequested(familyId);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        load(MODE_FIRST);
    }

    private void load(int mode) {
        loading = true;
        // Only a full reload shows the pull-to-refresh spinner; next-page and current-page loads
        // show none.
        if (mode == MODE_FIRST) {
            refreshLayout.setRefreshing(true);
        }
        Bundle params = new Bundle();
        params.putInt("mode", mode);
        params.putString("link", link);
        worker.execute(loadKey, params, this);
    }

    @Override
    public Result doInBackground(String key, Bundle extras) {
        // Work that SearchableFragment starts runs under its own keys and goes back to its
        // implementation.
        if (!key.equals(loadKey)) {
            return super.doInBackground(key, extras);
        }
        if (topicBackend != null) {
            // A topic ignores extras and always sends its tag and link, so every topic load
            // fetches the whole folder again.
            Bundle params = new Bundle();
            params.putString("topic", topic.tag);
            params.putString("link", topic.link);
            return topicBackend.loadTopic(params);
        }
        return galleryBackend.load(extras);
    }

    @Override
    public void onPostExecute(String key, Result result) {
        if (!key.equals(loadKey)) {
            super.onPostExecute(key, result);
            return;
        }
        loading = false;
        refreshLayout.setRefreshing(false);
        // a retried load replaces its error row
        if (!adapter.items.isEmpty() && adapter.items.get(adapter.items.size() - 1) instanceof ErrorItem) {
            adapter.items.remove(adapter.items.size() - 1);
        }
        if (result.isSuccess()) {
            pageLoaded = true;
            if (topicBackend != null) {
                // a topic's folder comes whole
                adapter.items.clear();
                // With hasMore false, the end-of-list trigger never asks a topic for more.
                hasMore = false;
                TopicResponse response = (TopicResponse) result.data;
                if (response.topic.files != null) {
                    for (File file : response.topic.files) {
                        adapter.items.add(new FileCardItem(file));
                    }
                }
                if (response.collections != null) {
                    for (GalleryCollection collection : response.collections) {
                        addRows(collection);
                    }
                }
            } else {
                // Only a response the backend marks as page 1 clears the list, so a refresh
                // replaces the rows and later pages append to them.
                if (result.extras.getInt("page_num") == 1) {
                    adapter.items.clear();
                }
                Object[] items = (Object[]) result.data;
                // the manga series come whole on every page
                hasMore = items != null && items.length > 0 && !(items instanceof MangaFolder[]);
                if (items != null) {
                    for (Object item : items) {
                        addRows(item);
                    }
                }
            }
            // A successful load that leaves no rows shows one header with the empty text and no
            // data behind it.
            if (adapter.items.isEmpty()) {
                adapter.items.add(new HeaderItem(getString(R.string.content_empty), null));
            }
        } else {
            // A failure appends an error row below the rows already loaded; the next result for
            // loadKey removes it first.
            adapter.items.add(new ErrorItem(result.error));
        }
        // The whole list is rebound after every result for loadKey.
        adapter.notifyDataSetChanged();
    }

    /**
     * Files become cards; a folder with files a header with "more" over its cards; a collection
     * with files a sideways row closed by a "more" card; folders, collections and suggestions
     * without files, and manga series, become buttons.
     */
    private void addRows(Object item) {
        // An item of any type not tested below adds no row.
        if (item instanceof File) {
            adapter.items.add(new FileCardItem((File) item));
        } else if (item instanceof GalleryFolder) {
            GalleryFolder folder = (GalleryFolder) item;
            if (folder.files != null && folder.files.length > 0) {
                // The header carries the folder as its data and prefers the folder's title to its
                // name.
                adapter.items.add(new HeaderItem(folder.title != null ? folder.title : folder.name, folder));
                for (File file : folder.files) {
                    adapter.items.add(new FileCardItem(file));
                }
            } else {
                adapter.items.add(new ButtonItem(folder.name, folder));
            }
        } else if (item instanceof GalleryCollection) {
            GalleryCollection collection = (GalleryCollection) item;
            if (collection.files != null && collection.files.length > 0) {
                // This header carries no data; the collection travels on the closing "more" card
                // instead.
                adapter.items.add(new HeaderItem(collection.name, null));
                List<Object> cards = new ArrayList<Object>();
                for (File file : collection.files) {
                    cards.add(new FileCardItem(file));
                }
                cards.add(new OverflowMoreCard(collection));
                adapter.items.add(new OverflowScrollItem(cards));
            } else {
                adapter.items.add(new ButtonItem(collection.name, collection));
            }
        } else if (item instanceof GallerySuggestion) {
            GallerySuggestion suggestion = (GallerySuggestion) item;
            // A suggestion's name wins over its title.
            adapter.items.add(new ButtonItem(suggestion.name != null ? suggestion.name : suggestion.title, suggestion));
        } else if (item instanceof MangaFolder) {
            MangaFolder folder = (MangaFolder) item;
            adapter.items.add(new ButtonItem(folder.name, folder));
        }
    }

    @Override
    public void onFileClick(File file) {
        if (listener != null) {
            listener.onFileSelected(file);
        }
    }

    @Override
    public void onItemClick(Object data) {
        // Without a host listener taps are dropped, and data of any type not listed here is
        // ignored.
        if (listener == null) {
            return;
        }
        if (data instanceof GalleryFolder) {
            listener.onFolderSelected((GalleryFolder) data);
        } else if (data instanceof GalleryCollection) {
            listener.onGalleryCollectionSelected((GalleryCollection) data);
        } else if (data instanceof GallerySuggestion) {
            listener.onSuggestionSelected((GallerySuggestion) data);
        } else if (data instanceof MangaFolder) {
            listener.onMangaFolderOpened((MangaFolder) data);
        }
    }

    @Override
    public void onRetryClick() {
        // After any successful load, a gallery or collection retries its current page; a topic, or
        // a source that never loaded, starts again from the first.
        load(pageLoaded && topicBackend == null ? MODE_CURRENT : MODE_FIRST);
    }
}
