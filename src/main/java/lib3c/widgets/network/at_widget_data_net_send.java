/*
 * Shows the upload speed from the network-usage source and scales it against a running peak. The
 * peak rises at once to any new high and decays toward lower readings. Because getDataPercent
 * calls getDataRaw, each percent query also updates the peak.
 */
package lib3c.widgets.network;

import android.content.Context;

import app.core.DateFormats;

import lib3c.widgets.data.lib3c_widget_config;
import lib3c.widgets.data.lib3c_widget_data;

public class at_widget_data_net_send extends lib3c_widget_data {
    private final lib3c_data_source_network dsn = (lib3c_data_source_network) widget_config.sources.allocate(lib3c_data_source_network.class);
    /**
     * Holds the running peak used as 100% by getDataPercent; it starts at 0.
     */
    private int max_data_raw;
    
    public at_widget_data_net_send(Context context, lib3c_widget_config widget_config) {
        super(context, widget_config);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        widget_config.sources.release(dsn);
    }

    @Override
    public int getDataRaw() {
        int raw = (int) dsn.net.txSpeed;
        // A new high replaces the peak; otherwise the peak becomes the average of the peak and the
        // reading. For example, with a peak of 800 and a reading of 0, the peak becomes 400.
        if (raw > max_data_raw)
            max_data_raw = raw;
        else
            max_data_raw = (raw + max_data_raw) >> 1;
        return raw;
    }

    @Override
    public int getDataPercent() {
        int raw = getDataRaw();
        // The reading is never above the freshly updated peak, so a positive reading gives at most
        // 100. The long product avoids int overflow. A zero peak gives 0 or 100.
        return max_data_raw != 0 ? (int) (100L*raw/max_data_raw) : (raw == 0 ? 0 : 100);
    }

    @Override
    public String getDataString() {
        return DateFormats.formatSize(0, 2, dsn.net.txSpeed) + "/s";
    }

    @Override
    public String getDataString(int value) {
        // Formats a given value as a byte size per second, matching the live text.
        return DateFormats.formatSize(0, 2, value) + "/s";
    }
    
    @Override
    public int getIconMaterial(boolean dark_theme) {
        return dark_theme ? ccc71.nm.R.drawable.ic_cloud_upload_black : ccc71.nm.R.drawable.ic_cloud_upload_white;
    }
}
