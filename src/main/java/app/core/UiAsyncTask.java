package app.core;

import android.content.Context;

import ccc71.nm.R;

import lib3c.ui.widgets.lib3c_drop_down;

/**
 * Fills the TCP congestion tab's drop-down with the kernel's available algorithms and selects
 * the one in use.
 */
public final class UiAsyncTask extends BackgroundTask4<Context, Void, Void> {
    public final TcpFragment fragment;
    public final int mode;
    public String[] algorithms;
    public String current;

    public UiAsyncTask(TcpFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public Void doInBackground(Context... params) {
        String available = KeyValueLookup.get("net.ipv4.tcp_available_congestion_control");
        algorithms = available != null ? available.trim().split("\\s+") : new String[0];
        current = KeyValueLookup.get("net.ipv4.tcp_congestion_control");
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        if (fragment.isActivityGone() || fragment.rootView == null) {
            return;
        }
        lib3c_drop_down dropDown = fragment.rootView.findViewById(R.id.dd_tcp_congestion);
        dropDown.setOnItemSelectedListener(null);
        dropDown.setEntries(algorithms);
        for (int i = 0; i < algorithms.length; i++) {
            if (algorithms[i].equals(current)) {
                dropDown.setSelected(i);
            }
        }
        dropDown.setOnItemSelectedListener(fragment);
    }
}
