package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Default-network callback of the DNS tab: reloads the DNS values shown when the network or its
 * properties change.
 */
public final class NetworkCallbackHolder extends ConnectivityManager.NetworkCallback {
    public WeakReference<DnsFragment> fragment;
    public Context context;

    @Override
    public void onAvailable(Network network) {
        reload();
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        reload();
    }

    public void reload() {
        new Handler(Looper.getMainLooper()).post(() -> {
            DnsFragment dns = fragment != null ? fragment.get() : null;
            if (dns != null && !dns.isActivityGone()) {
                dns.loadDnsData();
            }
        });
    }
}
