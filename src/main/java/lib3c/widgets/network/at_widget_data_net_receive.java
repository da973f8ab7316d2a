/*
 * Shows the download speed from the network-usage source and scales it against a running peak. The
 * peak jumps to any new high and decays toward lower readings. Because getDataPercent calls
 * getDataRaw, each percent query also moves the peak.
 */
package lib3c.widgets.network;

import android.content.Context;

import app.core.DateFormats;

import lib3c.widgets.data.lib3c_widget_config;
import lib3c.widgets.data.lib3c_widget_data;

public class at_widget_data_net_receive extends lib3c_widget_data {
    private final lib3c_data_source_network dsn = (lib3c_data_source_network) widget_config.sources.allocate(lib3c_data_source_network.class);
    /**
     * Holds the running peak used as 100% by getDataPercent; it starts at 0.
     */
    private int max_data_raw;
    
    public at_widget_data_net_receive(Context context, lib3c_widget_config widget_config) {
        super(context, widget_config);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        widget_config.sources.release(dsn);
    }

    @Override
    public int getDataRaw() {
        int raw = (int) dsn.net.rxSpeed;
        // A higher reading replaces the peak; otherwise the peak moves halfway toward the reading.
        // For example, with a peak of 1000, readings of 200 and 200 give peaks of 600 and then
        // 400.
        if (raw > max_data_raw)
            max_data_raw = raw;
        else
            max_data_raw = (raw + max_data_raw) >> 1;
        return raw;
    }
    
    @Override
    public int getDataPercent() {
        int raw = getDataRaw();
        // After the peak update a positive reading never exceeds the peak, so the result tops out
        // at 100. The 100L multiplier keeps the product in long. A zero peak gives 0 for a zero
        // reading and 100 otherwise.
        return max_data_raw != 0 ? (int) (100L*raw/max_data_raw) : (raw == 0 ? 0 : 100);
    }

    @Override
    public String getDataString() {
        return DateFormats.formatSize(0, 2, dsn.net.rxSpeed) + "/s";
    }

    @Override
    public String getDataString(int value) {
        // Formats a given value the same way as the live reading, as a byte size followed by "/s".
        return DateFormats.formatSize(0, 2, value) + "/s";
    }
    
    @Override
    public int getIconMaterial(boolean dark_theme) {
        return dark_theme ? ccc71.nm.R.drawable.ic_cloud_download_black : ccc71.nm.R.drawable.ic_cloud_download_white;
    }
}
