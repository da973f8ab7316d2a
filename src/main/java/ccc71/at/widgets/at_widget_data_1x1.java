/*
 * Builds the RemoteViews for a 1x1 data widget and lets the 2x1 variant reuse its helpers.
 * initialize copies this widget's stored preferences and data sources into the shared config.
 * getRemoteView then reads those fields to inflate a dark or light layout, set its texts, icon,
 * side level bars and click intents, and store the result on config.remoteViews. updateWidget
 * pushes that view to the app widget manager. The batteryMonitor field is connected lazily when a
 * charge-dependent icon is drawn and released in uninitialize, so initialize must run before any
 * render.
 */
package ccc71.at.widgets;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import app.core.AppHelper;
import app.core.BatteryMonitor;
import app.core.ChargingStatus;
import app.core.SettingsItem;
import app.core.UiHelper;

import lib3c.lib3c_root;
import lib3c.widgets.R;
import lib3c.widgets.data.lib3c_widget_config;
import lib3c.widgets.data.lib3c_widget_data;
import lib3c.widgets.data.lib3c_widgets_resources;
import lib3c.widgets.lib3c_widget_base;
import lib3c.widgets.lib3c_widgets;

public class at_widget_data_1x1 extends lib3c_widget_base {
	/**
	 * Bound lazily by setIconResource for icons 128 and up, then reused on later renders until
	 * uninitialize unbinds it and resets it to null.
	 */
	public BatteryMonitor batteryMonitor = null;
	public static final int defaultIndex = 0;
	
