package app.core;

import android.view.ContextMenu;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import ccc71.nm.R;

/**
 * Context menu of the navigation drawer: the long-pressed row is handed to the activity (which
 * remembers its item) and the hide / show all / hide drawer entries are shown.
 */
public final class ContextMenuListener implements View.OnCreateContextMenuListener {
    public final WeakReference<AppCompatActivity> activityRef;

    public ContextMenuListener(WeakReference<AppCompatActivity> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AppCompatActivity activity = activityRef.get();
        if (activity == null) return;
        View row = v;
        if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo) {
            row = ((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).targetView;
        }
        activity.onCreateContextMenu(menu, row, menuInfo);
        activity.getMenuInflater().inflate(R.menu.at_menu_nav_bar, menu);
    }
}
