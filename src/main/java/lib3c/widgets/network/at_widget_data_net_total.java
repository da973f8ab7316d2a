/*
 * Shows the combined upload and download speed from the network-usage source and scales it against
 * a running peak. The peak follows new highs at once and halves its gap to lower readings.
 * getDataPercent calls getDataRaw, so each percent query also updates the peak.
 */
package lib3c.widgets.network;

import android.content.Context;

import app.core.DateFormats;

import lib3c.widgets.data.lib3c_widget_config;
import lib3c.widgets.data.lib3c_widget_data;

public class at_widget_data_net_total extends lib3c_widget_data {
    private final lib3c_data_source_network dsn = (lib3c_data_source_network) widget_config.sources.allocate(lib3c_data_source_network.class);
    /**
     * Holds the running peak of the combined speed, used as 100%; it starts at 0.
     */
    private int max_data_raw;
    
    public at_widget_data_net_total(Context context, lib3c_widget_config widget_config) {
        super(context, widget_config);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        widget_config.sources.release(dsn);
    }

    @Override
    public int getDataRaw() {
        // Both directions are added before the cast, for example 300 + 700 = 1000.
        int raw = (int) (dsn.net.txSpeed + dsn.net.rxSpeed);
        // A new high replaces the peak; otherwise the peak averages down. For example, a peak of
        // 1000 with a reading of 1000 stays at 1000, and a reading of 0 then gives 500.
        if (raw > max_data_raw)
            max_data_raw = raw;
        else
            max_data_raw = (raw + max_data_raw) >> 1;
        return raw;
    }

    @Override
    public int getDataPercent() {
        int raw = getDataRaw();
        // The long product avoids overflow, and the result is at most 100 for positive readings. A
        // zero peak gives 0 for a zero reading and 100 otherwise.
        return max_data_raw != 0 ? (int) (100L*raw/max_data_raw) : (raw == 0 ? 0 : 100);
    }

    @Override
    public String getDataString() {
        return DateFormats.formatSize(0, 2, dsn.net.rxSpeed + dsn.net.txSpeed) + "/s";
    }

    @Override
    public String getDataString(int value) {
        // Formats a given value the same way as the live total, as bytes per second.
        return DateFormats.formatSize(0, 2, value) + "/s";
    }
    
    @Override
    public int getIconMaterial(boolean dark_theme) {
        return dark_theme ? ccc71.nm.R.drawable.location_web_site_light : ccc71.nm.R.drawable.location_web_site;
    }
}
