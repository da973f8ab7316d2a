package app.core;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import ccc71.nm.R;

/**
 * Loads the icon of a firewall row's app off the UI thread and shows it when the row still
 * shows that app.
 */
public final class IconLoaderTask extends BackgroundTask4<Object, Void, Void> {
    public final FirewallListAdapter adapter;
    public final int mode;
    public FirewallAppEntry entry;
    public View row;
    public ImageView icon;

    public IconLoaderTask(FirewallListAdapter adapter, int mode) {
        this.adapter = adapter;
        this.mode = mode;
    }

    @Override
    public Void doInBackground(Object... params) {
        entry = (FirewallAppEntry) params[0];
        row = (View) params[1];
        icon = (ImageView) params[2];
        Context context = icon.getContext();
        if (entry.appInfo != null) {
            entry.icon = entry.appInfo.loadIcon(context.getPackageManager());
        } else {
            entry.icon = DrawableUtils.getDrawable(context, R.drawable.kernel64);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        adapter.pendingLoaders.remove(row);
        if (row.getTag() == entry) {
            icon.setImageDrawable(entry.icon);
        }
    }
}
