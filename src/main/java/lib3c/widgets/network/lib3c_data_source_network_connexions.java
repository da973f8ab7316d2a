/*
 * Counts current network connections. Each update creates a NetworkConnections helper on first use
 * and stores the size of its connection list in a package-private field that the count widget
 * reads.
 */
package lib3c.widgets.network;

import android.content.Context;

import core.NetworkConnections;

import lib3c.widgets.sources.lib3c_data_source;

public class lib3c_data_source_network_connexions extends lib3c_data_source {
    public NetworkConnections net;
    
    /**
     * Package-private, so only classes in this package read it; it keeps the size from the latest
     * update.
     */
    int connexion_count;

    @Override
    public void update(Context context) {
        if (net == null)
            net = new NetworkConnections();
        
        connexion_count = net.getConnections().size();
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
