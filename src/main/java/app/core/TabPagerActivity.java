/*
 * Base activity that hosts a pager of tab fragments and lets the user hide tabs by long-pressing
 * them. The master list tabs holds every FragmentInfo, hidden or not, and its hidden flags follow
 * the tags in hiddenTabs, which are loaded from settings. Pager and strip positions count only
 * visible tabs, so every lookup first maps them through the adapter's toRealPosition before
 * indexing tabs. setContentView finds the pager and strip through initTabStrip, and addTab fills
 * both the master list and the adapter. A long press records contextTabIndex, which the
 * context-menu handlers use to hide one tab or show them all.
 */
package app.core;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import ccc71.nm.R;

import java.util.ArrayList;

import lib3c.ui.widgets.lib3c_pager_tab_strip;
import lib3c.ui.widgets.lib3c_view_pager;

public abstract class TabPagerActivity extends NavBarActivity implements ViewPager.OnPageChangeListener, View.OnLongClickListener, OptionalMarker {
    public static final int FIRST_INDEX = 0;

    /**
     * Indexed by real position, so it includes hidden tabs; the adapter keeps its own tabs list
     * and visiblePositions, and addTab adds each entry to both.
     */
    public final ArrayList tabs = new ArrayList(); //contains FragmentInfo objects
    /**
     * Tags compared with equals against FragmentInfo.tag; addTab, updateHiddenFlags and
     * onCreateContextMenu read it without a null check, so it must be set before any of them run
     * (onCreate sets it).
     */
    public String[] hiddenTabs;
    public lib3c_view_pager pager = null;
    public lib3c_pager_tab_strip tabStrip = null;
    /**
     * -1 means no tab context menu is pending; onLongClick sets a real tab index,
     * onContextMenuClosed resets it, and onCreateContextMenu uses it to choose between the tab
     * menu and the parent's menu.
     */
    public int contextTabIndex = -1;

