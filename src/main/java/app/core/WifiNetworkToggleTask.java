/*
 * On a minimum-priority thread started by the constructor, enables or disables the saved Wi-Fi
 * network at networkIndex in the controller's list, using the fragment's WifiManager. The change
 * is recorded in the wifi_off table: enabling deletes the row for the network id, and disabling
 * inserts one. A network whose status is CURRENT is neither disabled nor recorded.
 * at_wifi_off_service.refreshReceiverState runs at the end in every case, with the context that
 * was passed in as user_data.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.util.Log;

import lib3c.app.network.services.at_wifi_off_service;

public final class WifiNetworkToggleTask extends BackgroundThread {
    public WifiNetworkToggleTask(WifiNetworkTask controller, Context context, int position, boolean enable) {
        // The context travels as user_data and is cast back in runThread for the database helper
        // and the service refresh.
        super(Thread.MIN_PRIORITY, context);
        this.controller = controller;
        networkIndex = position;
        this.enable = enable;
        // The fields are assigned before start because the new thread reads them at once.
        start();
    }

    public final WifiNetworkTask controller;
    public final int networkIndex;
    public final boolean enable;

    @Override
    public void runThread() {
        final WifiConfiguration config = (WifiConfiguration) controller.networks.get(networkIndex);
        if (enable) {
            controller.fragment.wifiManager.enableNetwork(config.networkId, false);
            config.status = WifiConfiguration.Status.ENABLED;
            controller.fragment.wifiManager.enableNetwork(config.networkId, false);
            controller.fragment.wifiManager.saveConfiguration();

            // remove from the Wi-Fi off table
            CachedDatabaseHelper wifiHelper = new WifiOffDbHelper((Context) user_data, 0);
            int networkId = config.networkId;
            try {
                // Database failures are only logged; the helper is closed afterwards either way.
                wifiHelper.getDB().delete("wifi_off", "id = '" + networkId + '\'', null);
            }
            catch (Exception ex) {
                Log.e("3c.app.network", "Failed to delete Wi-Fi off " + networkId);
            }
            wifiHelper.close();

        } else {
            // The network currently marked CURRENT is never disabled or added to the table.
            if (config.status != WifiConfiguration.Status.CURRENT) {
                controller.fragment.wifiManager.disableNetwork(config.networkId);
                controller.fragment.wifiManager.saveConfiguration();

                // add to the Wi-Fi off table
                CachedDatabaseHelper wifiHelper = new WifiOffDbHelper((Context) user_data, 0);
                int networkId = config.networkId;
                try {
                    ContentValues values = new ContentValues();
                    values.put("id", networkId);
                    wifiHelper.getDB().insert("wifi_off", null, values);
                } catch (Exception ex) {
                    Log.e("3c.app.network", "Failed to add wifi off " + networkId);
                }
                wifiHelper.close();

            }
        }
        // Runs on both branches, including when the current network was left untouched.
        at_wifi_off_service.refreshReceiverState((Context) user_data, false);
    }
}
