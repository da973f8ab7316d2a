/*
 * Declares one network widget category and the network data widgets offered in it. Each WidgetInfo
 * pairs a numeric id with a name string and the class that provides its data. The net count entry
 * is built apart from the others so its availability can be tied to SDK 29 or later. getWidgetType
 * answers 0 for any id, and isRefreshableWidget answers true for any id.
 */
package lib3c.ui;

import app.core.AppHelper;
import app.core.WidgetProvider;
import app.core.WidgetCategory;
import app.core.WidgetInfo;

import ccc71.nm.R;

import lib3c.widgets.network.at_widget_data_ap_wifi;
import lib3c.widgets.network.at_widget_data_freq_wifi;
import lib3c.widgets.network.at_widget_data_net_count;
import lib3c.widgets.network.at_widget_data_net_receive;
import lib3c.widgets.network.at_widget_data_net_send;
import lib3c.widgets.network.at_widget_data_net_total;
import lib3c.widgets.network.at_widget_data_signal_apn;
import lib3c.widgets.network.at_widget_data_signal_wifi;
import lib3c.widgets.network.at_widget_data_speed_wifi;

public class lib3c_widgets implements WidgetProvider {

    @Override
    public WidgetCategory[] getAvailableCategories() {
        // A single category with id 7, the net name string and an icon resource.
        WidgetCategory category = new WidgetCategory();
        category.id = 7;
        category.nameRes = R.string.text_net;
        category.iconRes = 2131231503;
        return new WidgetCategory[] {
                category,
        };
    }

    @Override
    public WidgetInfo[] getAvailableWidgets() {
        // Built before the array so that available can be set on it. The other entries keep
        // whatever WidgetInfo gives by default.
        WidgetInfo netCount = new WidgetInfo(53, lib3c.widgets.network.R.string.widget_net_count, at_widget_data_net_count.class);
        netCount.available = AppHelper.isSdkAtLeast(29);
        // Entries are returned in this order, not id order: 52 comes before 51, and 53 comes last.
        return new WidgetInfo[] {
                // Network
                new WidgetInfo(32, R.string.widget_net_total, at_widget_data_net_total.class),
                new WidgetInfo(33, lib3c.widgets.network.R.string.widget_net_send, at_widget_data_net_send.class),
                new WidgetInfo(34, lib3c.widgets.network.R.string.widget_net_receive, at_widget_data_net_receive.class),
                new WidgetInfo(44, lib3c.widgets.network.R.string.widget_net_signal_apn, at_widget_data_signal_apn.class),
                new WidgetInfo(45, lib3c.widgets.network.R.string.widget_net_signal_wifi, at_widget_data_signal_wifi.class),
                new WidgetInfo(46, lib3c.widgets.network.R.string.widget_net_ap_wifi, at_widget_data_ap_wifi.class),
                new WidgetInfo(52, lib3c.widgets.network.R.string.widget_net_freq_wifi, at_widget_data_freq_wifi.class),
                new WidgetInfo(51, lib3c.widgets.network.R.string.widget_net_speed_wifi, at_widget_data_speed_wifi.class),
                netCount,
        };
    }

    @Override
    public int getWidgetType(int id) {
        // Returns 0 for any id passed, including ids not in getAvailableWidgets.
        return 0;
    }

    /**
     * There is no id check, so this returns true even for ids this provider never lists.
     */
    public boolean isRefreshableWidget(int id) {
        return true;
    }
}
