/*
 * Keeps one process-wide callback on the default network. Whenever that network's capabilities
 * change, it starts an AppListLoader with kind 2, this monitor and the new capabilities. register
 * creates and registers the instance once, and every other callback is left empty.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

final public class DefaultNetworkMonitor extends ConnectivityManager.NetworkCallback {
    public static DefaultNetworkMonitor sInstance = null;
    public Boolean available = null;
    public Context context = null;
    public static final Object lock = new Object();

    /**
     * The check is repeated under lock, so concurrent first calls create and register at most one
     * instance. Later calls change nothing, even when they pass another context.
     */
    static public void register(Context context) {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new DefaultNetworkMonitor();
                    // The context from the first call is the only one kept.
                    sInstance.context = context;

                    // Register the network callback to get the default network
                    ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
                    if (manager != null)
                        manager.registerDefaultNetworkCallback(sInstance);
                }
            }
        }
    }

    @Override
    public void onAvailable(Network network) {

    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {

    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        // A new loader starts on every capability change, so repeated changes start one loader
        // each.
        new AppListLoader(2, this, capabilities).execute(new Void[0]);

    }

    @Override
    public void onLost(Network network) {

    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {

    }

    @Override
    public void onBlockedStatusChanged(Network network, boolean blocked) {

    }

    @Override
    public void onUnavailable() {

    }
}
