/*
 * Listens for Wi-Fi state change broadcasts and forwards each one to a callback held only through
 * a weak reference. The two-argument constructor registers with the application context, and the
 * receiver unregisters itself on the first broadcast after the callback has been collected, so the
 * callback's owner can be released without an explicit unregister call.
 */
package lib3c.networks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import app.core.WifiCallback;

import java.lang.ref.WeakReference;

public class lib3c_wifi_receiver extends BroadcastReceiver {
    public WeakReference listenerRef;
    public Context appContext;

    public lib3c_wifi_receiver() {}

    public lib3c_wifi_receiver(Context context, WifiCallback listener) {
        listenerRef = new WeakReference(listener);
        // The application context outlives any activity passed in, so the registration does not
        // keep that activity alive.
        appContext = context.getApplicationContext();
        appContext.registerReceiver(this, new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"));
    }

    /**
     * Any failure, such as the receiver not being registered, is logged and swallowed.
     */
    public final void unregister() {
        try {
            appContext.unregisterReceiver(this);
        } catch (Throwable ignored) {
            Log.e("app.networks", "Could not unregister at_wifi ", ignored);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        WifiCallback listener = (WifiCallback) listenerRef.get();
        if (listener == null) {
            unregister();
            return;
        }
        listener.receiveWifi(intent.getAction(), intent);
    }
}
