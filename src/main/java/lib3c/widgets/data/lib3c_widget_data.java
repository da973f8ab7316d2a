package lib3c.widgets.data;

import android.content.Context;
import android.util.Log;

import app.core.WidgetInfo;
import app.core.WidgetProvider;

/**
 * One data item shown in a widget slot. Subclasses read their values from data sources
 * allocated from widget_config.sources and release them in finalize.
 */
public abstract class lib3c_widget_data {
    public final Context context;
    public final lib3c_widget_config widget_config;

    public lib3c_widget_data(Context context, lib3c_widget_config widget_config) {
        this.context = context;
        this.widget_config = widget_config;
    }

    /**
     * Creates the data item registered under the given id, or an empty item for an unknown id
     * (e.g. -1) or when the item cannot be created.
     */
    public static lib3c_widget_data getWidgetData(Context context, lib3c_widget_config config, int id) {
        for (WidgetInfo wi : WidgetProvider.getInstance().getAvailableWidgets()) {
            if (wi.id == id && wi.widgetClass != null) {
                try {
                    return (lib3c_widget_data) wi.widgetClass.getConstructors()[0].newInstance(context, config);
                } catch (Exception e) {
                    Log.e("3c.widgets", "Failed to create widget data " + id, e);
                }
                break;
            }
        }
        return new lib3c_data_empty(context, config);
    }

    public int getDataRaw() {
        return 0;
    }

    public int getDataPercent() {
        return getDataRaw();
    }

    public String getDataString() {
        return getDataString(getDataRaw());
    }

    public String getDataString(int value) {
        return String.valueOf(value);
    }

    public int getIconMaterial(boolean dark_theme) {
        return 0;
    }

    public boolean isScalable() {
        return true;
    }

    public boolean isInteger() {
        return true;
    }

    public boolean isReversed() {
        return false;
    }

    public int getColor() {
        return widget_config.text_color;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
}
