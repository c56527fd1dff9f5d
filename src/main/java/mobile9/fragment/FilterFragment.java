/*
 * Loads one list of filters through GalleryBackend into a swipe-to-refresh list and passes taps up
 * to the host. onCreate works out the list's address and a load key from the arguments.
 * onActivityCreated, a swipe or the retry button call load, which hands this fragment to a
 * BackgroundWorker as its callbacks. doInBackground asks the backend for the filters, and
 * onPostExecute fills the adapter or shows a message. The adapter is built in onCreate and
 * outlives the view, so a recreated view reuses filters already loaded.
 */
package mobile9.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile9.zeus.R;

import mobile9.adapter.FilterAdapter;
import mobile9.adapter.FilterAdapter$Listener;
import mobile9.backend.GalleryBackend;
import mobile9.backend.model.CategoryLinks;
import mobile9.backend.model.Filter;
import mobile9.core.App;
import mobile9.core.BackgroundWorker;
import mobile9.core.BackgroundWorker$Callbacks;
import mobile9.core.Result;

/**
 * The categories or folders ("filter_type") of a family's gallery ("family_id"): those of the
 * parent filter ("parent_filter_info") when there is one, otherwise those at "links_info" or the
 * family's own. A tap reports the filter with its type and parent.
 */
public class FilterFragment extends Fragment implements FilterAdapter$Listener,
        BackgroundWorker$Callbacks, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Implemented by the host activity and picked up by type in onAttach; parentFilter is null
     * when no parent_filter_info was given.
     */
    public interface Listener {
        void onFilterSelected(String familyId, Filter filter, String type, Filter parentFilter);
    }

    public static FilterFragment newInstance(Bundle args) {
        FilterFragment fragment = new FilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Listener listener;
    private FilterAdapter adapter;
    private BackgroundWorker worker;
    private GalleryBackend backend;
    private SwipeRefreshLayout refreshLayout;
    private View messageWrap;
    private TextView messageView;
    private String familyId;
    private String filterType;
    private Filter parentFilter;
    /**
     * The list's address, or null for the family's own list.
     */
    private String link;
    /**
     * Names this list's work to the worker; it is built from family, type and link, so lists with
     * different addresses never share a key.
     */
    private String loadKey;
    /**
     * Set only by a successful load; a failed one leaves it false, so the next onActivityCreated
     * tries again.
     */
    private boolean loaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        familyId = args.getString("family_id");
        filterType = args.getString("filter_type");

        CategoryLinks links = null;
        // A parent filter wins over links_info; with neither, link stays null and the backend is
        // asked for the family's own list.
        if (args.containsKey("parent_filter_info")) {
            parentFilter = App.getGson().fromJson(args.getString("parent_filter_info"), Filter.class);
            links = parentFilter.links;
        } else if (args.containsKey("links_info")) {
            links = App.getGson().fromJson(args.getString("links_info"), CategoryLinks.class);
        }
        if (links != null) {
            // Any type other than "folders", null included, takes the categories address.
            link = "folders".equals(filterType) ? links.folders : links.categories;
        }

        // With family "wallpapers", type "categories" and no links, String.format gives
        // "filter_fragment.wallpapers.categories.null".
        loadKey = String.format("filter_fragment.%s.%s.%s", familyId, filterType, link);
        backend = new GalleryBackend(familyId, 0);
        adapter = new FilterAdapter(this, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading_list, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        messageWrap = view.findViewById(R.id.message_wrap);
        messageView = (TextView) view.findViewById(R.id.message);
        view.findViewById(R.id.retry).setOnClickListener(this);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        worker = new BackgroundWorker(getActivity());
        // Runs again whenever the view is recreated; the adapter still holds earlier filters, so
        // only a list that never loaded is fetched.
        if (!loaded) {
            load();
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
        load();
    }

    @Override
    public void onClick(View view) {
        // the retry button
        load();
    }

    private void load() {
        // Needs the view from onCreateView and the worker from onActivityCreated; the spinner
        // shows and any old message hides while the request runs.
        refreshLayout.setRefreshing(true);
        messageWrap.setVisibility(View.GONE);
        Bundle params = new Bundle();
        params.putString("filter_type", filterType);
        params.putString("link", link);
        worker.execute(loadKey, params, this);
    }

    @Override
    public Result doInBackground(String key, Bundle extras) {
        // extras are the params built in load: the filter type and the link.
        return backend.loadFilters(extras);
    }

    @Override
    public void onPostExecute(String key, Result result) {
        refreshLayout.setRefreshing(false);
        if (result.isSuccess()) {
            loaded = true;
            Filter[] filters = (Filter[]) result.data;
            // A null array is passed on as an empty one and then shows the empty message, the same
            // as zero filters.
            adapter.setFilters(filters != null ? filters : new Filter[0]);
            if (filters == null || filters.length == 0) {
                messageView.setText(R.string.content_empty);
                messageWrap.setVisibility(View.VISIBLE);
            }
        } else {
            // On failure the adapter keeps whatever it held, and the backend's message shows with
            // the retry button.
            messageView.setText(result.getMessage());
            messageWrap.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // Taps are dropped while no host that implements Listener is attached.
        if (listener != null) {
            listener.onFilterSelected(familyId, filter, filterType, parentFilter);
        }
    }
}
