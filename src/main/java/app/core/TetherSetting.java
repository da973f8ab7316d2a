package app.core;

import android.util.Log;

/**
 * A tethering change (type 3 Wi-Fi hotspot, 0 USB) handed to the system helper APK, which holds
 * the privilege tethering needs from Android N on. Without the helper (no handle) nothing changes;
 * the tether-state broadcast keeps the switches in step.
 */
public final class TetherSetting implements ResultCallback2 {
    public final boolean enable;
    public final int type;

    public TetherSetting(boolean enable, int type) {
        this.enable = enable;
        this.type = type;
    }

    @Override
    public void onResult(ServiceHandle helper) {
        if (helper == null) {
            Log.w("3c.networks", "System helper not installed, tethering " + type + " left unchanged");
            return;
        }
        // The helper's tethering transaction is not part of these sources (only its mobile data
        // and SSID calls are), so the request cannot be passed on.
        Log.e("3c.networks", "System helper tethering call unknown, tethering " + type + " left unchanged");
    }
}
