/*
 * Reads the current VPN tether and tethering state in the background and shows it on the owner
 * fragment's switches. doInBackground finds the tun interface number, the USB interface name and
 * the enabled interface list. It also uses reflection to ask WifiManager and ConnectivityManager
 * whether Wi-Fi and USB tethering are on. Along the way it sets owner.vpnConfig.interfaceName and
 * caches connectivityManager and tetherMethod on the owner for later tasks. onPostExecute copies
 * these fields to the switches if the activity is still there.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import ccc71.nm.R;

import java.lang.reflect.Method;

import lib3c.ui.widgets.lib3c_switch_button;

public final class TetherStateTask extends BackgroundTask4 {
    public boolean wifiTetherOn;
    public boolean usbTetherOn;
    public String tunInterface;
    public String usbInterface;
    public String enabledInterfaces;

    public final VpnTetherFragment owner;

    public TetherStateTask(VpnTetherFragment networksTab) {
        tunInterface = null;
        usbInterface = null;
        enabledInterfaces = null;
        owner = networksTab;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        Void[] voidArr = (Void[]) objArr;
        VpnTetherFragment owner = this.owner;
        Context context = owner.getAppContext();
        int i = -1;
        // Probes tun0 through tun10 and stops at the first one with an address; if tun2 answers
        // first, i stays 2.
        while (tunInterface == null && i < 10) {
            i++;
            tunInterface = CommonUtils.getInterfaceAddress("tun" + i);
        }
        // With no tun interface found, i is reset from 10 to 0, so the VPN config names tun0.
        if (tunInterface == null) {
            i = 0;
            tunInterface = null;
        }
        owner.vpnConfig.interfaceName = "tun" + i;

        String rndisName = "rndis0";
        // Check usb interfaces
        String[] usbInterfaces = {CommonUtils.getInterfaceAddress(rndisName), rndisName};
        // rndis0 is preferred. usb0 is chosen whenever rndis0 has no address, even if usb0 has
        // none either.
        if (usbInterfaces[0] == null) {
            usbInterfaces[0] = CommonUtils.getInterfaceAddress("usb0");
            usbInterfaces[1] = "usb0";
        }
        usbInterface = usbInterfaces[1];

        // ap interface
        String wifiApInterface = "wlan0";
        if (CommonUtils.getInterfaceAddress(wifiApInterface) == null) {
            CommonUtils.getInterfaceAddress("ap0");
        }

        // and bt too
        String btName = "bt0";
        CommonUtils.getInterfaceAddress(btName);

        // currently enabled interfaces
        enabledInterfaces = CommonUtils.getVpnTether().enabledInterfaces;

        // Tethering state
        Context applicationContext = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
        boolean state = false;
        try {
            Method wifiApIsOn;
            try {
                wifiApIsOn = wifiManager.getClass().getMethod("isWifiApEnabled");
            } catch (NoSuchMethodException ex) {
                Log.e("3c.networks", "at_wifi_ap - Error getting Wifi tethering API", ex);
                wifiApIsOn = null;
            }
            // If isWifiApEnabled is missing, invoking through a null Method throws. The outer
            // catch then leaves wifiTetherOn at its prior value, which is false for a new task.
            state = (boolean) wifiApIsOn.invoke(wifiManager);

            wifiTetherOn = state;
        } catch (Exception ex) {
            Log.e("3c.networks", "wifi_manager failed to get wifi AP enabled state", ex);
        }


        // USB tethering state
        String[] regexes = {"rndis0", "usb0"};
        state = false;
        // tetherable USB regexes are only queried below API 24
        if (Build.VERSION.SDK_INT < 24) {
            try {
                if (owner.connectivityManager == null) {
                    owner.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                }
                regexes = (String[]) owner.connectivityManager.getClass()
                        .getMethod("getTetherableUsbRegexs")
                        .invoke(owner.connectivityManager);
                // turn a trailing "\d" pattern into the first interface number
                if (regexes != null) {
                    int len = regexes.length;
                    for (int i1 = 0; i1 < len; i1++) {
                        // A pattern such as "usb\d" becomes the concrete name "usb0".
                        if (regexes[i1].endsWith("\\d")) {
                            regexes[i1] = regexes[i1].substring(0, regexes[i1].length() - 2)
                                    + '0';
                        }
                    }
                }
            } catch (Exception e) {
                // keep the interface names found so far
            }
        }
        try {
            // The tethered-interface method is looked up once and cached on the owner. If the
            // lookup fails it stays null, and the invoke below lands in the catch, leaving
            // usbTetherOn unchanged.
            if (owner.tetherMethod == null) {
                if (owner.connectivityManager == null) {
                    owner.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                }
                try {
                    ConnectivityManager connectivityManager = owner.connectivityManager;
                    owner.tetherMethod = connectivityManager.getClass()
                            .getMethod("getTetheredIfaces");
                    owner.tetherMethod.setAccessible(true);
                } catch (NoSuchMethodException ex) {
                    Log.e("3c.app.network", "Error getting USB tethering API", ex);
                }
            }
            String[] ifaces = (String[]) owner.tetherMethod.invoke(owner.connectivityManager);
            if (ifaces != null) {
                for (String iface : ifaces) {
                    // USB tethering counts as on when any tethered interface equals the first USB
                    // pattern, usb0 or rndis0.
                    if ((regexes != null && regexes[0].equals(iface)) || "usb0".equals(iface) || "rndis0".equals(iface)) {
                        state = true;
                        break;
                    }
                }
            }

            usbTetherOn = state;
        } catch (Exception ex) {
            Log.e("3c.app.network", "Failed to get USB AP state", ex);
        }


        return null;
    }

    @Override
    public final void onPostExecute(Object obj) {
        Void voidR = (Void) obj;
        VpnTetherFragment owner = this.owner;
        if (!owner.isActivityGone()) {
            lib3c_switch_button aSwitch = owner.rootView.findViewById(R.id.cb_wifi);
            // Each switch's listener is removed before setChecked and restored afterwards, so
            // state set from here does not reach the owner's change handler as a user toggle.
            aSwitch.setOnCheckedChangeListener(null);
            aSwitch.setChecked(enabledInterfaces.contains("wlan0"));
            aSwitch.setOnCheckedChangeListener(owner);
            // Tags record which interface name each switch stands for; the three tethering
            // switches get no tag here.
            aSwitch.setTag("wlan0");

            aSwitch = owner.rootView.findViewById(R.id.cb_usb);
            aSwitch.setOnCheckedChangeListener(null);
            // contains is a substring test on the enabled list. For example, a list holding rndis0
            // checks the USB switch when usbInterface is rndis0.
            aSwitch.setChecked(enabledInterfaces.contains(usbInterface));
            aSwitch.setOnCheckedChangeListener(owner);
            aSwitch.setTag(usbInterface);

            aSwitch = owner.rootView.findViewById(R.id.cb_bt);
            aSwitch.setOnCheckedChangeListener(null);
            aSwitch.setChecked(enabledInterfaces.contains("bt0"));
            aSwitch.setTag("bt0");
            aSwitch.setOnCheckedChangeListener(owner);

            aSwitch = owner.rootView.findViewById(R.id.cb_wifi_tether);
            aSwitch.setOnCheckedChangeListener(null);
            aSwitch.setChecked(wifiTetherOn);
            aSwitch.setOnCheckedChangeListener(owner);

            aSwitch = owner.rootView.findViewById(R.id.cb_usb_tether);
            aSwitch.setOnCheckedChangeListener(null);
            aSwitch.setChecked(usbTetherOn);
            aSwitch.setOnCheckedChangeListener(owner);

            aSwitch = owner.rootView.findViewById(R.id.cb_bt_tether);
            aSwitch.setOnCheckedChangeListener(null);
            // Bluetooth tethering is not queried, so its switch is always shown unchecked.
            aSwitch.setChecked(false);
            aSwitch.setOnCheckedChangeListener(owner);
        }
    }
}
