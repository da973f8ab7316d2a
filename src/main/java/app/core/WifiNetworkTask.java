/*
 * Background task that loads the saved Wi-Fi networks and shows them in the fragment's
 * drag-and-drop list. doInBackground reads the Wi-Fi state, sorts the configured networks and
 * loads network ids from WifiOffDbHelper into fields. onPostExecute then reads those fields to set
 * the Wi-Fi switch, to show an enable prompt when no list is available, or to fill the list with
 * one row per network, wired to row and drag listeners.
 */
package app.core;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import ccc71.nm.R;

import com.terlici.dragndroplist.DragNDropListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib3c.lib3c_root;
import lib3c.ui.widgets.lib3c_switch_button;

public final class WifiNetworkTask extends BackgroundTask4<Void, Void, Void> {
    public final WifiFragment fragment;
    public ArrayList networks;
    public boolean wifiEnabled;
    public ArrayList enabledNetworkIds;

    public final static int ZERO = 0;

    public WifiNetworkTask(WifiFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final Void doInBackground(Void... params) {
        Context context = this.fragment.getAppContext();
        if (context != null) {
            int wifi = this.fragment.wifiManager.getWifiState();
            // Enabling counts as on, so the switch also reflects a change that is already in
            // progress.
            this.wifiEnabled = (wifi == WifiManager.WIFI_STATE_ENABLED || wifi == WifiManager.WIFI_STATE_ENABLING);

            List<WifiConfiguration> tmp = this.fragment.wifiManager.getConfiguredNetworks();
            // With no list, networks stays null and onPostExecute shows the enable prompt instead
            // of rows.
            if (tmp == null) {
                this.networks = null;
            } else {
                int tmpLength = tmp.size();
                this.networks = new ArrayList<>(tmpLength);
                for (int i = 0; i < tmpLength; i++) {
                    WifiConfiguration newEntry = tmp.get(i);
                    int testLength = this.networks.size();
                    // Insertion sort: the new entry goes before the first entry with a lower
                    // priority, or with equal priority and a higher networkId, giving priority
                    // descending and then id ascending; e.g. with [p5 id3, p2 id1], adding p5 id1
                    // places it first.
                    for (int h = 0; h < testLength; h++) {
                        WifiConfiguration test = (WifiConfiguration) this.networks.get(h);
                        if (test.priority < newEntry.priority || (test.networkId > newEntry.networkId && test.priority == newEntry.priority)) {
                            this.networks.add(h, newEntry);
                            break;
                        }
                    }
                    // Appends entries that no earlier entry outranks, including the first one
                    // added to the empty list.
                    if (!this.networks.contains(newEntry)) this.networks.add(newEntry);
                }
            }
            WifiOffDbHelper dbh = new WifiOffDbHelper(context, 0);
            // Set in the same branch that fills networks, so these ids have been fetched whenever
            // the row loop runs.
            this.enabledNetworkIds = dbh.getNetworkIds();
            dbh.close();
        }
        return null;
    }


    /**
     * Called once the background computation is finished
     * We get the list of networks in the table.  For each network, we get its short name
     * (its ID minus the quotes delimiting it), its priority and its status.
     *
     * @param result the result of the background computation
     */
    @Override
    public final void onPostExecute(Void result) {
        // Stops before any rootView lookup once the fragment reports that its activity is gone.
        if (this.fragment.isActivityGone()) {
            return;
        }
        final lib3c_switch_button button = this.fragment.rootView.findViewById(R.id.switch_wifi);
        final TextView enableText = this.fragment.rootView.findViewById(R.id.text_enable_wifi);

        // detach the listener while the current state is applied
        Context context = this.fragment.getAppContext();
        button.setOnCheckedChangeListener(null);
        button.setChecked(this.wifiEnabled);
        button.setOnCheckedChangeListener(this.fragment);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android Q and later the switch is hidden unless root is available or a specific
            // companion package is installed.
            if (!lib3c_root.rootAvailable && AppInfoUtils.getApplicationInfo2(context, "ccc71.ws") == null) {
                button.setVisibility(View.GONE);
            }
        }

        final DragNDropListView list = this.fragment.rootView.findViewById(R.id.wifi_list);
        NetworkRowAdapter adapter;

        if (this.networks == null) {
            enableText.setVisibility(View.VISIBLE);
            list.setAdapter(null);
            boolean wifiApEnabled = false;
            // Only with a registered receiver does the task ask, through the reflective
            // isWifiApEnabled call, whether tethering is on; if it is, the prompt asks to turn
            // tethering off and the switch is disabled.
            if (this.fragment.receiver != null) {
                WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (manager != null) {
                    try {
                        Method method = manager.getClass().getMethod("isWifiApEnabled");
                        wifiApEnabled = (boolean) method.invoke(manager);
                    } catch (Exception e) {
                        Log.e("3c.networks", "Error getting Wifi tethering API", e);
                    }
                }
                if (wifiApEnabled) {
                    enableText.setText(R.string.text_disable_wifi_ap_prio);
                    button.setEnabled(false);
                    return;
                }
            }

            // Otherwise the prompt asks the user to enable Wi-Fi and the switch stays usable.
            enableText.setText(R.string.text_enable_wifi_prio);
            // Allow to enable it
            button.setEnabled(true);
            return;
        }
        enableText.setVisibility(View.GONE);
        button.setEnabled(true);
        this.fragment.rootView.findViewById(R.id.text_enable_wifi).setVisibility(View.GONE);
        ArrayList<HashMap<String, String>> network_list = new ArrayList<>();

        int count = this.networks.size();
        for (int i = 0; i < count; i++) {
            WifiConfiguration network = (WifiConfiguration) this.networks.get(i);
            final HashMap<String, String> item = new HashMap<>();
            String ssid = "";
            if (!(network.hiddenSSID) && (network.SSID != null)) {
                // Strips the surrounding quotes from a quoted SSID, e.g. "\"Home\"" becomes Home;
                // hidden networks and null SSIDs show the hidden-network label instead.
                if (network.SSID.startsWith("\"")) {
                    ssid = network.SSID.substring(1, network.SSID.length() - 1);
                } else ssid = network.SSID;
            } else ssid = this.fragment.getString(lib3c.widgets.network.R.string.hidden_ssid);
            item.put("ID", ssid);
            item.put("PRIO", String.valueOf(network.priority));
            // Ids listed by WifiOffDbHelper are shown with WifiConfiguration.Status.DISABLED,
            // whatever the system status is.
            if (this.enabledNetworkIds.contains(network.networkId)) {
                item.put("STATUS", String.valueOf(WifiConfiguration.Status.DISABLED));
            } else {
                item.put("STATUS", String.valueOf(network.status));
            }
            network_list.add(item);
        }

        // Only ID and PRIO are bound to row views here; STATUS is carried in each row map without
        // a view binding.
        String[] from = {"ID", "PRIO"};
        int[] to = {R.id.text, R.id.prio};
        adapter = new NetworkRowAdapter(this.fragment.getActivity(), network_list, from, to);
        adapter.onRowEventListener = new MergedCallback(4, this, context);
        list.setDragNDropAdapter(adapter);
        list.setOnItemDragNDropListener(new WifiDragDropListener(this, context));

        UiHelper.scaleViewGroup(this.fragment.getActivity(), list);
    }
}
