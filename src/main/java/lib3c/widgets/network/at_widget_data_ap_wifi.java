/*
 * Shows the current Wi-Fi network name as a text-only widget value. The name is read from a Wi-Fi
 * data source that is taken from the widget config's sources on construction and handed back in
 * finalize.
 */
package lib3c.widgets.network;

import android.content.Context;

import lib3c.widgets.data.lib3c_widget_config;
import lib3c.widgets.data.lib3c_widget_data;

public class at_widget_data_ap_wifi extends lib3c_widget_data {
    /**
     * Field initializers run after the super constructor returns, so this uses the inherited
     * widget_config that the super constructor has already set.
     */
    private final lib3c_data_source_network_wifi dsnw = (lib3c_data_source_network_wifi) widget_config.sources.allocate(lib3c_data_source_network_wifi.class);
    
    public at_widget_data_ap_wifi(Context context, lib3c_widget_config widget_config) {
        super(context, widget_config);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Pairs with the allocate in the field initializer, so the source is handed back through
        // the same sources object it came from.
        widget_config.sources.release(dsnw);
    }
    
    @Override
    public String getDataString() {
        return dsnw.ssid;
    }
    
    @Override
    public boolean isInteger() {
        // The value is a name, not a number, so the widget must treat it as text.
        return false;
    }

    @Override
    public boolean isScalable() {
        return false;
    }

    @Override
    public int getIconMaterial(boolean dark_theme) {
        return dark_theme ? ccc71.nm.R.drawable.ic_action_wifi_ap_light : ccc71.nm.R.drawable.ic_action_wifi_ap;
    }
}
