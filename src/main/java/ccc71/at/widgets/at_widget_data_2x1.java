/*
 * Renders a 2x1 data widget with four corner texts, a center text, top and bottom icons and side
 * level bars, reusing the 1x1 helpers. initialize first runs the 1x1 loading, then adds or
 * overrides the 2x1-specific fields.
 */
package ccc71.at.widgets;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import lib3c.widgets.R;
import lib3c.widgets.data.lib3c_widget_config;
import lib3c.widgets.data.lib3c_widget_data;
import lib3c.widgets.data.lib3c_widgets_resources;
import lib3c.widgets.lib3c_widgets;

public class at_widget_data_2x1 extends at_widget_data_1x1 {

	/**
	 * Same flow as the 1x1 render, but every text view uses text_color and both icons are always
	 * drawn.
	 */
	@Override
	public final synchronized RemoteViews getRemoteView(lib3c_widget_config config, Context context, boolean landscape, boolean overallMode, int theme) {
    	int layout_id = R.layout.pmw_widget_2x1_ds_s3;
        if (config.isLight()) layout_id = R.layout.pmw_widget_2x1_ds_s3_light;
    	RemoteViews views = new RemoteViews(context.getPackageName(), layout_id);
    	config.remoteViews = views;
    	
    	updatePadding(context, config);

    	// Same two-bit encoding: left adds 2 and right adds 1. For example, right only gives 1,
    	// which shows just right_level and selects row 1 of backgrounds_1x1.
    	int index = 0;
    	
    	// left/right
        if (config.left != 0)
        	index += 2;
        if (config.right != 0)
        	index += 1;
    	
    	if (index == 0) {
    		views.setViewVisibility(R.id.right_level, View.GONE);
    		views.setViewVisibility(R.id.left_level, View.GONE);
    	}
        else if (index == 1) {
    		views.setViewVisibility(R.id.right_level, View.VISIBLE);
    		views.setViewVisibility(R.id.left_level, View.GONE);
    	}
        else if (index == 2) {
        	views.setViewVisibility(R.id.right_level, View.GONE);
    		views.setViewVisibility(R.id.left_level, View.VISIBLE);
    	}
        else {
	    	// index == 3
        	views.setViewVisibility(R.id.right_level, View.VISIBLE);
    		views.setViewVisibility(R.id.left_level, View.VISIBLE);
    	}

        // Unlike the 1x1 render, bg_type is not range-checked here.
        views.setImageViewResource(R.id.widget_bg, lib3c_widgets_resources.backgrounds_1x1[index][config.bg_type]);
        
		views.setTextColor(R.id.pmw_text_top_left, config.text_color);
		views.setTextColor(R.id.pmw_text_top_right, config.text_color);
		views.setTextColor(R.id.pmw_text_bottom_left, config.text_color);
		views.setTextColor(R.id.pmw_text_bottom_right, config.text_color);
		views.setTextColor(R.id.pmw_text_center, config.text_color);
		
        showLabel(context, views, config);
        
        setIconResource(context, views, R.id.pmw_icon_bottom, config.icon);
        setIconResource(context, views, R.id.pmw_icon_top, config.icon_top);

        // center is passed without the 1x1 minus-one shift. So 0 is a real data index, -1 is a
        // blank spacer and other negatives hide the text.
        setDataText(views, R.id.pmw_text_center, config.center, config.center_data);

        // click actions for the widget and its label
        setShortcutIntent(context, views, config.widget_id, R.id.frame_layout, config.action);
        if (config.action_label != -1)
        	setShortcutIntent(context, views, config.widget_id, R.id.label_bg, config.action_label);
        else setShortcutIntent(context, views, config.widget_id, R.id.label_bg, config.action);
        
        // Each corner follows setDataText: -1 leaves a blank slot, other negatives hide it, and 0
        // or more shows that data.
        setDataText(views, R.id.pmw_text_bottom_left, config.bottom_left, config.bottom_left_data);
        setDataText(views, R.id.pmw_text_top_left, config.top_left, config.top_left_data);
        setDataText(views, R.id.pmw_text_bottom_right, config.bottom_right, config.bottom_right_data);
        setDataText(views, R.id.pmw_text_top_right, config.top_right, config.top_right_data);
        
        if (config.font_size != 0) {
        	views.setFloat(R.id.pmw_text_center, "setTextSize", config.font_size);
        	views.setFloat(R.id.pmw_text_bottom_left, "setTextSize", config.font_size);
        	views.setFloat(R.id.pmw_text_top_left, "setTextSize", config.font_size);
        	views.setFloat(R.id.pmw_text_bottom_right, "setTextSize", config.font_size);
        	views.setFloat(R.id.pmw_text_top_right, "setTextSize", config.font_size);
        }
        
        showBatteryLevel(context, views, true, config.right_data, config.theme);
        showBatteryLevel(context, views, false, config.left_data, config.theme);
        
    	return views;
	}
	
	/**
	 * super.initialize must come first, because the lines after it overwrite the 1x1 values of
	 * center, center_data and icon with their 2x1 settings.
	 */
	@Override
	public final void initialize(lib3c_widget_config config, Context context) {
		// text and icon colors are loaded by parent
		super.initialize(config, context);
		
		// load widget preferences for that id
		config.top_left = lib3c_widgets.getWidgetTopLeft(context, config.widget_id);
		config.bottom_left = lib3c_widgets.getWidgetBottomLeft(context, config.widget_id);
		config.top_left_data = lib3c_widget_data.getWidgetData(context, config, config.top_left);
		config.bottom_left_data = lib3c_widget_data.getWidgetData(context, config, config.bottom_left);
		config.top_right = lib3c_widgets.getWidgetTopRight(context, config.widget_id);
		config.bottom_right = lib3c_widgets.getWidgetBottomRight(context, config.widget_id);
		config.top_right_data = lib3c_widget_data.getWidgetData(context, config, config.top_right);
		config.bottom_right_data = lib3c_widget_data.getWidgetData(context, config, config.bottom_right);
		// Replaces the 1-based 1x1 center, and its data is looked up without shifting.
		config.center = lib3c_widgets.getWidget2x1Center(context, config.widget_id);
		config.center_data = lib3c_widget_data.getWidgetData(context, config, config.center);
		config.icon_top = lib3c_widgets.getWidgetIconTop(context, config.widget_id);
		// The bottom icon takes over the icon field that the 1x1 loading filled.
		config.icon = lib3c_widgets.getWidgetIconBottom(context, config.widget_id);
	}
}
