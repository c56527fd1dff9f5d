/*
 * Builds a FragmentStatePagerAdapter over the section ids from LinksBackend and binds it to the
 * activity's tab strip on each resume. reload replaces the id list. Because getItemPosition always
 * answers POSITION_NONE, the pager then rebuilds every page as a new SectionFragment. The public
 * resumed and refreshPending flags let MainActivity put off that reload until the next onResume.
 * Back moves to the first tab, and is only passed on from there.
 */
package mobile9.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile9.zeus.R;

import java.util.ArrayList;
import java.util.List;

import mobile9.activity.MainActivity;
import mobile9.backend.LinksBackend;
import mobile9.common.Ad;

/**
 * The home screen: one tab per section of the links document in the activity's tab strip, over
 * a pager of SectionFragments. Back returns to the first tab before it leaves.
 */
public class SectionPagerFragment extends RootFragment implements RootFragment.Listener {

    public static SectionPagerFragment newInstance() {
        return new SectionPagerFragment();
    }

    /**
     * True while resumed; MainActivity reloads a resumed pager at once and otherwise sets
     * refreshPending, which the next onResume consumes.
     */
    public boolean resumed;
    public boolean refreshPending;
    private ViewPager viewPager;
    private SectionsAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_section_pager, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        pagerAdapter = new SectionsAdapter(getChildFragmentManager());
        // Ids are read when the view is made; later changes arrive only through reload.
        pagerAdapter.sectionIds.addAll(LinksBackend.getSections());
        viewPager.setAdapter(pagerAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        activity.toolbar.setVisibility(View.VISIBLE);
        activity.toolbar.setTitle(R.string.app_name);
        activity.appBarLayout.setVisibility(View.VISIBLE);
        activity.tabLayout.setVisibility(View.VISIBLE);
        // Done again on each resume because the toolbar and tab strip belong to the activity, and
        // other screens such as SplashFragment hide them.
        activity.tabLayout.setupWithViewPager(viewPager);
        Ad.showBanner(activity.bannerContainer);

        resumed = true;
        // Example: a links update while another screen is on top sets refreshPending; coming back
        // here clears it and reloads once.
        if (refreshPending) {
            refreshPending = false;
            reload();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Takes the sections of the current links document and loads every page anew.
     */
    public void reload() {
        // Cleared and refilled in place because the adapter's list field is final.
        pagerAdapter.sectionIds.clear();
        pagerAdapter.sectionIds.addAll(LinksBackend.getSections());
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean handleBackPressed() {
        // Example: on tab 3, back goes to tab 0 and is consumed; on tab 0 it returns false, so the
        // activity decides.
        if (viewPager != null && viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(0);
            return true;
        }
        return false;
    }

    @Override
    public boolean isRootView() {
        return true;
    }

    static class SectionsAdapter extends FragmentStatePagerAdapter {
        final List<String> sectionIds = new ArrayList<String>();

        SectionsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return SectionFragment.newInstance(sectionIds.get(position));
        }

        @Override
        public int getCount() {
            return sectionIds.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // pages are made anew on reload
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String id = sectionIds.get(position);
            // Falls back to the raw id when the section's name link is an empty string.
            String name = LinksBackend.getLink("sections." + id + ".name");
            return name.isEmpty() ? id : name;
        }
    }
}
