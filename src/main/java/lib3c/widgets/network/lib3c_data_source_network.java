package lib3c.widgets.network;

import android.content.Context;

import app.core.NetworkUsage;

import lib3c.lib3c_root;
import lib3c.widgets.sources.lib3c_data_source;

public class lib3c_data_source_network extends lib3c_data_source {
    public NetworkUsage net;

    @Override
    public void update(Context context) {
        // NetworkUsage is created lazily on the first update, with the application context.
        if (net == null)
            net = new NetworkUsage(lib3c_root.getContext());
        // Stats are read before rates are computed, since the rates depend on the fresh counters.
        net.readInterfaceTotals();
        net.update();
    }

    @Override
    public void enable(int delta) {
        // nothing
    }

    @Override
    public boolean isBattery() {
        return false;
    }
}
