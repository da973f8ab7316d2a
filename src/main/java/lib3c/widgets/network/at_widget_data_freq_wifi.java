/*
 * Reports the Wi-Fi band. The raw value is the frequency stored in the Wi-Fi data source, and the
 * text maps that frequency to a band label in GHz. The source is allocated with the object and
 * released in finalize.
 */
package lib3c.widgets.network;

import android.content.Context;

import app.core.StringUtils;

import lib3c.widgets.data.lib3c_widget_config;
import lib3c.widgets.data.lib3c_widget_data;

public class at_widget_data_freq_wifi extends lib3c_widget_data {
    private final lib3c_data_source_network_wifi dsnw = (lib3c_data_source_network_wifi) widget_config.sources.allocate(lib3c_data_source_network_wifi.class);
    
    public at_widget_data_freq_wifi(Context context, lib3c_widget_config widget_config) {
        super(context, widget_config);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        widget_config.sources.release(dsnw);
    }
    
    @Override
    public int getDataRaw() {
        return dsnw.freq;
    }

    @Override
    public String getDataString() {
        // Integer division drops the MHz part: 2437 / 1000 = 2, which becomes "2.4", and 5180 /
        // 1000 = 5, which stays "5". Any other result, such as 0 or 6, prints as its whole number,
        // for example "0GHz".
        int ghz = dsnw.freq / 1000;
        String prefix;
        if (ghz == 5)
            prefix = "5";
        else if (ghz == 2)
            prefix = "2.4";
        else
            prefix = String.valueOf(ghz);
        return StringUtils.concat(prefix, "GHz");
    }

    @Override
    public boolean isScalable() {
        return false;
    }

    @Override
    public int getIconMaterial(boolean dark_theme) {
        return dark_theme ? ccc71.nm.R.drawable.ic_action_network_wifi_light : ccc71.nm.R.drawable.ic_action_network_wifi;
    }
}
