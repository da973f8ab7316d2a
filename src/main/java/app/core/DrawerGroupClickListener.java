/*
 * Handles taps on group rows of the drawer's expandable list. In navigation mode, or with no
 * adapter, a childless group with a real item id opens its shortcut and closes the drawer. A
 * checked item instead toggles its enabled flag and updates a comma-separated preference of group
 * positions. When navigation mode is off, the click is consumed.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import java.lang.ref.WeakReference;

import lib3c.ui.widgets.lib3c_drawer_layout;

public final class DrawerGroupClickListener implements ExpandableListView.OnGroupClickListener
{
    /**
     * Held weakly so the listener does not keep a finished activity alive; once the reference is
     * cleared, every click falls through to default handling.
     */
    public final WeakReference activityRef;
    public final ExpandableListView listView;
    public final lib3c_drawer_layout drawerLayout;

    public DrawerGroupClickListener(WeakReference activityRef, ExpandableListView listView, lib3c_drawer_layout drawerLayout)
    {
        this.activityRef = activityRef;
        this.listView = listView;
        this.drawerLayout = drawerLayout;
    }

    @Override
    public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
    {
        boolean consumed = false;

        Activity activity = (Activity)this.activityRef.get();
        if (activity == null)
            return false;

        final DrawerHelper adapter = (DrawerHelper)parent.getExpandableListAdapter();
        if (adapter == null || adapter.navigationMode)
        {
            SettingsItem item = (SettingsItem)v.getTag();
            // Groups that have children fall through to the checked branch or to default
            // expansion, so only leaf groups navigate.
            if (item != null && item.id != -1 && adapter != null && adapter.getChildrenCount(groupPosition) == 0)
            {
                AppHelper.showShortcut(activity, item.id);
                // Zeroing the window animations and the pending transition makes the switch to the
                // shortcut instant.
                activity.getWindow().setWindowAnimations(0);
                activity.overridePendingTransition(0, 0);
                DrawerHelper.saveScrollPosition(activity);
                this.listView.setSelectedGroup(groupPosition);
                this.drawerLayout.closeDrawer(this.listView);
            }
            else if (item != null && item.checked)
            {
                item.enabled = !item.enabled;
                String pref = AppHelper.getStringPref("PREFS.NAV.BAR.HIDDEN.EXPANDED", "");
                String value = "";

                if (item.enabled)
                {
                    if (pref.length() != 0)
                        pref = pref + ",";
                    // Enabling appends the position: a pref of "1,4" and group 7 give "1,4,7", and
                    // an empty pref gives "7".
                    value = pref + groupPosition;
                }
                else if (pref.contains(","))
                {
                    // Disabling rebuilds the list without this position, so "1,4,7" minus 4 gives
                    // "1,7"; a pref with no comma is replaced by an empty string.
                    for (String entry : pref.split(","))
                    {
                        if (!entry.equals(String.valueOf(groupPosition)))
                            value = value.length() != 0 ? value + "," + entry : entry;
                    }
                }

                AppHelper.putStringPref("PREFS.NAV.BAR.HIDDEN.EXPANDED", value);
            }
        }
        else
        {
            // Navigation is disabled: swallow the click
            consumed = true;
        }

        // Returning false lets ExpandableListView run its default expand or collapse, while true
        // suppresses it.
        return consumed;
    }
}
