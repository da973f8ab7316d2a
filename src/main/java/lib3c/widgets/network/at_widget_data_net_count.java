/*
 * Shows how many network connections the connections data source counted, as both the raw value
 * and plain decimal text. The source is allocated with the object and released in finalize.
 */
package lib3c.widgets.network;

import android.content.Context;

import lib3c.widgets.data.lib3c_widget_config;
import lib3c.widgets.data.lib3c_widget_data;

public class at_widget_data_net_count extends lib3c_widget_data {
    private final lib3c_data_source_network_connexions dsnc = (lib3c_data_source_network_connexions) widget_config.sources.allocate(lib3c_data_source_network_connexions.class);
    
    public at_widget_data_net_count(Context context, lib3c_widget_config widget_config) {
        super(context, widget_config);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        widget_config.sources.release(dsnc);
    }
    
    @Override
    public int getDataRaw() {
        // Reads the count stored by the source's last update, so the value is only as fresh as
        // that update.
        return dsnc.connexion_count;
    }

    @Override
    public String getDataString() {
        return String.valueOf(dsnc.connexion_count);
    }
    
    @Override
    public int getIconMaterial(boolean dark_theme) {
        return dark_theme ? ccc71.nm.R.drawable.location_web_site_light : ccc71.nm.R.drawable.location_web_site;
    }
}
