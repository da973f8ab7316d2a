/*
 * Shows the Wi-Fi link speed from the Wi-Fi data source as a whole number followed by "Mbps",
 * using the same number as the raw value. The source is allocated with the object and released in
 * finalize.
 */
package lib3c.widgets.network;

import android.content.Context;

import app.core.StringUtils;

import lib3c.widgets.data.lib3c_widget_config;
import lib3c.widgets.data.lib3c_widget_data;

public class at_widget_data_speed_wifi extends lib3c_widget_data {
    private final lib3c_data_source_network_wifi dsnw = (lib3c_data_source_network_wifi) widget_config.sources.allocate(lib3c_data_source_network_wifi.class);
    
    public at_widget_data_speed_wifi(Context context, lib3c_widget_config widget_config) {
        super(context, widget_config);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        widget_config.sources.release(dsnw);
    }
    
    @Override
    public int getDataRaw() {
        return dsnw.speed;
    }

    @Override
    public String getDataString() {
        // No space is added before the unit, so a speed of 72 prints as "72Mbps".
        return StringUtils.appendInt(new StringBuilder(), dsnw.speed, "Mbps");
    }

    @Override
    public boolean isScalable() {
        // The value is not scaled against a maximum.
        return false;
    }

    @Override
    public int getIconMaterial(boolean dark_theme) {
        return dark_theme ? ccc71.nm.R.drawable.ic_action_network_wifi_light : ccc71.nm.R.drawable.ic_action_network_wifi;
    }
}
