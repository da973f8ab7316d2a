/*
 * Tab fragment with Wi-Fi and USB tethering switches plus per-interface switches for VPN
 * tethering, backed by a ConfigState loaded in onCreate. Inflating the view and configuration
 * changes both call refreshState, which starts a TetherStateTask. applyFilter also registers a
 * LegacyNetworkCallback for tether-state broadcasts and clearFilter unregisters it, so the two
 * calls must alternate. A switch change either hands a TetherSetting to SettingsConnector, or
 * rewrites the enabled interface list, persists it, resets routing tables 61 to 63 and reloads
 * apps.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ccc71.nm.R;

import java.lang.reflect.Method;

import lib3c.app.network.services.at_connection_service;
import lib3c.lib3c_root;
import lib3c.ui.install_helper.lib3c_install_helper;
import lib3c.ui.widgets.lib3c_switch_button;

public class VpnTetherFragment extends TabContent implements SwitchChangeListener {

    public ConnectivityManager connectivityManager = null;
    public Method tetherMethod = null;
    /**
     * Non-null only between applyFilter and clearFilter.
     */
    public LegacyNetworkCallback tetherReceiver;
    /**
     * enabledInterfaces holds a comma-separated list of switch tags, edited in place by the
     * interface switches and saved back as a string.
     */
    public ConfigState vpnConfig;


    @Override
    public final String getHelpURL() {
        return "https://docs.example/wp/?page_id=298";
    }

    @Override
    public final int[][] getTintColors() {
        // Each row holds a view id followed by two drawable variants for that icon.
        return new int[][] {
                {R.id.iv_wifi, R.drawable.ic_action_network_wifi, R.drawable.ic_action_network_wifi_light},
                {R.id.iv_usb, R.drawable.ic_action_usb, R.drawable.ic_action_usb_light},
                {R.id.iv_vpn, R.drawable.ic_vpn, R.drawable.ic_vpn_light},
        };
    }

    @Override
    public final void clearFilter() {
        super.clearFilter();

        // unregister tether listener
        if (this.tetherReceiver != null) {
            this.tetherReceiver.unregister();
            // Nulling the field makes a repeated clearFilter skip the unregister call.
            this.tetherReceiver = null;
        }
    }

    @Override
    public final void applyFilter() {
        super.applyFilter();

        // State is read before the receiver is registered, so the views show current values even
        // if no broadcast arrives.
        this.refreshState();

        this.tetherReceiver = new LegacyNetworkCallback(this);
        IntentFilter intentFilter = new IntentFilter("android.net.conn.TETHER_STATE_CHANGED");
        // Each applyFilter stores a new receiver in the field, which is why a clearFilter must
        // come before the next applyFilter.
        getAppContext().registerReceiver(this.tetherReceiver, intentFilter);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 121 is the request code used by installSystemApk; a cancelled install shows an error
        // only when hasSystemApk reports true.
        if (requestCode == 121) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (lib3c_install_helper.hasSystemApk())
                    lib3c_install_helper.showSystemApkError(getActivity());
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again for the new configuration, then refreshState fills the new
        // views.
        this.reloadLayout(R.layout.at_network_vpn);
        refreshState();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.vpnConfig = CommonUtils.getVpnTether();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflateLayout(container, inflater, R.layout.at_network_vpn);

        this.refreshState();

        return this.rootView;
    }

    public final void refreshState() {
        new TetherStateTask(this).executeUI(new Void[0]);
    }

    @Override
    public final void onSwitchChanged(lib3c_switch_button switchView, boolean isChecked) {
        int viewId = switchView.getId();
        if (viewId == R.id.cb_wifi_tether) {
            // With root on Android 8 (O) or later and no system APK, the installer is launched,
            // but the tether change below is still attempted.
            if (lib3c_root.rootAvailable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    !lib3c_install_helper.hasSystemApk()) {
                installSystemApk();
            }
            Context app = this.getAppContext().getApplicationContext();
            WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            try {
                // Before Android 7 (N) the setWifiApEnabled method is found by reflection and
                // called with a null configuration; from N on, SettingsConnector applies a
                // TetherSetting with 3 as its second argument, where the USB switch passes 0.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    Method wmMethod = null;
                    try {
                        wmMethod = wm.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                    } catch (NoSuchMethodException e) {
                        Log.e("3c.networks", "at_wifi_ap - Error getting Wifi tethering API", e);
                    }

                    wmMethod.invoke(wm, null, isChecked);
                }
                else {
                    SettingsConnector connector = new SettingsConnector(app, 0);
                    connector.runWithService(new TetherSetting(isChecked, 3));
                }
            } catch (Exception e) {
                // Any failure in either path is only logged, and the switch keeps its new
                // position.
                Log.e("3c.networks", "wifi_manager failed to set wifi AP enabled " + isChecked + " (null)", e);
            }
        }
        else if (viewId == R.id.cb_usb_tether) {
            // Unlike Wi-Fi, the USB install prompt has no SDK check: root without the system APK
            // is enough.
            if (lib3c_root.rootAvailable && !lib3c_install_helper.hasSystemApk()) {
                installSystemApk();
            }
            SettingsConnector connector = new SettingsConnector(this.getAppContext(), 0);
            connector.runWithService(new TetherSetting(isChecked, 0));
        }
        else if (viewId == R.id.cb_bt || viewId == R.id.cb_usb || viewId == R.id.cb_wifi) {
            // Unchecking removes the tag as ",tag", then "tag,", then bare, e.g. "wlan0,usb0,bt"
            // minus usb0 becomes "wlan0,bt"; checking appends ",tag" unless the list already
            // contains that text.
            if (!isChecked) {
                vpnConfig.enabledInterfaces = vpnConfig.enabledInterfaces.replace(","+switchView.getTag(), "");
                vpnConfig.enabledInterfaces = vpnConfig.enabledInterfaces.replace(switchView.getTag()+",", "");
                vpnConfig.enabledInterfaces = vpnConfig.enabledInterfaces.replace((String) switchView.getTag(), "");
            }
            else if (!vpnConfig.enabledInterfaces.contains((String) switchView.getTag())) {
                vpnConfig.enabledInterfaces += ","+switchView.getTag();
            }

            // The VPN's own interface name is stripped from the list in the same three forms.
            vpnConfig.enabledInterfaces = vpnConfig.enabledInterfaces.replace(vpnConfig.interfaceName+",", "");
            vpnConfig.enabledInterfaces = vpnConfig.enabledInterfaces.replace(","+vpnConfig.interfaceName, "");
            vpnConfig.enabledInterfaces = vpnConfig.enabledInterfaces.replace(vpnConfig.interfaceName, "");

            // Edge commas left by the edits are trimmed and doubled commas collapsed, e.g.
            // appending to an empty list gives ",wlan0", which becomes "wlan0".
            if (vpnConfig.enabledInterfaces.startsWith(",")) {
                vpnConfig.enabledInterfaces = vpnConfig.enabledInterfaces.substring(1);
            }
            if (vpnConfig.enabledInterfaces.endsWith(",")) {
                vpnConfig.enabledInterfaces = vpnConfig.enabledInterfaces.substring(0, vpnConfig.enabledInterfaces.length() - 1);
            }

            if (vpnConfig.enabledInterfaces.contains(",,")) {
                vpnConfig.enabledInterfaces = vpnConfig.enabledInterfaces.replace(",,", ",");
            }

            // An empty list turns VPN tethering off; any remaining tag turns it on.
            boolean enabled = vpnConfig.enabledInterfaces.length() != 0;

            vpnConfig.enabled = enabled;
            PreferenceEditor editor = AppHelper.newEditor();
            // The whole config is stored in its toString form under "vpn_tether".
            editor.putCached("vpn_tether", vpnConfig.toString());
            AppHelper.commitEditor(editor);

            at_connection_service.updateReceiverState(getAppContext(), false);
            Context context = getAppContext();

            // Flush old tether routing tables and rules
            lib3c_root.runCommand("ip route flush table 61", true);
            // For each of tables 61, 62 and 63 the routes are flushed and rules deleted in both
            // "table" and "lookup" forms; this runs on every interface toggle, even when tethering
            // ends up disabled.
            lib3c_root.runCommand("ip rule del table 61", true);
            lib3c_root.runCommand("ip rule del lookup 61", true);
            lib3c_root.runCommand("ip route flush table 62", true);
            lib3c_root.runCommand("ip rule del table 62", true);
            lib3c_root.runCommand("ip rule del lookup 62", true);
            lib3c_root.runCommand("ip route flush table 63", true);
            lib3c_root.runCommand("ip rule del table 63", true);
            lib3c_root.runCommand("ip rule del lookup 63", true);

            // AppListLoader runs only when at least one interface remains, given the app context.
            if (vpnConfig.enabled) {
                (new AppListLoader()).executeParallel(new Context[]{context});
            }
        }
    }

    @SuppressWarnings("deprecation")
    public final void installSystemApk() {
        // The installer starts only when getApplicationInfo2 finds no system package, i.e. returns
        // null.
        if (AppInfoUtils.getApplicationInfo2(getAppContext(), "ccc71.at.system") == null) {
            try {
                Intent installer = new Intent(getAppContext(), lib3c_install_helper.class);
                installer.putExtra("ccc71.at.APK_INSTALL", true);
                // Request code 121 routes the result back to onActivityResult.
                startActivityForResult(installer, 121);
            } catch (Exception e) {
                // The failure is logged without the exception itself.
                Log.e("3c.app.network", "Failed to start System APK installer activity");
            }
        }
    }

    public static final int STATE_NONE = 0;
}
