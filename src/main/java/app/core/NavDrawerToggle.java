/*
 * Drawer toggle that also saves and restores the navigation list's state. Closing the drawer saves
 * the scroll position through DrawerHelper for the referenced activity. Opening it reads the
 * packed PREFS.NAV.BAR.ITEM.POSITIONS preference back into the checked item and the first visible
 * row.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import ccc71.nm.R;

import java.lang.ref.WeakReference;

public final class NavDrawerToggle extends ActionBarDrawerToggle {
    public final WeakReference activityRef;
    public final ExpandableListView listView;

    public NavDrawerToggle(Activity activity, DrawerLayout drawer, ExpandableListView expandableListView, WeakReference weakReference) {
        super(activity, drawer, R.string.text_open_navbar, R.string.text_close_navbar);
        this.listView = expandableListView;
        this.activityRef = weakReference;
    }

    @Override  // androidx.appcompat.app.ActionBarDrawerToggle, androidx.drawerlayout.widget.DrawerLayout.DrawerListener
    public final void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        DrawerHelper.saveScrollPosition((Activity) this.activityRef.get());
    }

    @Override  // androidx.appcompat.app.ActionBarDrawerToggle, androidx.drawerlayout.widget.DrawerLayout.DrawerListener
    public final void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // Scroll to the previous selected item
        int pos = AppHelper.getIntPref(0, "PREFS.NAV.BAR.ITEM.POSITIONS");
        // The low 16 bits hold the checked item and the higher bits the first visible row:
        // 0x00050003 gives x = 3 and y = 5, and the default 0 selects row 0 at the top.
        int x = pos & 0xffff;
        int y = pos >> 16;
        if (listView.getCheckedItemPosition() != x) {
            listView.setItemChecked(x, true);
        }
        if (listView.getFirstVisiblePosition() != y) {
            listView.setSelectionFromTop(y, 0);
        }
    }
}
