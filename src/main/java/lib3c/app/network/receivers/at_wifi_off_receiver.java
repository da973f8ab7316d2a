/*
 * Receiver that starts at_wifi_off_service through AppHelper.startServiceSafe when a Wi-Fi state
 * broadcast reports WIFI_STATE_ENABLED.
 */
package lib3c.app.network.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import app.core.AppHelper;

import lib3c.app.network.services.at_wifi_off_service;

public class at_wifi_off_receiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.getAction();
        // A missing wifi_state extra defaults to WIFI_STATE_DISABLED, so it never starts the
        // service; disabling, enabling-in-progress and unknown states are ignored as well.
        int iWifiState = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_DISABLED);
        if (iWifiState == WifiManager.WIFI_STATE_ENABLED) {
            Intent intentD = new Intent(context.getApplicationContext(), at_wifi_off_service.class);
            AppHelper.startServiceSafe(context, intentD);
        }
    }
}
