package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that refreshes a network tab when the network (or tethering) state changes;
 * the tab registers it for the broadcasts it follows.
 */
public final class LegacyNetworkCallback extends BroadcastReceiver {
    public final TabContent fragment;
    public final Context context;
    public final java.lang.ref.WeakReference<TabContent> fragmentRef;

    public LegacyNetworkCallback(TabContent fragment) {
        this.fragment = fragment;
        this.fragmentRef = new java.lang.ref.WeakReference<>(fragment);
        this.context = fragment.getAppContext();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.isActivityGone()) {
            return;
        }
        if (fragment instanceof DnsFragment) {
            ((DnsFragment) fragment).loadDnsData();
        } else if (fragment instanceof VpnTetherFragment) {
            ((VpnTetherFragment) fragment).refreshState();
        }
    }

    public void unregister() {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
    }
}