	/**
	 * Points the click of view_id at the shortcut found for action_id. Any exception from lookup
	 * or intent creation is logged and leaves the view without a new click handler.
	 */
	public static void setShortcutIntent(Context context, RemoteViews views, int id, int view_id, int action_id) {
        Context ctx = context.getApplicationContext();
        try {
        	SettingsItem shortcutId = UiHelper.findShortcutById(action_id);
            Intent intent = UiHelper.createShortcutIntent(ctx, shortcutId);
            
            // An id of -1 means no widget context, so the extra is left out.
            if (id != -1) {
            	intent.putExtra("ccc71.at.current_widget_id", id);
            }
            
		    // Using the widget id as request code keeps one PendingIntent per widget, so
		    // FLAG_UPDATE_CURRENT only refreshes that widget's own extras.
		    PendingIntent pendingIntent = PendingIntent.getActivity(ctx, id, intent,  
		    		PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		    if (pendingIntent != null) {
		        views.setOnClickPendingIntent(view_id, pendingIntent);
		    }
        }
		catch (Exception e) {
			Log.e("3c.widgets", "Failed to add shortcut to widget", e);
		}
	}

	/**
	 * Rebuilds the left or right level bar from the data's percent. A null data source or a
	 * failing getDataPercent gives level 0 and the empty bar.
	 */
	public static void showBatteryLevel(Context context, RemoteViews views, boolean right, lib3c_widget_data data, int theme) {
		int level = 0;
		boolean reverse = false;

		if (data != null) {
			try {
				level = data.getDataPercent();
			}
			catch (Exception e) {
				// ignore
			}
			reverse = data.isReversed();
		}
		int resource_id = 0;
		if (right)
			resource_id = R.id.right_level;
		else resource_id = R.id.left_level;
    	views.removeAllViews(resource_id);
    	RemoteViews batteryRemoteViews = null;
    	// Out-of-range values are clamped: -5 uses level_00 and 120 uses level_100, so only 1 to
    	// 99 index battery_level_layouts.
    	if (level <= 0) {
    		batteryRemoteViews = new RemoteViews(context.getPackageName(), R.layout.level_00);
    		views.addView(resource_id, batteryRemoteViews);
    	}
    	else if (level >= 100) {
    		batteryRemoteViews = new RemoteViews(context.getPackageName(), R.layout.level_100);
    		views.addView(resource_id, batteryRemoteViews);
    	}
    	else {
        	batteryRemoteViews = new RemoteViews(context.getPackageName(), lib3c_widgets_resources.battery_level_layouts[level]);
        	views.addView(resource_id, batteryRemoteViews);
    	}
		// Theme 6 picks the fill by level, and every other theme takes a fixed fill from
		// battery_level_colors.
		if (theme != 6)
			batteryRemoteViews.setImageViewResource(R.id.battery_level_fill, battery_level_colors[theme]);
		else {
			// Reversed data is graded on its complement: a reversed 30 becomes 70 and gets
			// scale_white, while exactly 100 gets scale_ics.
			if (reverse) level = 100 - level;
			if (level == 100) {
				batteryRemoteViews.setImageViewResource(R.id.battery_level_fill, R.drawable.scale_ics);
			}
			else {
				if (level > 80)
					batteryRemoteViews.setImageViewResource(R.id.battery_level_fill, R.drawable.scale);
				else if (level > 60)
					batteryRemoteViews.setImageViewResource(R.id.battery_level_fill, R.drawable.scale_white);
				else if (level > 40)
					batteryRemoteViews.setImageViewResource(R.id.battery_level_fill, R.drawable.scale_yellow);
				else if (level > 20)
					batteryRemoteViews.setImageViewResource(R.id.battery_level_fill, R.drawable.scale_orange);
				else 
					batteryRemoteViews.setImageViewResource(R.id.battery_level_fill, R.drawable.scale_moto);
			}
		}
	}

	/**
	 * Index -1 keeps the view as a blank spacer, and any other negative index hides it. A
	 * non-negative index shows it, with text and color from data.
	 */
	public static void setDataText(RemoteViews views, int viewId, int index, lib3c_widget_data data) {
		if (index < 0) {
			if (index == -1) {
				// Space entry
		    	views.setViewVisibility(viewId, View.VISIBLE);
				views.setTextViewText(viewId, "");
			}
			else {
		    	views.setViewVisibility(viewId, View.GONE);
			}
		}
		else {
	    	views.setViewVisibility(viewId, View.VISIBLE);
	    	// With null data the view is shown but keeps its current text and color.
	    	if (data != null) {
		    	try {
		        	views.setTextViewText(viewId, data.getDataString());
		    	}
		    	catch (Exception e) {
		    		views.setTextViewText(viewId, "");
		    	}
	        	views.setTextColor(viewId, data.getColor());
	    	}
		}
	}
	
	/**
	 * Icon -1 hides the view. Values of 128 and up pick a charging or discharging image, values
	 * inside icon_rsc are table indexes, and anything larger is used directly as a drawable id.
	 */
	public final void setIconResource(Context context, RemoteViews views, int iconId, int icon) {
		if (icon == -1) {
        	views.setViewVisibility(iconId, View.GONE);
		}
		else {
        	views.setViewVisibility(iconId, View.VISIBLE);
			// The offset is the table index: icon 130 uses entry 2 of icon_chg_rsc or
			// icon_dis_rsc.
			if (icon >= 128) {
				// icons from 128 up depend on the charging state
				if (batteryMonitor == null)
					batteryMonitor = BatteryMonitor.connectBatteryService(context);
				boolean plugged = false;
				try { 
					// Any status other than 0 counts as plugged. A missing service or an exception
					// leaves plugged false, so the discharging image is shown.
					plugged = batteryMonitor != null && batteryMonitor.service != null
							&& ((ChargingStatus) batteryMonitor.service).getBatteryStatus() != 0;
				} catch (Exception e) {
					Log.e("3c.widgets", "Failed to get battery plugged state!", e);
				}
				if (plugged) {
					views.setImageViewResource(iconId, lib3c_widgets_resources.icon_chg_rsc[icon - 128]);
				}
	    		else {
                	// Not plugged, discharging
                	views.setImageViewResource(iconId, lib3c_widgets_resources.icon_dis_rsc[icon - 128]);
	    		}
			}
			else if (icon < lib3c_widgets_resources.icon_rsc.length) {
				views.setImageViewResource(iconId, lib3c_widgets_resources.icon_rsc[icon]);
			}
			else {
				views.setImageViewResource(iconId, icon);
			}
		}
	}

	/**
	 * Synchronized on this instance, so renders of widgets sharing it do not interleave and do not
	 * connect batteryMonitor twice.
	 */
	@Override
	public synchronized RemoteViews getRemoteView(lib3c_widget_config config, Context context, boolean landscape, boolean overallMode, int theme) {
		// Encodes which side bars are on as a two-bit value: left adds 2 and right adds 1. For
		// example, left only gives 2 and both give 3. The value also selects the row of
		// backgrounds_1x1.
		int index = 0;
        
        // get left/right position
        if (config.left != 0)
        	index += 2;
        if (config.right != 0)
        	index += 1;
        
    	int layout_id = R.layout.pmw_widget_1x1_s3;
        if (config.isLight()) layout_id = R.layout.pmw_widget_1x1_s3_light;
    	RemoteViews views = new RemoteViews(context.getPackageName(), layout_id);
    	// Stored before updatePadding, which receives only the config and so finds these views
    	// through it.
    	config.remoteViews = views;
    	
    	updatePadding(context, config);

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
        	views.setViewVisibility(R.id.right_level, View.VISIBLE);
    		views.setViewVisibility(R.id.left_level, View.VISIBLE);
    	}
    	
        // A bg_type beyond the row keeps the layout's own background.
        if (config.bg_type < lib3c_widgets_resources.backgrounds_1x1[index].length)
        	views.setImageViewResource(R.id.process_monitor, lib3c_widgets_resources.backgrounds_1x1[index][config.bg_type]);

        views.setTextColor(R.id.process_memory, config.text_color);
        views.setTextColor(R.id.process_count, config.text_color);
        
        showLabel(context, views, config);
    	
        // center holds a 1-based choice with 0 meaning icon mode, so center 1 reads data index 0.
        // The text color here follows the light or dark layout, not text_color.
        if (config.center != 0) {
    		views.setViewVisibility(R.id.process_bmp, View.GONE);
    		views.setViewVisibility(R.id.center_value, View.VISIBLE);
    		if (config.isLight()) views.setTextColor(R.id.center_value, Color.BLACK);
    		else views.setTextColor(R.id.center_value, Color.WHITE);
    		setDataText(views, R.id.center_value, config.center - 1, config.center_data);
            if (config.font_size != 0)
	        	views.setFloat(R.id.center_value, "setTextSize", config.font_size);
    	}
    	else {
    		views.setViewVisibility(R.id.process_bmp, View.VISIBLE);
    		views.setViewVisibility(R.id.center_value, View.GONE);
        	setIconResource(context, views, R.id.process_bmp, config.icon);
        }

        // click actions for the widget and its label
        setShortcutIntent(context, views, config.widget_id, R.id.frame_layout, config.action);
        // The label uses its own action when one is set (not -1) and otherwise repeats the
        // widget's action.
        if (config.action_label != -1)
        	setShortcutIntent(context, views, config.widget_id, R.id.label_bg, config.action_label);
        else setShortcutIntent(context, views, config.widget_id, R.id.label_bg, config.action);
        
        setDataText(views, R.id.process_memory, config.bottom, config.bottom_data);
        setDataText(views, R.id.process_count, config.top, config.top_data);
        if (config.font_size != 0) {
        	views.setFloat(R.id.process_memory, "setTextSize", config.font_size);
        	views.setFloat(R.id.process_count, "setTextSize", config.font_size);
        }
        
        // The bars use config.theme, not the theme argument.
        showBatteryLevel(context, views, true, config.right_data, config.theme);
        showBatteryLevel(context, views, false, config.left_data, config.theme);
    	
    	return views;
	}

