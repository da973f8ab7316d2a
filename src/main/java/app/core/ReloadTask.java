package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import core.NetworkConnections;
import lib3c.ui.widgets.lib3c_expandable_list_view;

import ccc71.nm.R;

/**
 * Loads the device's connections, groups them by owning app and shows them in the running
 * connections list.
 */
public final class ReloadTask extends BackgroundTask4<Void, Void, Void> {
    public final NetworkDetailsFragment fragment;
    public final ArrayList<NetGroupInfo> groups = new ArrayList<>();
    public final HashMap<BaseAppInfo, ArrayList<NetGroupInfo>> childrenByGroup = new HashMap<>();

    public ReloadTask(NetworkDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Void doInBackground(Void... params) {
        Context context = fragment.getAppContext();
        HashMap<Integer, NetGroupInfo> byUid = new HashMap<>();
        for (Connection2 connection : new NetworkConnections().getConnections()) {
            NetGroupInfo group = byUid.get(connection.uid);
            if (group == null) {
                group = new NetGroupInfo();
                BaseAppInfo app = new BaseAppInfo();
                String[] names = DrawableUtils.getUidNames(context, connection.uid);
                app.sortName = names[0];
                app.appInfo = AppInfoUtils.getApplicationInfo2(context, names[1]);
                if (app.appInfo != null) {
                    app.icon = app.appInfo.loadIcon(context.getPackageManager());
                    app.enabled = (app.appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                } else {
                    app.icon = DrawableUtils.getDrawable(context, R.drawable.kernel64);
                }
                group.app = app;
                group.rxBytes = Math.max(0, TrafficStats.getUidRxBytes(connection.uid));
                group.txBytes = Math.max(0, TrafficStats.getUidTxBytes(connection.uid));
                byUid.put(connection.uid, group);
                groups.add(group);
                childrenByGroup.put(app, new ArrayList<>());
            }
            NetGroupInfo child = new NetGroupInfo();
            child.app = group.app;
            child.connection = connection;
            childrenByGroup.get(group.app).add(child);
        }
        Collections.sort(groups, (a, b) -> a.app.compareTo(b.app));
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        fragment.runningTasks.remove(this);
        if (fragment.isActivityGone() || fragment.rootView == null) {
            return;
        }
        lib3c_expandable_list_view list = fragment.rootView.findViewById(R.id.apps_table);
        NetExpandableAdapter adapter = (NetExpandableAdapter) list.getExpandableListAdapter();
        if (adapter == null) {
            adapter = new NetExpandableAdapter(fragment.getActivity(), false);
            adapter.fragmentRef = new WeakReference(fragment);
            adapter.colorNormal = AppHelper.getUserColor();
            adapter.colorSystem = AppHelper.getSystemColor();
            adapter.colorDisabled = AppHelper.getKernelColor();
        }
        adapter.groups = groups;
        adapter.childrenByGroup = childrenByGroup;
        if (list.getExpandableListAdapter() == null) {
            list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
