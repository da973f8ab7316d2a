/*
 * Pages the network tab fragments in a ViewPager, showing only tabs whose hidden flag is false.
 * refreshTabs gives each FragmentInfo a fragment, reused from the fragment manager by tag or newly
 * created with its arguments, and rebuilds the visible list and its map to indices in tabs.
 * setPrimaryItem and instantiateItem then drive filtering. The newly shown fragment gets
 * applyFilter right away or, if its view is not built yet, a pending flag that instantiateItem
 * acts on. The fragment being left gets clearFilter.
 */
package app.core;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import ccc71.at.activities.network.at_network_tabs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * This implementation of FragmentPagerAdapter provides
 * access to our Fragments.
 */
public final class NetworkTabsAdapter extends FragmentPagerAdapter {
    // the list of items (fragments) to show in a tab
    public final ArrayList tabs = new ArrayList();
    /**
     * Parallel to visiblePositions: entry i is the FragmentInfo shown at page i, and
     * visiblePositions.get(i) is its index in tabs.
     */
    public final ArrayList visibleTabs = new ArrayList();
    // the current primary fragment
    public TabContent currentFragment = null;
    public int currentPosition = -1;
    public final ArrayList visiblePositions = new ArrayList();
    public final WeakReference<at_network_tabs> activityRef;

    public NetworkTabsAdapter(at_network_tabs activity, ArrayList tabs) {
        super(activity.getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activityRef = new WeakReference<>(activity);
        this.tabs.addAll(tabs);

        // Reinstate fragments if still valid
        refreshTabs();
    }

    /**
     * Needs the activity still held by activityRef. It must run again whenever a tab's hidden
     * flag changes, because getCount and getItem read only the visible lists.
     */
    public void refreshTabs() {
        // get activity
        FragmentActivity activity = (BaseActivity3) (activityRef.get());

        visibleTabs.clear();
        visiblePositions.clear();

        FragmentManager fm = activity.getSupportFragmentManager();

        int count = tabs.size();
        for (int i = 0; i < count; i++) {
            FragmentInfo fi = (FragmentInfo) tabs.get(i);
            if (fi.fragment == null) {
                fi.fragment = (TabContent) fm.findFragmentByTag(fi.tag);
                if (fi.fragment == null) {
                    FragmentFactory fragmentFactory = fm.getFragmentFactory();
                    fi.fragment = (TabContent) fragmentFactory.instantiate(activity.getClassLoader(), fi.fragmentClass.getName());
                    if (fi.args != null)
                        fi.fragment.setArguments(fi.args);
                }
            }
            if (!fi.hidden) {
                visiblePositions.add(i);
                visibleTabs.add(fi);
            }
        }
    }

    /**
     * Maps a page index to its index in tabs; for example, with tabs 0 and 2 visible, page 1 maps
     * to 2. Indices out of range are returned unchanged.
     */
    public int toRealPosition(int position) {
        if (position >= 0 && position < visiblePositions.size())
            position = (Integer) visiblePositions.get(position);
        return position;
    }

    @Override
    public int getCount() {
        return visibleTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        FragmentInfo fi = (FragmentInfo) visibleTabs.get(position);
        if (fi != null && fi.fragment != null)
            return fi.fragment;
        Log.e("3c.ui", "getItem() = No fragment!!!");
        return new TabContent();
    }

    /**
     * FragmentPagerAdapter names its fragments by this id, so using the index in tabs keeps a
     * tab's fragment the same when other tabs are hidden.
     */
    @Override
    public long getItemId(int position) {
        return toRealPosition(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // to display all fragments, thus refresh
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        FragmentInfo fi = (FragmentInfo) visibleTabs.get(position);
        if (fi != null && fi.title != null)
            return fi.title;
        return "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment it already had rather than the one in fi, so fi is
        // updated to the instance actually shown.
        Object object = super.instantiateItem(container, position);
        FragmentInfo fi = (FragmentInfo) visibleTabs.get(position);
        if (fi.fragment != object)
            fi.fragment = (TabContent) object;
        // Applies a filter deferred by setPrimaryItem once the current page's fragment has been
        // instantiated.
        if (currentPosition == position && fi.fragment.refreshPending) {
            fi.fragment.applyFilter();
        }
        return object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        TabContent fragment = (TabContent) object;
        if (currentFragment != fragment) {
            // A fragment nested in a parent fragment is refreshed only once that parent's view is
            // ready.
            TabContent newFragment = (TabContent) fragment.getParentFragment();

            // then refresh current fragment if not in card flip and can refresh (view ready)
            if (newFragment == null || newFragment.viewReady) {
                // When a root view exists, applyFilter runs only while viewReady is false. Without
                // a root view, refreshPending defers the filter to instantiateItem.
                if (fragment.rootView != null) {
                    if (!fragment.viewReady) {
                        fragment.applyFilter();
                    }
                } else {
                    fragment.refreshPending = true;
                }
            }

            // and existing fragment needs to refresh next time it's selected
            if (currentFragment != null && currentFragment.viewReady) {
                currentFragment.clearFilter();
            }

            // and save for next round
            currentFragment = fragment;
            currentPosition = position;
        }
    }
}