	/**
	 * Fills config from stored preferences; getRemoteView relies on every field set here.
	 */
	@Override
	public void initialize(lib3c_widget_config config, Context context) {
		config.text_color = lib3c_widgets.getWidgetTextColor(context, config.widget_id);
		config.avg_color = lib3c_widgets.getWidgetEstAvgColor(context, config.widget_id);
		config.rt_color = lib3c_widgets.getWidgetEstRTColor(context, config.widget_id);
		config.cur_color = lib3c_widgets.getWidgetEstCurColor(context, config.widget_id);
		config.font_size = lib3c_widgets.getWidgetFontSize(context, config.widget_id);
		config.icon = lib3c_widgets.getWidgetIcon(context, config.widget_id);
		config.top = lib3c_widgets.getWidgetTop(context, config.widget_id);
		config.bottom = lib3c_widgets.getWidgetBottom(context, config.widget_id);
		config.center = lib3c_widgets.getWidgetCenter(context, config.widget_id);
		config.left = lib3c_widgets.getWidgetLeft(context, config.widget_id);
		config.right = lib3c_widgets.getWidgetRight(context, config.widget_id);
		// left, right and center are stored 1-based with 0 as off, so they are shifted down before
		// lookup, while top and bottom are used as stored.
		config.left_data = lib3c_widget_data.getWidgetData(context, config, config.left - 1);
		config.right_data = lib3c_widget_data.getWidgetData(context, config, config.right - 1);
		config.top_data = lib3c_widget_data.getWidgetData(context, config, config.top);
		config.bottom_data = lib3c_widget_data.getWidgetData(context, config, config.bottom);
		config.center_data = lib3c_widget_data.getWidgetData(context, config, config.center - 1);
		
		// padding
		config.padding_bottom = lib3c_widgets.getWidgetPaddingBottom(context, config.widget_id);
    	config.padding_top = lib3c_widgets.getWidgetPaddingTop(context, config.widget_id);

		// On Android 12 and later, half the system corner radius is added to the top padding, and
		// also to the bottom when show_label is 2. A 16 px radius adds 8 px. This is skipped only
		// when show_label is 2 and the background supports rounding.
		if (AppHelper.isSdkAtLeast(android.os.Build.VERSION_CODES.S)) {
			// pad by half the system widget corner radius
			if (config.show_label != 2 ||
	    			!lib3c_widgets_resources.widget_supports_rounding[config.bg_type]) {
		    	int corner = (int) context.getResources().getDimension(android.R.dimen.system_app_widget_background_radius);
		    	config.padding_top += (int) (corner * 0.5);
	        	if (config.show_label == 2) {
			    	config.padding_bottom += (int) (corner * 0.5);
	        	}
	    	}
    	}
	}

	/**
	 * Unbinds only when a root context exists and the service is connected. The field is reset to
	 * null regardless, so the next charge-dependent icon reconnects.
	 */
	@Override
	public void uninitialize(lib3c_widget_config config, Context context, int index) {
		if (batteryMonitor != null) {
			// unbind from service
			Context ctx = lib3c_root.getContext();
			if (ctx != null && batteryMonitor != null && batteryMonitor.service != null) {
				AppHelper.unbindServiceSafe(ctx, batteryMonitor);
				batteryMonitor.service = null;
			}
	        batteryMonitor = null;
		}
	}

	/**
	 * Does nothing while overallAppWidgetManager is null. Otherwise it rebuilds the whole view and
	 * replaces the widget's current one.
	 */
	@Override
	public void updateWidget(lib3c_widget_config config, Context context,
			boolean landscape, boolean overallMode, int theme) {
		if (overallAppWidgetManager != null) 
			overallAppWidgetManager.updateAppWidget(config.widget_id, getRemoteView(config, context, landscape, overallMode, theme));
	}

	@Override
	public void updateSettings(lib3c_widget_config config, Context context) {
		/* nothing to do */
	}
}
