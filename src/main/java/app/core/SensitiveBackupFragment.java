/*
 * Shows a tab whose button opens a separate activity, and starts an AppListLoader with code 1 each
 * time the layout is built. A click builds an intent with action lib3c.show_log aimed at
 * ccc71.sb.activities.main. If that activity cannot be started, the error is logged and a
 * confirmation dialog about installing the feature is shown. On a configuration change the layout
 * is reloaded, so the button listener and the loader are set up again just as in onCreateView.
 */
package app.core;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import ccc71.nm.R;

import lib3c.ui.widgets.lib3c_button;

public class SensitiveBackupFragment extends TabContent implements View.OnClickListener {
    public String pendingTitle = null;

    @Override
    public final String getHelpURL() {
        return "https://app-vendor.example/wp/?page_id=1282";
    }

    @Override
    public final int[][] getTintColors() {
        // Each row holds a view id followed by two drawables, the second being the _light variant.
        int[][] result = new int[2][3];

        result[0][0] = R.id.button_type;
        result[0][1] = R.drawable.holo_filter;
        result[0][2] = R.drawable.holo_filter_light;

        result[1][0] = R.id.button_sort;
        result[1][1] = R.drawable.collections_sort_by_size;
        result[1][2] = R.drawable.collections_sort_by_size_light;

        return result;
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.b_sensitive_backup) {
            FragmentActivity activity = getActivity();
            Intent intent = new Intent("lib3c.show_log");
            try {
                // The target class is used directly when it loads in this process. Otherwise it is
                // named by package and class name, so another installed package can supply it.
                intent.setClass(activity, Class.forName("ccc71.sb.activities.main"));
            } catch (ClassNotFoundException e) {
                intent.setClassName(LogTags.packageName, "ccc71.sb.activities.main");
            }
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.e("3c.ui.utils", "Failed to start log activity: ", e);
                // The message is filled with the feature name, and DialogClickListener code 3
                // handles the user's answer.
                new ConfirmDialog(activity, activity.getString(R.string.text_install_feature, "Sensitive Backup"), new DialogClickListener(activity, 3), true);
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration c) {
        super.onConfigurationChanged(c);
        reloadLayout(R.layout.net_wifi_mac_list);
        ((lib3c_button) rootView.findViewById(R.id.b_sensitive_backup)).setOnClickListener(this);
        new AppListLoader(this, 1).execute(new Void[0]);
    }

    @Override
    public final View onCreateView(LayoutInflater creator, ViewGroup parent, Bundle savedInstanceState) {
        inflateLayout(parent, creator, R.layout.net_wifi_mac_list);
        ((lib3c_button) rootView.findViewById(R.id.b_sensitive_backup)).setOnClickListener(this);
        new AppListLoader(this, 1).execute(new Void[0]);
        return rootView;
    }
}
