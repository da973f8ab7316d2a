/*
 * Service-side entry points for widget requests, each forwarding to lib3c_widget_base or
 * lib3c_widgets_scheduler, most after initializing app preferences. Bulk updates are deferred onto
 * the main looper. Settings changes rebuild one widget's cached configuration and redraw it.
 * Preview requests build RemoteViews from the cached configuration, retrying once.
 */
package lib3c.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import app.core.AppHelper;
import app.core.WidgetUpdateRunnable;
import app.core.WidgetsServiceStub;

import ccc71.at.widgets.at_widget_data_1x1;

import lib3c.widgets.data.lib3c_widget_config;

public class lib3c_widgets_server extends WidgetsServiceStub {
    private final Context context;

    public lib3c_widgets_server(Context ctx) {
        context = ctx;
    }

    @Override
    public void updateWidgets() {
        int defaultIndex = at_widget_data_1x1.defaultIndex;
        // update all widgets after a one second delay
        new Handler(Looper.getMainLooper()).postDelayed(new WidgetUpdateRunnable(context, 0), 1000);
    }

    @Override
    public void updateWidgetSettings(int wid) {
        AppHelper.initPreferences(context);

        // clean up so an update creates a new widget, so it's both a create and update
        synchronized (lib3c_widget_base.overallWidgetData) {
            // Each shared collection is locked separately, only while it changes.
            lib3c_widget_base.overallWidgetData.remove(wid);
        }
        synchronized (lib3c_widget_base.overallAppWidgetIds) {
            if (!lib3c_widget_base.overallAppWidgetIds.contains(wid))
                lib3c_widget_base.overallAppWidgetIds.add(wid);
        }

        lib3c_widget_config config;
        try {
            // Order matters: settings go onto the new config, data sources are refreshed, then the
            // widget is drawn with the application context. Any failure is only logged, leaving
            // the widget as far as the steps got.
            config = lib3c_widget_base.initialize(context, wid);
            config.widget.updateSettings(config, context);
            lib3c_widget_base.widgets_data_sources.updateAll();
            config.widget.updateWidget(config, context.getApplicationContext(), false, false, -1);
        } catch (Exception e) {
            Log.e("3c.widgets", "Failed to update widget settings " + wid, e);
        }
    }

    @Override
    public void updateScheduling() {
        AppHelper.initPreferences(context);

        lib3c_widgets_scheduler.updateSettings(context, false);
    }

    @Override
    public RemoteViews getRemoteViews(int wid) {
        AppHelper.initPreferences(context);

        // build widget remote views on demand
        lib3c_widget_config config;
        // Read without locking overallWidgetData; an id not yet initialized yields null.
        config = lib3c_widget_base.overallWidgetData.get(wid);

        if (config != null) {
            if (config.widget != null) {
                Log.e("3c.widgets", "widget preview " + wid + " is being made on " + config.widget.getClass().getSimpleName());

                // update_single is set before building and is not reset here.
                lib3c_widget_base.update_single = true;

                try {
                    return config.widget.getRemoteView(config, context, false, false, -1);
                } catch (Exception e) {
                    Log.e("3c.widgets", "Failed to create widget preview  " + wid, e);
                    // Second attempt after 50 ms; a second failure returns null.
                    try {
                        // wait a bit and retry
                        SystemClock.sleep(50);
                        return config.widget.getRemoteView(config, context, false, false, -1);
                    } catch (Exception e2) {
                        Log.e("3c.widgets", "Failed to create widget preview  " + wid, e2);
                        return null;
                    }
                }
            } else
                Log.e("3c.widgets", "widget preview  " + wid + " has no base");
        } else
            Log.e("3c.widgets", "Cannot find unknown widget preview " + wid);

        return null;
    }

    @Override
    public void updateToggleWidgets(String clazz, boolean full) {
        try {
            // The class comes from a caller-supplied name; an unknown name or any error during the
            // update is only logged.
            Class classType = Class.forName(clazz);
            lib3c_widget_base.updateWidgets(context, classType, false, false, full);
        } catch (Throwable e) {
            Log.e("3c.widgets", "Failed to refresh toggle widget class " + clazz);
        }
    }
}