    /**
     * Requires pager to be set (it is dereferenced without a check) and hiddenTabs to be non-null;
     * without an adapter the tab only goes into the master list.
     */
    public final void addTab(String tag, String title, Class clazz, Bundle extras) {
        // This is where we add a new tab to the list of available tabs.
        FragmentInfo information = new FragmentInfo();
        information.tag = tag;
        information.fragmentClass = clazz;
        information.args = extras;
        information.title = title;
        this.tabs.add(information);

        // The hidden flag is computed after the entry is added, and the first matching tag is
        // enough.
        for (String hiddenTab : this.hiddenTabs) {
            if (hiddenTab.equals(tag)) {
                information.hidden = true;
                break;
            }
        }

        NetworkTabsAdapter adapter = (NetworkTabsAdapter) this.pager.getAdapter();
        if (adapter != null) {
            adapter.tabs.add(information);

            BaseActivity3 activity = (BaseActivity3) adapter.activityRef.get();

            FragmentManager fm = activity.getSupportFragmentManager();

            if (information.fragment == null) {
                FragmentTransaction ft = fm.beginTransaction();
                // The fragment is built by the fragment factory from the class name, and its
                // arguments are set before attach; commitAllowingStateLoss lets this commit even
                // after state has been saved.
                information.fragment = (TabContent) fm.getFragmentFactory().instantiate(activity.getClassLoader(), information.fragmentClass.getName());
                if (information.args != null)
                    information.fragment.setArguments(information.args);
                ft.attach(information.fragment);
                ft.commitAllowingStateLoss();
            }

            // Tells the pager that the adapter's list has grown, so the new tab shows up.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each flag is reset to false before matching, so tags dropped from hiddenTabs make their tabs
     * visible again; the cost is tabs times hidden tags.
     */
    public final void updateHiddenFlags() {
        final ArrayList tabs = this.tabs;
        if (tabs.isEmpty())
            return;
        int tabCount = tabs.size();
        int hiddenCount = this.hiddenTabs.length;
        for (int i = 0; i < tabCount; i ++) {
            FragmentInfo tab = (FragmentInfo)tabs.get(i);
            tab.hidden = false;
            for (int j = 0; j < hiddenCount; ++j) {
                if (this.hiddenTabs[j].equals(tab.tag)) {
                    tab.hidden = true;
                    break;
                }
            }
        }
    }

    public final void initTabStrip() {
        // n2 is 1 only when pager was still null before this call, so activateCurrentFragment runs
        // only on the call that first finds the pager; a later setContentView call gives n2 = 0
        // and skips it.
        int n2;
        if (this.pager == null) {
            n2 = 1;
        }
        else {
            n2 = 0;
        }
        this.pager = (lib3c_view_pager) super.findViewById(R.id.realtabcontent);

        // Tab style is stored as a string: "0" (the default) uses the top strip, 1 uses the bottom
        // strip and marks it as such, and 2 leaves tabStrip unchanged; a non-numeric value makes
        // parseInt throw.
        String cached = AppHelper.getPreferences().getCachedString(this.getApplicationContext().getString(R.string.PREFSKEY_TAB_STYLE), "0", false);
        int tabStyle = Integer.parseInt(cached);
        if (tabStyle != 2) {
            if (tabStyle == 0) {
                this.tabStrip = (lib3c_pager_tab_strip) super.findViewById(R.id.pager_title_strip);
            } else {
                this.tabStrip = (lib3c_pager_tab_strip) super.findViewById(R.id.pager_title_strip_bottom);
            }

            lib3c_pager_tab_strip strip = this.tabStrip;
            if (strip != null) {
                if (tabStyle == 1) {
                    strip.setBottomStrip(true);
                }

                this.tabStrip.setBackgroundColor(AppHelper.getUsageColor() & 1090519039);
            }
        }

        if (n2 != 0 && this.pager != null) {
            this.activateCurrentFragment();
        }
    }

    /**
     * The visible pager index is mapped to a real index and checked against tabs' bounds. If the
     * fragment already has its root view, the filter is applied now; otherwise refreshPending is
     * left set on the fragment.
     */
    public final void activateCurrentFragment() {
        if (pager != null) {
            int idx = pager.getCurrentItem();
            // check hidden tabs
            NetworkTabsAdapter adp = (NetworkTabsAdapter) pager.getAdapter();
            if (adp != null)
                idx = adp.toRealPosition(idx);

            if (idx >= 0 && idx < tabs.size()) {
                FragmentInfo picked = (FragmentInfo) tabs.get(idx);
                TabContent tab = picked.fragment;
                if (tab != null) {
                    if (tab.rootView != null) {
                        tab.applyFilter();
                    } else {
                        tab.refreshPending = true;
                    }
                }
            }
        }
    }

    /**
     * Finds the first tab with this tag in the master list, then looks for its real index in
     * visiblePositions to get the pager position, falling back to the real index if no match is
     * found. Example: tabs A, B, C with visiblePositions [0, 2]; selecting C gives position 2,
     * found at i = 1, so the pager moves to 1. An unknown tag changes nothing.
     */
    public final void selectTab(final String tag) {

        final ArrayList tabs = this.tabs;
        int tabCount = tabs.size();
        int i = 0; while (i < tabCount) {
            FragmentInfo fragmentInfo = (FragmentInfo)tabs.get(i);
            if (fragmentInfo.tag != null && fragmentInfo.tag.equals(tag)) {
                int position = i;
                NetworkTabsAdapter adapter = (NetworkTabsAdapter)this.pager.getAdapter();
                if (adapter != null) {
                    final ArrayList positions = adapter.visiblePositions;
                    tabCount = positions.size();
                    i = 0;
                    while (true) {
                        if (i >= tabCount) {
                            i = position;
                            break;
                        }

                        if (((Integer) positions.get(i)).intValue() == position)
                            break;
                        ++i;
                    }
                } else {
                    i = position;
                }
                this.pager.setCurrentItem(i);
                break;
            } else {
                i ++;
            }
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem menuItem) {
        // we painted this menu only for tabs
        if (menuItem.getItemId() == R.id.menu_hide_tab) {
            // Hiding is gated on the manage-tabs unlock; when it is locked nothing changes, but
            // the item is still reported as handled.
            if (SortPermissionHelper.isUnlocked(this, LicenseCheck.createInAppsHelper().getManageTabsID())) {
                // hide currently selected tab
                String newName = ((FragmentInfo) tabs.get(contextTabIndex)).tag;
                // The stored list joins tags with "|": an empty list plus "dns" becomes "dns",
                // then adding "ping" gives "dns|ping".
                String hiddenList = AppHelper.getPreferences().getCachedString("ui.hidden.tabs.net", "", false);
                if (hiddenList.length() == 0) {
                    hiddenList = String.valueOf(newName);
                } else {
                    hiddenList = StringUtils2.concat(hiddenList, "|", newName);
                }
                // add to prefs
                PrefsStore settings = AppHelper.getPreferences();
                PreferenceEditor editor = new PreferenceEditor(settings);
                editor.putString("ui.hidden.tabs.net", hiddenList);
                AppHelper.commitEditor(editor);
                // update hidden list
                hiddenTabs = AppHelper.getHiddenNetTabs();
                updateHiddenFlags();
                // update tab strip
                NetworkTabsAdapter adp = (NetworkTabsAdapter) pager.getAdapter();
                if (adp != null) {
                    // we need to update the adapter
                    FragmentInfo tab = (FragmentInfo) tabs.get(contextTabIndex);
                    tab.hidden = true;
                    adp.refreshTabs();
                    // update the positions
                    adp.notifyDataSetChanged();
                    // make sure we set the current position out of our tab
                    int idx = pager.getCurrentItem();
                    // delta starts as the real index and is replaced by that tab's slot in
                    // visiblePositions if one is found; it is then compared with the current pager
                    // item.
                    int delta = contextTabIndex;
                    for (int i = 0, n = adp.visiblePositions.size(); i < n; ++i) {
                        int pos = (Integer) adp.visiblePositions.get(i);
                        if (pos == delta) {
                            delta = i;
                            break;
                        }
                    }
                    // When the hidden tab sits before the current page, the current index is moved
                    // back by one so the page on screen stays on the same tab.
                    if (delta < idx) {
                        // this was a previous item from current, don't change the tab!
                        if (idx > 0)
                            pager.setCurrentItem(idx-1);
                    }
                }
                if (tabStrip != null)
                    tabStrip.populateTabs();
            }
            return true;
        } else if (menuItem.getItemId() == R.id.menu_show_all_tabs) {
            // remove all from prefs
            PrefsStore settings = AppHelper.getPreferences();
            PreferenceEditor editor = new PreferenceEditor(settings);
            // Show all clears the stored list to an empty string and hiddenTabs to an empty array,
            // so updateHiddenFlags marks every tab visible.
            editor.putString("ui.hidden.tabs.net", "");
            AppHelper.commitEditor(editor);
            // update hidden list
            hiddenTabs = new String[0];
            updateHiddenFlags();
            // update tab strip
            NetworkTabsAdapter adp = (NetworkTabsAdapter) pager.getAdapter();
            if (adp != null) {
                // we need to update the adapter
                for (int i = 0, n = tabs.size(); i < n; ++i) {
                    FragmentInfo tab = (FragmentInfo) tabs.get(i);
                    if (tab.hidden) continue;
                    tab.hidden = false;
                    adp.refreshTabs();
                }
                // update the positions
                adp.notifyDataSetChanged();
            }
            if (tabStrip != null)
                tabStrip.populateTabs();
            return true;
        }
        // Menu items other than the two tab items are passed to the parent.
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public final void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        // The reset makes later context menus from other views fall through to the parent's
        // handler.
        this.contextTabIndex = -1;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // hiddenTabs is set before the parent's onCreate, so any addTab or menu code that runs
        // during or after it finds a non-null array; if tabs is still empty, updateHiddenFlags
        // returns at once.
        hiddenTabs = AppHelper.getHiddenNetTabs();
        updateHiddenFlags();
        super.onCreate(bundle);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Only proceed if it is intended for our Tab strip, otherwise rely on super
        if (this.contextTabIndex != -1) {
            this.getMenuInflater().inflate(R.menu.at_menu_tabs, menu);
            // Remove show menu if no tabs are hidden
            if (this.hiddenTabs.length == 0) {
                menu.removeItem(R.id.menu_show_all_tabs);
            } else if (this.hiddenTabs.length == this.tabs.size() - 1 || this.tabs.size() == 1) {
                // remove hide menu if only one tab is left
                menu.removeItem(R.id.menu_hide_tab);
            }
        } else {
            super.onCreateContextMenu(menu, view, menuInfo);
        }
    }

    @Override
    public final void onDestroy() {
        // Clears static TabContent state that is shared across instances, so a later activity
        // starts without a filter or leftover settings.
        TabContent.filterText = null;
        TabContent.settings.clear();
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(this);
        }

        super.onDestroy();
    }

    @Override
    public final boolean onLongClick(View view) {
        if (this.tabStrip != null) {
            // indexOfChild gives the tab's slot among the visible tabs, or -1 if the view is not
            // in the strip; toRealPosition then turns it into an index into tabs.
            this.contextTabIndex = this.tabStrip.tabContainer.indexOfChild(view);
            NetworkTabsAdapter adapter = (NetworkTabsAdapter) this.pager.getAdapter();
            // If there is no adapter or it has no tabs, false is returned so the long press is not
            // consumed.
            if (adapter != null && adapter.tabs.size() > 0) {
                this.contextTabIndex = adapter.toRealPosition(this.contextTabIndex);
                // The view is registered only for as long as the menu is shown, so ordinary long
                // presses on it do not open a menu later; API 24 and up shows it through
                // ContextMenuHelper.
                this.registerForContextMenu(view);
                if (Build.VERSION.SDK_INT >= 24) {
                    ContextMenuHelper.showContextMenu(view);
                } else {
                    view.showContextMenu();
                }
                this.unregisterForContextMenu(view);
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // This covers Menu -> Help scenario
        if (menuItem.getItemId() == R.id.menu_help) {
            if (this.pager != null) {
                int current = this.pager.getCurrentItem();
                NetworkTabsAdapter adapter = (NetworkTabsAdapter) this.pager.getAdapter();
                if (adapter != null)
                    current = adapter.toRealPosition(current);
                TabContent fragment = null;
                // The visible index is mapped to a real index before the lookup; an out-of-range
                // index leaves fragment null, which logs a warning and falls through to the
                // parent.
                if (current != -1 && current < this.tabs.size()) {
                    FragmentInfo tabInfo = (FragmentInfo) this.tabs.get(current);
                    fragment = tabInfo.fragment;
                }

                if (fragment != null) {
                    String url = "https://help.example/wp/?page_id=209";

                    // Any exception from getHelpURL keeps the default address set just above.
                    try {
                        url = fragment.getHelpURL();
                    } catch (Exception e) {
                    }

                    UiHelper.openUrl(this.getApplicationContext(), url);
                    return true;
                }

                Log.w("app.ui", "Could not find current fragment for help page");
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The three page callbacks are empty; the listener is removed from the pager in onDestroy.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
    }

    @Override
    public void onPause() {
        super.onPause();

        // The filter is cleared on the current fragment here and applied again by
        // activateCurrentFragment in onResume.
        if (this.pager != null) {
            int current = this.pager.getCurrentItem();
            // check hidden tabs
            NetworkTabsAdapter adp = (NetworkTabsAdapter) pager.getAdapter();
            if (adp != null)
                current = adp.toRealPosition(current);

            if (current >= 0 && current < tabs.size()) {
                FragmentInfo picked = (FragmentInfo) tabs.get(current);
                TabContent tab = picked.fragment;
                if (tab != null)
                    tab.clearFilter();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.pager != null) {
            this.activateCurrentFragment();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Only this fixed marker pair is written; the parent's onSaveInstanceState is not called
        // from here.
        bundle.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    }

    @Override
    public final void setContentView(int layout) {
        // Both overloads run initTabStrip after the layout is in place, so findViewById can find
        // the pager and strip.
        super.setContentView(layout);
        this.initTabStrip();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.initTabStrip();
    }
}
