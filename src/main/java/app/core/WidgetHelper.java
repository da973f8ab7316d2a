package app.core;

import android.content.Context;
import android.graphics.Color;

import ccc71.nm.R;

/**
 * Reads the overlay widget settings: colours stored as "#AARRGGBB" strings, the font size and the
 * data source id of each cell.
 */
public final class WidgetHelper {
    public static int getTextColor(Context context) {
        return readColor(context, R.string.PREFSKEY_OVERLAY_WIDGET_TEXT_COLOR, Color.WHITE);
    }

    /**
     * 0 means no outline colour is set.
     */
    public static int getOutlineColor(Context context) {
        return readColor(context, R.string.PREFSKEY_OVERLAY_WIDGET_OUTLINE_COLOR, 0);
    }

    public static void setColor(Context context, int key, int color) {
        PreferenceEditor editor = AppHelper.newEditor();
        editor.putString(context.getString(key), String.format("#%08X", color));
        AppHelper.commitEditor(editor);
    }

    public static int getFontSize(Context context) {
        try {
            return Integer.parseInt(AppHelper.getPreferences().getString(context.getString(R.string.PREFSKEY_OVERLAY_WIDGET_FONT_SIZE), "12", false));
        } catch (NumberFormatException e) {
            return 12;
        }
    }

    /**
     * The data source id stored for a cell; defaultRes names the default id string, 0 means the
     * cell is empty (-1).
     */
    public static int getWidgetData(Context context, int key, int defaultRes) {
        String def = defaultRes != 0 ? context.getString(defaultRes) : "-1";
        return Integer.parseInt(AppHelper.getPreferences().getString(context.getString(key), def, false));
    }

    private static int readColor(Context context, int key, int def) {
        String value = AppHelper.getPreferences().getString(context.getString(key), null, false);
        if (value == null || value.isEmpty())
            return def;
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }
}
