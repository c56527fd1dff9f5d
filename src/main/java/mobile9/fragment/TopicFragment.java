/*
 * Loads one topic on a background worker and lays it out in a six-column gallery. onCreate parses
 * the arguments and fixes the backend, the worker key and the adapter. onActivityCreated creates
 * the worker and loads once, unless a topic is already held. A swipe, the retry button and the
 * adapter's retry each call load again. onPostExecute rebuilds the adapter's items from scratch,
 * and taps on them go to the host's Listener when the host implements one.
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
import android.widget.TextView;

import com.mobile9.zeus.R;

import java.util.ArrayList;
import java.util.List;

import mobile9.activity.MainActivity;
import mobile9.adapter.GalleryAdapter;
import mobile9.adapter.GalleryAdapter$Listener;
import mobile9.adapter.layout.GallerySpanSizeLookup;
import mobile9.adapter.model.ButtonItem;
import mobile9.adapter.model.FileCardItem;
import mobile9.adapter.model.HeaderItem;
import mobile9.adapter.model.OverflowMoreCard;
import mobile9.adapter.model.OverflowScrollItem;
import mobile9.backend.TopicBackend;
import mobile9.backend.model.Category;
import mobile9.backend.model.File;
import mobile9.backend.model.Folder;
import mobile9.backend.model.GalleryCollection;
import mobile9.backend.model.TagResult;
import mobile9.backend.model.Topic;
import mobile9.backend.model.TopicResponse;
import mobile9.core.App;
import mobile9.core.BackgroundWorker;
import mobile9.core.BackgroundWorker$Callbacks;
import mobile9.core.Result;

/**
 * The overview of a topic ("topic_info", with "family_id" and "section_id"): the section's
 * overview when there is a section, otherwise the family's, from TopicBackend (cached for an
 * hour). It shows the topic's files, the folders and categories it spans and its collections;
 * when the server answers with a message instead, that message with a retry button.
 */
