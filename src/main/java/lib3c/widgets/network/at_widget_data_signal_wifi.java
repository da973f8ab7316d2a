/*
 * Shows the Wi-Fi signal strength from the Wi-Fi data source, as either dBm or percent depending
 * on the widget config. Two sentinel pairs are mapped to messages instead of numbers. The source
 * is allocated on construction and released in finalize.
 */
package lib3c.widgets.network;

import android.content.Context;

import app.core.StringUtils;

import lib3c.widgets.data.lib3c_widget_config;
import lib3c.widgets.data.lib3c_widget_data;

public class at_widget_data_signal_wifi extends lib3c_widget_data {
    private final lib3c_data_source_network_wifi dsnw = (lib3c_data_source_network_wifi) widget_config.sources.allocate(lib3c_data_source_network_wifi.class);
    
    public at_widget_data_signal_wifi(Context context, lib3c_widget_config widget_config) {
        super(context, widget_config);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        widget_config.sources.release(dsnw);
    }
    
    @Override
    public int getDataPercent() {
        // Passes the source's percent through unchanged, including a -1 value.
        return dsnw.percent; 
    }

    @Override
    public int getDataRaw() {
        return dsnw.dBm; 
    }
    
    @Override
    public String getDataString() {
        // Only the pair -1/-1 gives the no-permission text and only 0/0 gives the no-signal text.
        // Mixed values, such as a dBm of -1 with a percent of 50, fall through and print as
        // numbers.
        if (dsnw.dBm == -1 && dsnw.percent == -1)
            return context.getString(ccc71.nm.R.string.text_no_permission);
        if (dsnw.dBm == 0 && dsnw.percent == 0)
            return context.getString(ccc71.nm.R.string.text_no_signal);
        
        // show_percent picks the unit; there is no space before "%" but there is one before "dBm".
        if (widget_config.show_percent)
            return StringUtils.appendInt(new StringBuilder(), dsnw.percent, "%");
        else 
            return StringUtils.appendInt(new StringBuilder(), dsnw.dBm, " dBm");
    }

    @Override
    public int getIconMaterial(boolean dark_theme) {
        return dark_theme ? ccc71.nm.R.drawable.ic_action_network_wifi_light : ccc71.nm.R.drawable.ic_action_network_wifi;
    }
}
