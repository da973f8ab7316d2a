/*
 * Builds and drives the navigation drawer as an expandable list adapter. The constructor turns a
 * flat SettingsItem array into groups (checked items) and their children, using two string preferences:
 * hidden item ids and expanded group indices. Static helpers wrap an activity's content in the
 * navigation bar layout, size and colour the drawer list, wire its listeners and a NetworkTask,
 * and record hidden items and the scroll position in preferences. The adapter methods then render
 * group and child rows, and onClick opens the tapped item's shortcut and closes the drawer.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import ccc71.nm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import lib3c.ui.widgets.lib3c_drawer_layout;
import lib3c.ui.widgets.lib3c_image_view;

public final class DrawerHelper extends ChildClickAdapter {
    /**
     * applyIcon treats a resource field equal to this value as having no icon and clears the
     * image.
     */
    public static final int UNSET_POSITION = 0;

    /**
     * Weak references keep the adapter from holding the activity and list; row builders and
     * onClick return early when the activity is gone.
     */
    public final WeakReference<Activity> activityRef;
    public final WeakReference<ExpandableListView> listRef;
    /**
     * Always true here, so applyTitle shows the title and falls back to the summary.
     */
    public final boolean preferShortTitle;
    /**
     * True only when built from the menu; it turns on hidden-item filtering, header click handling
     * and shortcut launching in onClick.
     */
    public final boolean clickable;
    // set when the list is the activity's navigation drawer
    public boolean navigationMode;
    /**
     * Maps each group SettingsItem to its SettingsItem[] children; every group gets an entry, which is empty
     * when it has no children.
     */
    public final HashMap childrenMap;
    public final SettingsItem[] groups;
    /**
     * Compared against SettingsItem ids, not list positions, to pick the row that gets the highlight.
     */
    public final int selectedPosition;
    /**
     * Selects which SettingsItem resource field applyIcon uses (modes 0 to 4); iconColor is the tint or
     * hue for modes 3 and 4.
     */
    public final int iconMode;
    public final int iconColor;

    public DrawerHelper(Activity activity, ExpandableListView list, SettingsItem[] origGroups, int selectedPosition, boolean expanded, boolean fromMenu, int iconMode, int hue) {
        super(activity, false);
        this.activityRef = new WeakReference<>(activity);
        this.listRef = new WeakReference<>(list);
        this.preferShortTitle = true;

        this.clickable = fromMenu;
        // This sets the inherited field. Inside this constructor the name expanded still means the
        // parameter, which shadows the field, and the child filter below reads that parameter.
        this.expanded = fromMenu;

        this.selectedPosition = selectedPosition;
        this.iconMode = iconMode;
        this.iconColor = hue;

        // read hidden items (stored as negative ids separated by '_')
        String rawHiddenItems = AppHelper.getStringPref("PREFS.NAV.BAR.HIDDEN.ITEMS", null);
        int[] hiddenItems;
        if (rawHiddenItems == null || rawHiddenItems.length() == 0) {
            hiddenItems = new int[0];
        } else {
            // Entries that fail to parse are skipped, and non-negative numbers are dropped. For
            // example, "-5_-12" gives {-5, -12}, which hides the items whose ids are 5 and 12.
            String[] strItems = AppHelper.splitString(rawHiddenItems, '_');
            ArrayList<Integer> newList = new ArrayList<>();
            for (String item : strItems) {
                try {
                    int id = Integer.parseInt(item);
                    if (id < 0) {
                        newList.add(id);
                    }
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
            hiddenItems = new int[newList.size()];
            for (int i = 0; i < hiddenItems.length; i++) {
                hiddenItems[i] = newList.get(i);
            }

        }

        // count groups
        int count = 0;
        // Only checked items become groups, so this count sizes the groups array exactly; null
        // entries are skipped both here and in the build loop.
        for (SettingsItem txi : origGroups) {
            if (txi != null && txi.checked)
                count++;
        }

        // read expanded groups
        String rawExpanded = AppHelper.getStringPref("PREFS.NAV.BAR.HIDDEN.EXPANDED", null);
        int[] expandedGroups;
        if (rawExpanded == null || rawExpanded.length() == 0) {
            expandedGroups = new int[0];
        } else {
            // The value is a comma-separated list of group indices. An unparseable entry becomes
            // -1, which matches no group because indices start at 0.
            String[] strItems = AppHelper.splitString(rawExpanded, ',');
            int length = strItems.length;
            expandedGroups = new int[length];
            for (int i = 0; i < length; i++) {
                try {
                    expandedGroups[i] = Integer.parseInt(strItems[i]);
                } catch (NumberFormatException e) {
                    expandedGroups[i] = -1;
                }
            }
        }

        // create group list to set onto expandable list view
        this.groups = new SettingsItem[count];

        // create group/children hash map
        SettingsItem txiGroup = null;
        // Index of the group being filled. It stays -1 until the first checked item, so unchecked
        // items before any group belong to none and are dropped.
        int group = -1;
        HashMap<SettingsItem, ArrayList<SettingsItem>> map = new HashMap<>();
        childrenMap = new HashMap<>();

        // build group/children map
        for (SettingsItem txi : origGroups) {
            if (txi == null)
                continue;
            if (txi.checked) {
                // new group
                group++;
                txiGroup = txi;
                groups[group] = txi;
                // preferences changes group to expanded
                for (int id : expandedGroups) {
                    if (id == group) {
                        txi.enabled = true;
                        break;
                    }
                }
            } else if (group >= 0) {
                // new element
                ArrayList<SettingsItem> children = map.get(txiGroup);
                if (children == null) {
                    children = new ArrayList<>();
                    map.put(txiGroup, children);
                }
                boolean found = false;
                // Hidden ids are only consulted for the clickable drawer; otherwise found stays
                // false and every child is kept.
                if (clickable) {
                    for (int id : hiddenItems) {
                        if (-id == txi.id) {
                            found = true;
                            break;
                        }
                    }
                }
                // When the expanded parameter is true, hidden children are kept as well.
                if (expanded || !found) {
                    children.add(txi);
                }
            }
        }

        // create children array
        for (SettingsItem txi : groups) {
            // Groups with no child item never got a map entry, so the fallback makes every group
            // map to an array.
            ArrayList<SettingsItem> children = map.get(txi);
            if (children != null) {
                childrenMap.put(txi, children.toArray(new SettingsItem[]{}));
            } else {
                // no children
                childrenMap.put(txi, new SettingsItem[]{});
            }
        }
    }

    /**
     * Returns either v unchanged or a navigation bar layout with v inserted as the first child of
     * its content frame, so callers must use the returned view as their content.
     */
    public static View addNavigationBar(AppCompatActivity activity, View v) {
        // we don't want to add the drawer to the popup navigation activity
        Class<?> popupclass = UiHelper.createActivityProvider().getMainActivityPopupClass();
        // Nothing is added when the activity is null or is an instance of the popup activity
        // class.
        if (activity != null && (popupclass == null || !popupclass.isInstance(activity))) {
            ActionBar ab = activity.getSupportActionBar();
            if (ab != null)
                ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

            String hiddenItems = AppHelper.getStringPref("PREFS.NAV.BAR.HIDDEN.ITEMS", "");
            // A "_*" suffix, as written by hideNavigationBar, switches the drawer off: the action
            // bar loses its home, logo and up options, and the content is returned bare.
            if (hiddenItems.endsWith("_*")) {
                if (ab != null)
                    ab.setDisplayOptions(0, ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

                return v;
            }

            View bar;
            // NavBarActivity instances get the layout without a shadow; every other activity gets
            // the one with a shadow.
            if (activity instanceof NavBarActivity)
                bar = activity.getLayoutInflater().inflate(R.layout.at_navigation_bar, null);
            else
                bar = activity.getLayoutInflater().inflate(R.layout.at_navigation_bar_with_shadow, null);
            ViewGroup frm = bar.findViewById(R.id.content_frame);
            // If the inflated layout has no content frame, v is returned and the inflated bar is
            // discarded.
            if (frm != null) {
                frm.addView(v, 0);

                return bar;
            }
        }
        return v;
    }

    public static void hideNavigationBar(AppCompatActivity activity) {
        // Nothing happens unless UiHelper.shortcuts is set. The preference write replaces the
        // whole hidden list with "_*", which addNavigationBar then detects by its suffix.
        if (UiHelper.shortcuts != null) {
            // mark the drawer as hidden
            AppHelper.putStringPref("PREFS.NAV.BAR.HIDDEN.ITEMS", "_*");
            // force hide the drawer
            final ViewGroup root = activity.findViewById(R.id.drawer_layout);
            if (root != null) {
                View drawer = activity.findViewById(R.id.left_drawer);
                if (drawer != null)
                    root.removeView(drawer);
            }
            // adjust the action bar display options
            Class<?> activityclass = UiHelper.createActivityProvider().getMainActivityClass();
            // The main activity loses the home icon entirely, while other activities keep
            // DISPLAY_SHOW_HOME; the mask clears logo and up in both cases.
            if (activityclass != null && activityclass.isInstance(activity)) {
                ActionBar ab = activity.getSupportActionBar();
                if (ab != null)
                    ab.setDisplayOptions(0, ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
            } else {
                ActionBar ab = activity.getSupportActionBar();
                if (ab != null)
                    ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
            }
        }
    }

    /**
     * Appends the negated id to the '_'-separated hidden list that the constructor reads, so "-3"
     * plus id 7 becomes "-3_-7". It then records the drawer scroll position.
     */
    public static void hideItem(Activity activity, int id) {
        // save item
        String rawHiddenItems = AppHelper.getStringPref("PREFS.NAV.BAR.HIDDEN.ITEMS", "");
        if (rawHiddenItems.length() == 0) {
            rawHiddenItems = String.valueOf(-id);
        } else {
            rawHiddenItems += "_" + (-id);
        }
        AppHelper.putStringPref("PREFS.NAV.BAR.HIDDEN.ITEMS", rawHiddenItems);

        // save position
        saveScrollPosition(activity);
    }

    /***
     * Create the content for the drawer.
     * @param activity the current activity
     */
    public static NavDrawerToggle setupDrawer(AppCompatActivity activity) {
        // get views
        lib3c_drawer_layout drawer = activity.findViewById(R.id.drawer_layout);
        ExpandableListView drawerList = activity.findViewById(R.id.left_drawer);
        // Without the drawer list no toggle is created and null is returned; a null drawer layout
        // is handled in createDrawerListener instead.
        if (drawerList == null)
            return null;

        // size and colour the drawer list
        setDrawerWidth(activity.getApplicationContext(), drawerList);
        if (AppHelper.isLightTheme())
            drawerList.setBackgroundColor(Color.WHITE);
        else
            drawerList.setBackgroundColor(Color.BLACK);

        return createDrawerListener(activity, drawer, drawerList);
    }

    public static NavDrawerToggle createDrawerListener(AppCompatActivity activity, lib3c_drawer_layout drawer, ExpandableListView drawerList) {
        Context context = activity.getApplicationContext();
        WeakReference<AppCompatActivity> activityRef = new WeakReference<>(activity);

        NavDrawerToggle mDrawerToggle = null;
        // The toggle and the click listeners need both views. The NetworkTask below only needs the
        // list, so it runs even without a drawer layout.
        if (drawer != null && drawerList != null) {
            mDrawerToggle = new NavDrawerToggle(activity, drawer, drawerList, activityRef);

            drawerList.setOnCreateContextMenuListener(new ContextMenuListener(activityRef));
            drawerList.setOnItemLongClickListener(new ListLongClickListener());
            drawerList.setOnGroupClickListener(new DrawerGroupClickListener(activityRef, drawerList, drawer));
            drawerList.setOnChildClickListener(new DrawerChildClickListener(activityRef, drawerList, drawer));

            // Set the drawer toggle as the DrawerListener
            drawer.setDrawerListener(mDrawerToggle);
        }

        if (drawerList != null) {
            NetworkTask nt = new NetworkTask(context, activityRef, drawerList);
            nt.executeUI();
        }

        return mDrawerToggle;
    }

    /**
     * Stores the drawer list's first visible and checked positions in one int. Nothing is saved
     * when the activity, the list, the first visible position or the checked position is missing.
     */
    public static void saveScrollPosition(Activity activity) {
        if (activity == null)
            return;
        ListView mDrawerList = activity.findViewById(R.id.left_drawer);
        if (mDrawerList == null)
            return;
        int first = mDrawerList.getFirstVisiblePosition();
        if (first == AdapterView.INVALID_POSITION)
            return;
        // For example, first 3 and checked 5 are stored as (3 << 16) + 5 = 196613.
        int current = mDrawerList.getCheckedItemPosition();
        if (current == AdapterView.INVALID_POSITION)
            return;
        // first visible position in the upper 16 bits, checked position below
        AppHelper.putIntPref((first << 16) + current, "PREFS.NAV.BAR.ITEM.POSITIONS");
    }

    /**
     * Sets the list width to a fraction of the screen width, chosen by screen size class and
     * orientation; small and undefined sizes use the normal fractions. For example, a normal-size
     * screen 1080 px wide in portrait gets (int)(1080 * 0.8) = 864 px.
     */
    public static void setDrawerWidth(Context context, ListView drawerList) {
        // set the left panel width
        int width;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int metricWidth = dm.widthPixels;
        int screenSizeLayout = context.getResources().getConfiguration().screenLayout;
        switch (screenSizeLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    width = (int) (metricWidth * 0.3);
                } else {
                    width = (int) (metricWidth * 0.4);
                }
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    width = (int) (metricWidth * 0.35);
                } else {
                    width = (int) (metricWidth * 0.6);
                }
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    width = (int) (metricWidth * 0.4);
                } else {
                    width = (int) (metricWidth * 0.8);
                }
                break;
            default:
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    width = (int) (metricWidth * 0.4);
                } else {
                    width = (int) (metricWidth * 0.8);
                }
                break;
        }

        // The list's existing layout params object is changed in place, so the list must already
        // have params.
        ViewGroup.LayoutParams params = drawerList.getLayoutParams();
        params.width = width;
    }

    /**
     * Reuses convertView when one is given. If the activity is gone or the position has no child,
     * it returns a blank view so the list never receives null.
     */
    @Override
    public View getChildView(ViewGroup parent, View convertView, int groupPosition, int childPosition) {
        // Get the activity
        Activity activity = activityRef.get();
        SettingsItem child = (SettingsItem) getChild(groupPosition, childPosition);
        if (activity == null || child == null) {
            if (convertView == null)
                return new View(parent.getContext());
            return convertView;
        }

        if (convertView == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            convertView = layoutInflater.inflate(R.layout.at_nav_bar_item, parent, false);
            convertView.setPadding(5, 2, 5, 2);
        }
        // configure
        TextView item = convertView.findViewById(R.id.text);
        applyTitle(item, child);

        lib3c_image_view img = convertView.findViewById(R.id.img);

        // Stores the item on the row so any handler given this view can read it back with getTag.
        convertView.setTag(child);

        // change background when selected
        applyIcon(activity, img, child);
        // Items with id -1 are shown but disabled and never highlighted. Any other item whose id
        // equals selectedPosition gets the highlight colour.
        if (child.id == -1) {
            convertView.setEnabled(false);
            convertView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            convertView.setEnabled(true);
            if (child.id == selectedPosition) {
                convertView.setBackgroundColor(0x80808080);
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        return convertView;
    }

    @Override
    public long getChildId(int group, int child) {
        // The id is the child item's hashCode, which ties it to the item rather than its position,
        // as hasStableIds declares. A missing array gives 0.
        SettingsItem[] children = (SettingsItem[]) childrenMap.get(groups[group]);
        if (children != null)
            return children[child].hashCode();
        return 0;
    }

    @Override
    public int getChildrenCount(int group) {
        SettingsItem[] children = (SettingsItem[]) childrenMap.get(groups[group]);
        if (children != null)
            return children.length;
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return groups.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are plain positions.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
        // Get the activity
        Activity activity = activityRef.get();
        SettingsItem group = groups[groupPosition];
        if (activity == null || group == null) {
            if (convertView == null)
                return new View(parent.getContext());
            return convertView;
        }

        if (convertView == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            convertView = layoutInflater.inflate(R.layout.at_nav_bar_header, parent, false);
            convertView.setPadding(5, 2, 5, 2);
        }
        // configure
        TextView item = convertView.findViewById(R.id.text);
        applyTitle(item, group);
        // The item is tagged on the text, the image and the row, so getTag on any of them yields
        // the same SettingsItem.
        item.setTag(group);

        lib3c_image_view img = convertView.findViewById(R.id.img);
        img.setTag(group);
        applyIcon(activity, img, group);

        convertView.setTag(group);

        // change background when selected
        if (group.id == -1) {
            convertView.setEnabled(false);
            convertView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            convertView.setEnabled(true);
            if (group.id == selectedPosition) {
                convertView.setBackgroundColor(0x80808080);
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // Headers react to taps only in the clickable drawer and only for items whose id is not
        // -1. Otherwise the listener, focus and clickability are cleared, so a recycled view keeps
        // no old handler and taps reach the list.
        if (group.id != -1 && clickable) {
            convertView.setOnClickListener(this);
        } else {
            convertView.setOnClickListener(null);
            convertView.setFocusable(false);
            convertView.setClickable(false);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Modes 0 and 3 use minVersion, mode 1 uses maxVersion, and modes 2 and 4 use resourceId. Mode
     * 3 also tints with iconColor, and mode 4 passes it to IconHelper.applyHueToView. A field
     * equal to UNSET_POSITION clears the image and background. Any other mode leaves the image
     * untouched, and the view is made visible in every case.
     */
    public void applyIcon(Activity activity, lib3c_image_view img, SettingsItem txi) {
        int res = UNSET_POSITION;

        // pick the icon according to the icon mode
        switch (iconMode) {
            case 0:
                if (txi.minVersion != UNSET_POSITION) {
                    img.setImageResource(txi.minVersion);
                } else {
                    img.setBackgroundResource(0);
                    img.setImageResource(0);
                }
                break;
            case 1:
                res = txi.maxVersion;
                if (res != UNSET_POSITION) {
                    img.setImageResource(res);
                } else {
                    img.setBackgroundResource(0);
                    img.setImageResource(0);
                }
                break;
            case 2:
                res = txi.resourceId;
                if (res != UNSET_POSITION) {
                    img.setImageResource(res);
                } else {
                    img.setBackgroundResource(0);
                    img.setImageResource(0);
                }
                break;
            case 3:
                // tinted with the icon colour
                res = txi.minVersion;
                if (res != UNSET_POSITION) {
                    img.setImageResource(res);
                    img.setColorFilter(iconColor);
                } else {
                    img.setBackgroundResource(0);
                    img.setImageResource(0);
                }
                break;
            case 4:
                res = txi.resourceId;
                if (res != UNSET_POSITION) {
                    IconHelper.applyHueToView(res, iconColor, activity, img);
                } else {
                    img.setBackgroundResource(0);
                    img.setImageResource(0);
                }
                break;
        }
        img.setVisibility(View.VISIBLE);
    }

    /**
     * Sets padding, a 16 sp text size and the text, falling back from title to summary (or the
     * reverse when preferShortTitle is false). Does nothing for a null view.
     */
    public void applyTitle(TextView item, SettingsItem txi) {
        if (item != null) {
            item.setPadding(5, 2, 5, 2);
            if (preferShortTitle) {
                String title = txi.title;
                if (title == null)
                    title = txi.summary;
                item.setText(title);
            } else {
                String title = txi.summary;
                if (title == null)
                    title = txi.title;
                item.setText(title);
            }
            item.setTextSize(16);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        SettingsItem[] children = (SettingsItem[]) childrenMap.get(groups[groupPosition]);
        // Returns null when the group has no array, which getChildView answers with a blank view.
        return children != null ? children[childPosition] : null;
    }

    /**
     * In the menu drawer, a tagged item whose id is not -1 opens its shortcut, turns off window
     * and transition animations, saves the drawer scroll and closes the drawer. Untagged views,
     * and every tap when the drawer is not clickable, go to ChildClickAdapter's handling.
     */
    @Override
    public void onClick(View v) {
        if (!clickable) {
            super.onClick(v);
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null)
            return;
        ExpandableListView mDrawerList = listRef.get();

        SettingsItem item = (SettingsItem) v.getTag();

        if (item != null) {
            if (item.id != -1) {
                // show activity
                AppHelper.showShortcut(activity, item.id);
                activity.getWindow().setWindowAnimations(0);
                activity.overridePendingTransition(0, 0);

                // make sure we save the scroll
                saveScrollPosition(activity);

                // close the drawer
                lib3c_drawer_layout mDrawerLayout = activity.findViewById(R.id.drawer_layout);
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                }
            }
        } else {
            super.onClick(v);
        }
    }
}
