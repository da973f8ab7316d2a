package app.core;

import android.content.Context;

import lib3c.ui.browse.ilib3c_ui_browse_listener;

/**
 * Receives the rule set picked in the firewall's "load" file chooser and loads, applies and shows
 * it (BackgroundTask type 1).
 */
public final class LoadWidgetListener implements ilib3c_ui_browse_listener {
    public final FirewallFragment fragment;
    public final Context context;

    public LoadWidgetListener(FirewallFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onSelected(FileHandle selected_file) {
        new BackgroundTask(1, this, selected_file).execute();
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public int getIcon(FileHandle file) {
        return 0;
    }
}
