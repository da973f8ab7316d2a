/*
 * Shows the mobile data used in the current plan cycle, read from the cycle data source. The raw
 * value is in KiB and the text is a formatted byte size. The source is allocated on construction
 * and released in finalize.
 */
package lib3c.widgets.network;

import android.content.Context;

import app.core.DateFormats;

import lib3c.widgets.data.lib3c_widget_config;
import lib3c.widgets.data.lib3c_widget_data;

public class at_widget_data_net_apn_traffic extends lib3c_widget_data {
    private final lib3c_data_source_network_cycle dsnc = (lib3c_data_source_network_cycle) widget_config.sources.allocate(lib3c_data_source_network_cycle.class);
    
    public at_widget_data_net_apn_traffic(Context context, lib3c_widget_config widget_config) {
        super(context, widget_config);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        widget_config.sources.release(dsnc);
    }
    
    @Override
    public int getDataRaw() {
        // Dividing the byte total by 1024 gives KiB, so the int cast overflows only above about 2
        // TiB; for example, 5,242,880 bytes gives 5120.
        return (int) (dsnc.apn_total_consumed / 1024);
    }

    @Override
    public String getDataString() {
        return DateFormats.formatSize(0, 2, dsnc.apn_total_consumed);
    }
    
    @Override
    public int getIconMaterial(boolean dark_theme) {
        return dark_theme ? ccc71.nm.R.drawable.ic_action_apn_light : ccc71.nm.R.drawable.ic_action_apn;
    }
}
