package lib3c.widgets.data;

import android.widget.RemoteViews;

import java.util.List;

import lib3c.widgets.lib3c_widget_base;
import lib3c.widgets.sources.lib3c_data_sources;

/**
 * Settings and state of one widget instance: what each slot shows, its look and the data items
 * drawing from the shared data sources.
 */
public class lib3c_widget_config {
    public lib3c_data_sources sources;
    public lib3c_widget_base widget;
    public RemoteViews remoteViews;
    public String label;
    public List<?> currentToggles;

    public int widget_id;
    public int bg_type, currentBackgroundId, currentBackgroundLabel;
    public int show_label, label_color;
    public int icon, icon_top, action, action_label, theme;
    public int text_color, charge_color, discharge_color, avg_color, rt_color, cur_color;
    public int font_size;
    public int top, bottom, center, left, right, top_left, top_right, bottom_left, bottom_right;
    public int padding_top, padding_bottom;
    public int graph_color, graph2_color, graph_up_color, graph_down_color, graph2_up_color, graph2_down_color;
    public int gauge_size, empty_gauge_size;
    public int max_gauge_percent_colors = -1;
    public int[] gauge_colors = new int[5];
    public int[] gauge_percent_colors = new int[5];

    public boolean show_label_bg, show_percent, shows_batt, shows_duration, need_full_refresh;

    public lib3c_widget_data top_data, bottom_data, center_data, left_data, right_data;
    public lib3c_widget_data top_left_data, top_right_data, bottom_left_data, bottom_right_data;

    public lib3c_widget_config(lib3c_data_sources sources) {
        this.sources = sources;
    }

    /**
     * Light backgrounds are those whose label drawable is the white one.
     */
    public boolean isLight() {
        return bg_type >= 0 && bg_type < lib3c_widgets_resources.widget_labels.length
                && lib3c_widgets_resources.widget_labels[bg_type] == lib3c.widgets.R.drawable.widget_label_white;
    }
}
