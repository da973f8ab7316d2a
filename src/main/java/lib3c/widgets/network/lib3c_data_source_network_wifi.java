/*
 * Keeps a snapshot of the current Wi-Fi connection for widgets: SSID, link speed, frequency, and
 * signal strength in dBm and as a percentage. The first update call stores the context, gets the
 * WifiManager and registers a receiver for network state changes. Later update calls refresh the
 * fields directly through receiveWifi. On Android Q and later, when the process is neither
 * foreground nor visible, an unknown SSID is requested from a remote helper service through
 * readSsid.
 */
package lib3c.widgets.network;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import ccc71.nm.R;

import app.core.WifiCallback;
import app.core.SettingsConnector;
import app.core.RemoteService;
import app.core.AppHelper;
import app.core.ServiceHandle;

import lib3c.networks.lib3c_wifi_receiver;
import lib3c.widgets.sources.lib3c_data_source;

public class lib3c_data_source_network_wifi extends lib3c_data_source implements WifiCallback {
    // Wifi
    public String ssid;
    public int speed;
    public int freq;
    public boolean ssid_hidden;
    public int dBm;
    public int percent;
    public Context context;
    private WifiManager wifiMgr = null;
    private lib3c_wifi_receiver wr = null;

    @Override
    public void finalize() throws Throwable {
        super.finalize();

        // Removes the network state receiver that the first update call registered.
        wr.unregister();
    }

    @Override
    public void receiveWifi(String what, Intent i) {
        WifiInfo info;
        // Only the network state broadcast supplies a WifiInfo extra. The "update" call passes a
        // null intent, so it reads the info from the manager instead.
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(what)) {
            info = i.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
        } else {
            info = null;
        }
        if (info == null)
            info = wifiMgr.getConnectionInfo();

        // With Wi-Fi off or no info, every value is zeroed and ssid is emptied, but ssid_hidden
        // keeps its earlier value.
        if (!wifiMgr.isWifiEnabled() ||
                info == null) {
            ssid = "";
            speed = 0;
            freq = 0;
            dBm = 0;
            percent = 0;
            return;
        }

        // Wifi enabled: get connection Info
        ssid = info.getSSID();
        // A null context skips this permission check and the label below.
        if (context != null && AppHelper.isSdkAtLeast(Build.VERSION_CODES.M) &&
                context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ssid = context.getString(R.string.text_no_permission).toLowerCase();
        }
        else if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.Q)) {
            ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(appProcessInfo);
            if (appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                // "<unknown ssid>" is the placeholder the system reports when the SSID is
                // withheld. The service callback may overwrite ssid through readSsid, and the same
                // check runs again afterwards.
                if (ssid == null || ssid.equals("<unknown ssid>")) {
                    new SettingsConnector(context, 0).runWithService(js -> {
                        try {
                            readSsid(js);
                        }
                        catch (Exception e) {
                            // Lets a checked exception thrown by readSsid leave the lambda
                            // unchanged.
                            throw rethrow(e);
                        }
                    });
                }
                if (ssid == null || ssid.equals("<unknown ssid>")) {
                    ssid = context.getString(R.string.text_no_permission).toLowerCase();
                }
            }
        }
        // An SSID of two characters or fewer counts as hidden, for example an empty quoted name. A
        // quoted name loses its first and last characters, so "\"Home\"" becomes "Home".
        ssid_hidden = ssid == null || ssid.length() <= 2;
        if (ssid_hidden)
            ssid = "";
        else if (ssid.startsWith("\""))
            ssid = ssid.substring(1, ssid.length() - 1);
        dBm = info.getRssi();
        // The mapping is linear from -100 dBm (0) to -55 dBm (100). For example, -70 gives
        // 100*30/45 = 66.67, which truncates to 66.
        percent = dBm <= -100 ? 0 : dBm < -55 ? (int) (100f * (dBm + 100) / 45) : 100;
        speed = info.getLinkSpeed();
        // An IP address of 0 together with an RSSI of -127 is treated as no connection.
        if (info.getIpAddress() == 0 && dBm == -127) {
            ssid = "";
            speed = 0;
            freq = 0;
            dBm = 0;
            percent = 0;
        }

        freq = info.getFrequency();
    }

    /**
     * Sends one binder transaction carrying the interface token and stores the reply string as
     * ssid. A null handle leaves ssid unchanged, and the parcels are recycled even when
     * readException throws.
     */
    private void readSsid(ServiceHandle serviceHandle) throws Exception {
        if (serviceHandle == null)
            return;
        RemoteService js  = (RemoteService)serviceHandle;
        final android.os.Parcel _data = android.os.Parcel.obtain();
        final android.os.Parcel _reply = android.os.Parcel.obtain();
        final String _result;
        try {
            _data.writeInterfaceToken("ccc71.at.system.system_helper");
            js.binder.transact(19, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
        ssid = _result;
    }

    @Override
    public void update(Context context) {
        this.context = context;
        // A null manager marks the first call. That call only registers the receiver, and the
        // fields are filled once the receiver calls receiveWifi.
        if (wifiMgr == null) {
            wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wr = new lib3c_wifi_receiver(context, this);
            wr.appContext.registerReceiver(wr, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }
        else {
            receiveWifi("update", null);
        }
    }

    @Override
    public void enable(int on) {
    }

    @Override
    public boolean isBattery() {
        return false;
    }

    // Rethrows the given throwable unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because the method declares a RuntimeException return type, callers can write throw
        // rethrow(e), and the compiler then treats that path as ending.
        throw (T) thrown;
    }
}
