/*
 * Pairs a GalleryFragment and a FilterFragment in a two-page ViewPager tied to the activity's tab
 * strip. onCreate derives both pages' arguments and the toolbar title from its own arguments once.
 * TabsAdapter hands those out to new pages, and onResume takes over the activity's toolbar and
 * tabs each time the pager shows.
 */
package mobile9.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile9.zeus.R;

import mobile9.activity.MainActivity;
import mobile9.backend.model.Filter;
import mobile9.core.App;
import mobile9.util.ResourcesUtil;

/**
 * A family's gallery in two tabs of the activity's tab strip: the files of the filter
 * ("filter_type" "categories" or "folders" with "filter_info") or of the sort ("sort_type",
 * "links_info"), and the categories or folders to choose another filter from. A category lists
 * its folders when it has them; otherwise the tab lists the filter's siblings, those of
 * "parent_filter_info" or of the family.
 */
public class GalleryPagerFragment extends Fragment {

    public static GalleryPagerFragment newInstance(Bundle args) {
        GalleryPagerFragment fragment = new GalleryPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ViewPager viewPager;
    private String title;
    /**
     * All of this fragment's arguments plus has_pager, so the files page leaves the toolbar to
     * this fragment.
     */
    private Bundle galleryArgs;
    /**
     * Built fresh with only the keys FilterFragment reads: family_id, filter_type, and links_info
     * or parent_filter_info.
     */
    private Bundle filterArgs;
    /**
     * A string resource id for the filter tab's label, chosen from the type the filter tab ends up
     * with.
     */
    private int filterTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String familyId = args.getString("family_id");
        String filterType = args.getString("filter_type");
        Filter filter = null;
        if (args.containsKey("filter_info")) {
            filter = App.getGson().fromJson(args.getString("filter_info"), Filter.class);
        }

        galleryArgs = new Bundle(args);
        galleryArgs.putBoolean("has_pager", true);

        filterArgs = new Bundle();
        filterArgs.putString("family_id", familyId);
        if (filter == null) {
            // the family's gallery: its categories, at links_info when given
            filterArgs.putString("filter_type", "categories");
            if (args.containsKey("links_info")) {
                filterArgs.putString("links_info", args.getString("links_info"));
            }
        } else if ("categories".equals(filterType) && filter.links != null
                && filter.links.folders != null && !filter.links.folders.isEmpty()) {
            // a category: its folders
            filterArgs.putString("filter_type", "folders");
            filterArgs.putString("parent_filter_info", args.getString("filter_info"));
        } else {
            // the filter's siblings
            filterArgs.putString("filter_type", filterType);
            if (args.containsKey("parent_filter_info")) {
                filterArgs.putString("parent_filter_info", args.getString("parent_filter_info"));
            }
        }
        filterTitle = "folders".equals(filterArgs.getString("filter_type"))
                ? R.string.gallery_tab_folders : R.string.gallery_tab_categories;

        // The title comes first from the filter's name, then from filter_name, then from the
        // family resource, and last from the bare family id.
        if (filter != null && filter.name != null) {
            title = filter.name;
        } else if (args.getString("filter_name") != null) {
            title = args.getString("filter_name");
        } else {
            // The title comes from the resource "family_<id>", for example "family_wallpapers".
            title = ResourcesUtil.getString("family_" + familyId);
            if (title.isEmpty() && familyId != null) {
                title = familyId;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_pager, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(new TabsAdapter(getChildFragmentManager()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        activity.toolbar.setVisibility(View.VISIBLE);
        activity.toolbar.setTitle(title);
        activity.appBarLayout.setVisibility(View.VISIBLE);
        activity.tabLayout.setVisibility(View.VISIBLE);
        // Rebinding on every resume points the shared tab strip back at this pager after a
        // standalone GalleryFragment hid it.
        activity.tabLayout.setupWithViewPager(viewPager);
    }

    class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 holds the files and page 1 the filters. FragmentPagerAdapter asks getItem
            // only for a page its child manager doesn't already hold, so the same argument Bundles
            // seed each new page.
            return position == 0 ? GalleryFragment.newInstance(galleryArgs) : FilterFragment.newInstance(filterArgs);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The files tab has a fixed label; the other tab uses filterTitle.
            return getString(position == 0 ? R.string.gallery_tab_files : filterTitle);
        }
    }
}
