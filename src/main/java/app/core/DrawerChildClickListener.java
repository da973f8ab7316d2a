/*
 * Handles taps on child rows of the drawer list: when the activity still exists and the row's tag
 * holds an item whose id is not -1, it opens that item through the shortcut helper, turns off
 * transition animations, saves the drawer's scroll position, marks the row selected and closes the
 * drawer.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import java.lang.ref.WeakReference;

import lib3c.ui.widgets.lib3c_drawer_layout;

public final class DrawerChildClickListener implements ExpandableListView.OnChildClickListener {

    /**
     * Held weakly, so the listener does not keep the activity reachable; once the reference is
     * cleared, clicks are no longer handled here.
     */
    public final WeakReference activityRef;
    public final ExpandableListView listView;
    public final lib3c_drawer_layout drawerLayout;

    public DrawerChildClickListener(WeakReference activityRef, ExpandableListView listView, lib3c_drawer_layout drawerLayout) {
        this.activityRef = activityRef;
        this.listView = listView;
        this.drawerLayout = drawerLayout;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // sanity check
        Activity activity = (Activity) activityRef.get();
        if (activity != null) {
            SettingsItem item = (SettingsItem) v.getTag();
            if (item != null && item.id != -1) {
                AppHelper.showShortcut(activity, item.id);
                activity.getWindow().setWindowAnimations(0);
                activity.overridePendingTransition(0, 0);
                DrawerHelper.saveScrollPosition(activity);
                listView.setSelectedChild(groupPosition, childPosition, true);
                drawerLayout.closeDrawer(listView);
                return true;
            }
        }
        // Returning false leaves the click to the list's default handling.
        return false;
    }
}
