/*
 * Activity hosting network tabs in a pager. onCreate sets the layout and starts a BackgroundTask
 * with the launch intent. onNewIntent switches to the tab named by the "ccc71.at.net_id" extra,
 * and onPause stores the current tab's tag as "lastNetScreen". On Android 10 (Q) and later,
 * onResume either requests usage access or shows a grant dialog.
 */
package ccc71.at.activities.network;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.core.AppHelper;
import app.core.AppInfoUtils;
import app.core.BackgroundTask;
import app.core.ActionType;
import app.core.ConfirmDialog;
import app.core.DrawableUtils;
import app.core.FragmentInfo;
import app.core.NetworkTabsAdapter;
import app.core.TabPagerActivity;

import ccc71.nm.R;

import lib3c.lib3c_root;

public class at_network_tabs extends TabPagerActivity {

    @Override
    public final String getHelpURL() {
        return "https://docs.example/wp/?page_id=267";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.at_fragment_tabs);

        Intent intent = this.getIntent();
        (new BackgroundTask(0, this, intent)).execute(new Void[0]);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String tag = intent.getStringExtra("ccc71.at.net_id");
        this.selectTab(tag);
    }

    @Override
    public final void onPause() {
        super.onPause();
        String screen = null;
        if (this.pager != null) {
            int pageIndex = this.pager.getCurrentItem();
            NetworkTabsAdapter adapter = (NetworkTabsAdapter) this.pager.getAdapter();
            if (adapter != null) {
                // The adapter maps the pager position to a real tab index; without an adapter the
                // raw position is used.
                pageIndex = adapter.toRealPosition(pageIndex);
            }
            // With no pager or an out-of-range index, null is stored as the last screen.
            if (this.tabs.size() > pageIndex) {
                FragmentInfo info = (FragmentInfo) this.tabs.get(pageIndex);
                screen = info.tag;
            }
        }
        AppHelper.putStringPref("lastNetScreen", screen);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Usage access is requested only when there is no root and no existing access; in every
        // other case, root included, the GRANT_USAGE dialog is shown.
        if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.Q)) {
            // Check if we have root
            if (!lib3c_root.rootAvailable && !AppInfoUtils.hasUsageStatsAccess(getApplicationContext())) {
                // Request usage stats
                DrawableUtils.requestUsageAccess(this, true);
            }
            else {
                ConfirmDialog.show(ActionType.GRANT_USAGE);
            }
        }
    }

    public static final int DEFAULT_TAB = 0;
}
