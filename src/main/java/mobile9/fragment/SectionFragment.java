/*
 * Shows one section as a GalleryAdapter grid and pages it through a BackgroundWorker task keyed
 * per section. load sets loading and sends a mode to the section's SectionBackend. onPostExecute
 * clears loading and drops a trailing error row. It then appends rows for each Item, clearing
 * first when page_num is 1, or appends a new ErrorItem. Scrolling to the last row asks for the
 * next page while hasMore holds, and an empty page turns that off. Clicks on cards, headers and
 * buttons go to the host Listener, with folderFamilies supplying the family of group folders.
 */
package mobile9.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mobile9.zeus.R;

import mobile9.adapter.GalleryAdapter;
import mobile9.adapter.GalleryAdapter$Listener;
import mobile9.adapter.layout.GallerySpanSizeLookup;
import mobile9.adapter.model.ButtonItem;
import mobile9.adapter.model.ErrorItem;
import mobile9.adapter.model.FileCardItem;
import mobile9.adapter.model.HeaderItem;
import mobile9.adapter.model.OverflowMoreCard;
import mobile9.adapter.model.OverflowScrollItem;
import mobile9.backend.SectionBackend;
import mobile9.backend.model.Category;
import mobile9.backend.model.Collection;
import mobile9.backend.model.File;
import mobile9.backend.model.Filter;
import mobile9.backend.model.Folder;
import mobile9.backend.model.GalleryCollection;
import mobile9.backend.model.GalleryFolder;
import mobile9.backend.model.GalleryFolderGroup;
import mobile9.backend.model.Item;
import mobile9.backend.model.SectionResponse;
import mobile9.core.BackgroundWorker;
import mobile9.core.BackgroundWorker$Callbacks;
import mobile9.core.Result;

/**
 * One home section, "section_id", page by page from SectionBackend: mode 1 loads the first page
 * (and refreshes), mode 4 the next page once the list reaches its end, and any other mode the
 * current page again (retry). Folders show a header with "more" and their cards, collections a
 * sideways row closed by a "more" card, folder groups a button per folder.
 */