public class TopicFragment extends Fragment implements BackgroundWorker$Callbacks,
        GalleryAdapter$Listener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Picked up from the host in onAttach; while none is attached, taps are dropped.
     */
    public interface Listener {
        /**
         * folderId is the tapped folder's id; sectionId is the one this fragment was opened with,
         * and may be null.
         */
        void onTopicOpened(Topic topic, String folderId, String sectionId);

        void onCategoryOpened(String familyId, Category category);

        void onFileSelected(File file);

        void onGalleryCollectionSelected(GalleryCollection collection);
    }

    public static TopicFragment newInstance(Bundle args) {
        TopicFragment fragment = new TopicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Listener listener;
    private BackgroundWorker worker;
    private TopicBackend backend;
    private GalleryAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private View messageWrap;
    private TextView messageView;
    /**
     * Its tag names the topic in the request and in loadKey, and is the title until the server
     * sends a name.
     */
    private TagResult tagResult;
    private String familyId;
    private String sectionId;
    /**
     * Null until the first successful load; onActivityCreated skips loading while it is set.
     */
    private Topic topic;
    private String title;
    private String loadKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        tagResult = App.getGson().fromJson(args.getString("topic_info"), TagResult.class);
        familyId = args.getString("family_id");
        sectionId = args.getString("section_id");
        title = tagResult.tag;
        // type 1 asks for the section's overview, type 2 for the family's
        backend = new TopicBackend(familyId, sectionId, sectionId != null ? 1 : 2);
        // The worker's key, built from family, section and tag. For example, family a with no
        // section and tag cats gives topic_fragment.a.null.cats.
        loadKey = String.format("topic_fragment.%s.%s.%s", familyId, sectionId, tagResult.tag);
        // Created here rather than in onCreateView, so its items outlive a recreated view.
        adapter = new GalleryAdapter(this);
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
        // Six spans per row; GallerySpanSizeLookup is given the adapter to size each item against
        // them.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6);
        layoutManager.setSpanSizeLookup(new GallerySpanSizeLookup(adapter, null));
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The worker needs the activity, and load needs both the worker and the views, so the
        // first load can only start here.
        worker = new BackgroundWorker(getActivity());
        if (topic == null) {
            load();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar belongs to the activity, so the title and bar visibility are set again each
        // time this screen resumes.
        updateToolbar();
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

    private void updateToolbar() {
        // Null while detached, for example when a result arrives after onDetach; the host must be
        // a MainActivity for the cast.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.toolbar.setVisibility(View.VISIBLE);
            activity.toolbar.setTitle(title != null ? title : "");
            activity.tabLayout.setVisibility(View.GONE);
            activity.appBarLayout.setVisibility(View.VISIBLE);
        }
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

    /**
     * Shows the spinner and hides any earlier message, then runs doInBackground and onPostExecute
     * through the worker under loadKey.
     */
    private void load() {
        refreshLayout.setRefreshing(true);
        messageWrap.setVisibility(View.GONE);
        worker.execute(loadKey, null, this);
    }

    /**
     * Runs off the main thread; only the tag is sent, since family, section and type were fixed in
     * the backend in onCreate.
     */
    @Override
    public Result doInBackground(String key, Bundle extras) {
        Bundle params = new Bundle();
        params.putString("topic", tagResult.tag);
        return backend.loadTopic(params);
    }

    @Override
    public void onPostExecute(String key, Result result) {
        refreshLayout.setRefreshing(false);
        // On failure the list is emptied, so that stale content doesn't stay beside the message.
        if (!result.isSuccess()) {
            // the server's message, or the error's
            adapter.items.clear();
            adapter.notifyDataSetChanged();
            messageView.setText(result.getMessage());
            messageWrap.setVisibility(View.VISIBLE);
            return;
        }

        TopicResponse response = (TopicResponse) result.data;
        topic = response.topic;
        // A topic without a family takes the one from the arguments; onItemClick passes it on when
        // a category is opened.
        if (topic.family == null || topic.family.isEmpty()) {
            topic.family = familyId;
        }
        // A server-sent name replaces the tag as the title, and the toolbar is updated right away.
        if (topic.name != null && !topic.name.isEmpty()) {
            title = topic.name;
            updateToolbar();
        }

        // Sections go in this order: files, folders under a header, categories under a header,
        // then a header and a horizontal row for each collection.
        adapter.items.clear();
        if (topic.files != null) {
            for (File file : topic.files) {
                adapter.items.add(new FileCardItem(file));
            }
        }
        if (topic.folders != null && topic.folders.length > 0) {
            adapter.items.add(new HeaderItem(getString(R.string.topic_folders), null));
            for (Folder folder : topic.folders) {
                adapter.items.add(new ButtonItem(folder.name, folder));
            }
        }
        if (topic.categories != null && topic.categories.length > 0) {
            adapter.items.add(new HeaderItem(getString(R.string.topic_categories), null));
            for (Category category : topic.categories) {
                adapter.items.add(new ButtonItem(category.name, category));
            }
        }
        if (response.collections != null) {
            for (GalleryCollection collection : response.collections) {
                adapter.items.add(new HeaderItem(collection.name, null));
                List<Object> cards = new ArrayList<Object>();
                if (collection.files != null) {
                    for (File file : collection.files) {
                        cards.add(new FileCardItem(file));
                    }
                }
                // Every collection row ends in a more card, even one with no files, so each
                // collection adds two items.
                cards.add(new OverflowMoreCard(collection));
                adapter.items.add(new OverflowScrollItem(cards));
            }
        }
        // The empty message shows only when no section added anything.
        if (adapter.items.isEmpty()) {
            messageView.setText(R.string.content_empty);
            messageWrap.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFileClick(File file) {
        if (listener != null) {
            listener.onFileSelected(file);
        }
    }

    /**
     * Button items carry a Folder or a Category as their data, and the more card carries a
     * GalleryCollection; any other data is ignored.
     */
    @Override
    public void onItemClick(Object data) {
        if (listener == null) {
            return;
        }
        if (data instanceof Category) {
            // topic.family here is never blank, because onPostExecute filled it from the
            // arguments.
            listener.onCategoryOpened(topic.family, (Category) data);
        } else if (data instanceof Folder) {
            // the folder's files within the topic
            listener.onTopicOpened(topic, ((Folder) data).id, sectionId);
        } else if (data instanceof GalleryCollection) {
            listener.onGalleryCollectionSelected((GalleryCollection) data);
        }
    }

    @Override
    public void onRetryClick() {
        load();
    }
}
