/*
 * Tab content with a Wi-Fi on/off switch. The view shows the WifiManager's enabled state, a user
 * toggle hands the new value to WifiStateTask, and each broadcast delivered through a
 * lib3c_wifi_receiver starts a WifiNetworkTask. The receiver exists from applyFilter until the
 * next clearFilter, which unregisters it.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ccc71.nm.R;

import lib3c.networks.lib3c_wifi_receiver;
import lib3c.ui.widgets.lib3c_switch_button;

public class WifiFragment extends TabContent implements WifiCallback, SwitchChangeListener, WifiHandler {
    public lib3c_wifi_receiver receiver = null;
    public WifiManager wifiManager;
    public boolean firstRun = true;

    @Override
    public final void onSwitchChanged(lib3c_switch_button switchButton, boolean isChecked) {
        if (switchButton.getId() == R.id.switch_wifi) {
            // Only the switch_wifi id is handled; other switches that report here are ignored.
            new WifiStateTask(this, isChecked);
        }
    }

    /**
     * Get the context-sensitive URL for the help page.
     *
     * @return the URL of the help page.
     */
    @Override
    public final String getHelpURL() {
        return "https://docs.example/wp/?page_id=269";
    }

    /**
     * Clear any filters/broadcasters/monitors.
     */
    @Override
    public final void clearFilter() {
        super.clearFilter();

        lib3c_wifi_receiver receiver = this.receiver;
        if (receiver != null) {
            receiver.unregister();
            // Nulling the field makes a repeated clearFilter a no-op.
            this.receiver = null;
        }
    }

    /**
     * Apply any filters/broadcasters/monitors.
     */
    @Override
    public final void applyFilter() {
        super.applyFilter();

        receiver = new lib3c_wifi_receiver(getAppContext(), this);

        // The location permission prompt, with request code 111, is raised only on the first
        // applyFilter of this instance; firstRun is cleared afterwards whatever the outcome.
        if (firstRun) {
            DrawableUtils.requestPermissions(getActivity(), new String[] { "android.permission.ACCESS_COARSE_LOCATION" },
                    R.string.permission_wifi_scan, 111);
        }

        firstRun = false;
    }

    /**
     * Inflate the view.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                final Bundle savedInstanceState) {
        inflateLayout(container, inflater, R.layout.at_network_wifi_prio);

        // get wifi fragment views
        lib3c_switch_button switchWifi = rootView.findViewById(R.id.switch_wifi);

        wifiManager = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE);

        // Detaching the listener before setChecked keeps the initial state from reaching
        // onSwitchChanged and starting a WifiStateTask; it is reattached once the switch shows the
        // current state.
        switchWifi.setOnCheckedChangeListener(null);
        switchWifi.setChecked(wifiManager.isWifiEnabled());
        switchWifi.setOnCheckedChangeListener(this);

        return rootView;
    }

    /**
     * Wi-Fi callback
     */
    @Override
    public final void receiveWifi(final String fromClass, final Intent intent) {
        // process asynchronously
        WifiNetworkTask task = new WifiNetworkTask(this);
        // Both arguments are ignored; every delivered broadcast starts a fresh task.
        task.execute();
    }
}