public class SectionFragment extends Fragment implements BackgroundWorker$Callbacks,
        GalleryAdapter$Listener, SwipeRefreshLayout.OnRefreshListener {

    public interface Listener {
        void onCollectionSelected(Collection collection);

        void onSortedFamilySelected(String familyId, int sortType);

        void onCategorySelected(String familyId, Category category);

        void onFilterSelected(String familyId, Filter filter, String type, Filter parentFilter);

        void onFileSelected(File file);
    }

    /**
     * Sent as "mode" in the params that SectionBackend.loadSection receives.
     */
    private static final int MODE_FIRST = 1;
    private static final int MODE_CURRENT = 2;
    private static final int MODE_NEXT = 4;

    public static SectionFragment newInstance(String sectionId) {
        Bundle args = new Bundle();
        args.putString("section_id", sectionId);
        SectionFragment fragment = new SectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Listener listener;
    private BackgroundWorker worker;
    private SectionBackend backend;
    private GalleryAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private String loadKey;
    private boolean loading;
    /**
     * Starts true so the first scroll to the end can ask for more; each page then sets it from
     * whether it held any items.
     */
    private boolean hasMore = true;
    /**
     * Set by any successful page, so a retry reloads the current page instead of starting over.
     */
    private boolean pageLoaded;
    /**
     * The family of each folder shown from a folder group.
     */
    private Map<Folder, String> folderFamilies = new HashMap<Folder, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sectionId = getArguments().getString("section_id");
        // Including the section id gives each section page its own task key on the worker.
        loadKey = "section_fragment.load." + sectionId;
        adapter = new GalleryAdapter(this);
    }

    /**
     * Shows the adapter's rows in a grid of 6 spans and runs onEnd when the list reaches its last
     * row, unless that row is an error: the next page loads from there.
     */
    static void setupList(RecyclerView list, final GalleryAdapter adapter, final Runnable onEnd) {
        // A grid of 6 spans per row; GallerySpanSizeLookup decides how many spans each row takes.
        final GridLayoutManager layoutManager = new GridLayoutManager(list.getContext(), 6);
        layoutManager.setSpanSizeLookup(new GallerySpanSizeLookup(adapter, null));
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This runs on every scroll event while the last row is visible, so onEnd must
                // ignore calls while a load is running. A trailing error row stops it, so a failed
                // page waits for retry.
                if (!adapter.items.isEmpty()
                        && !(adapter.items.get(adapter.items.size() - 1) instanceof ErrorItem)
                        && layoutManager.findLastVisibleItemPosition() == adapter.items.size() - 1) {
                    onEnd.run();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_section, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        setupList((RecyclerView) view.findViewById(R.id.list), adapter, new Runnable() {
            @Override
            public void run() {
                // loading keeps repeated scroll events from starting overlapping loads, and
                // hasMore stops paging after an empty page.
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
        String backendKey = "section_backend." + getArguments().getString("section_id");
        // The backend is reused when the worker returns one kept under this key, and with it
        // whatever paging state it holds; a new one is made and kept only when none is returned.
        backend = (SectionBackend) worker.retrieve(backendKey);
        if (backend == null) {
            backend = new SectionBackend(getArguments().getString("section_id"));
            worker.retain(backendKey, backend);
        }
        // The adapter is made in onCreate, so rows it still holds are shown without loading again.
        if (adapter.items.isEmpty()) {
            load(MODE_FIRST);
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
    public void onRefresh() {
        load(MODE_FIRST);
    }

    private void load(int mode) {
        loading = true;
        if (mode == MODE_FIRST) {
            // Only first-page loads, which include onRefresh, show the pull-to-refresh spinner.
            refreshLayout.setRefreshing(true);
        }
        Bundle params = new Bundle();
        params.putInt("mode", mode);
        worker.execute(loadKey, params, this);
    }

    @Override
    public Result doInBackground(String key, Bundle extras) {
        return backend.loadSection(extras);
    }

    @Override
    public void onPostExecute(String key, Result result) {
        loading = false;
        // Cleared for every result, whatever the mode of the load.
        refreshLayout.setRefreshing(false);
        // a retried load replaces its error row
        if (!adapter.items.isEmpty() && adapter.items.get(adapter.items.size() - 1) instanceof ErrorItem) {
            adapter.items.remove(adapter.items.size() - 1);
        }
        if (result.isSuccess()) {
            // Example: a pull-to-refresh returns page_num 1, so the old rows and folder families
            // are removed before page 1's rows are added; later pages append.
            if (result.extras.getInt("page_num") == 1) {
                adapter.items.clear();
                folderFamilies.clear();
            }
            pageLoaded = true;
            Item[] items = ((SectionResponse) result.data).items;
            // An empty page ends paging; any non-empty page keeps it going.
            hasMore = items.length > 0;
            for (Item item : items) {
                addRows(item);
            }
        } else {
            // The error row goes last, which also halts scroll paging until onRetryClick.
            adapter.items.add(new ErrorItem(result.error));
        }
        adapter.notifyDataSetChanged();
    }

    private void addRows(Item item) {
        if (item instanceof GalleryFolder) {
            GalleryFolder folder = (GalleryFolder) item;
            // The folder header carries the folder as its data, which is what reaches the
            // GalleryFolder branch of onItemClick. Its title falls back to the name.
            adapter.items.add(new HeaderItem(folder.title != null ? folder.title : folder.name, folder));
            for (File file : folder.files) {
                adapter.items.add(new FileCardItem(file));
            }
        } else if (item instanceof GalleryCollection) {
            GalleryCollection collection = (GalleryCollection) item;
            // Null data matches no branch of onItemClick, so this header leads nowhere.
            adapter.items.add(new HeaderItem(collection.name, null));
            List<Object> cards = new ArrayList<Object>();
            for (File file : collection.files) {
                cards.add(new FileCardItem(file));
            }
            // The closing card carries the collection, which onItemClick sends to
            // onCollectionSelected.
            cards.add(new OverflowMoreCard(collection));
            adapter.items.add(new OverflowScrollItem(cards));
        } else if (item instanceof GalleryFolderGroup) {
            GalleryFolderGroup group = (GalleryFolderGroup) item;
            adapter.items.add(new HeaderItem(group.name, null));
            if (group.folders != null) {
                for (Folder folder : group.folders) {
                    // Recorded so that onItemClick can look up the family of the group the folder
                    // came from.
                    folderFamilies.put(folder, group.family);
                    adapter.items.add(new ButtonItem(folder.name, folder));
                }
            }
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
        if (listener == null) {
            return;
        }
        if (data instanceof Collection) {
            listener.onCollectionSelected((Collection) data);
        } else if (data instanceof GalleryFolder) {
            // "more" of a folder: its category when it has one, otherwise its family sorted
            GalleryFolder folder = (GalleryFolder) data;
            // Example: a folder with id 0 and sorting 2 opens its family sorted by 2; a non-zero
            // id opens that id as a category.
            if (folder.id != 0) {
                Category category = new Category();
                category.id = String.valueOf(folder.id);
                category.name = folder.name;
                category.links = folder.links;
                listener.onCategorySelected(folder.family, category);
            } else {
                listener.onSortedFamilySelected(folder.family, folder.sorting);
            }
        } else if (data instanceof Folder) {
            // A folder missing from the map passes a null family.
            listener.onFilterSelected(folderFamilies.get(data), (Folder) data, "folders", null);
        }
    }

    @Override
    public void onRetryClick() {
        // Before any page has loaded, a retry starts again from the first page.
        load(pageLoaded ? MODE_CURRENT : MODE_FIRST);
    }
}
