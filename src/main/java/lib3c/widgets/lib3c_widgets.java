/*
 * Reads and writes home-screen widget settings in the app's preference store, most of them per
 * widget id and a few shared by all widgets, and works out a widget's kind and size from the
 * system AppWidgetManager. Getters fetch the store through AppHelper.getPreferences, build a key
 * from a string resource and usually the widget id or a slot number, and fall back to a default
 * when nothing is stored. Most setters open an editor with AppHelper.newEditor, put one or two
 * entries and commit through AppHelper.commitEditor, while the color setters hand the editor to
 * DateUtil.formatColor instead. Keys come either from plain concatenation of the resource text, an
 * optional "_" and the id, or from DateUtil.buildKey. Toggle settings are kept as one string
 * joined by the separator field and split again by the toggle parsers, and many numeric settings
 * are stored as strings and turned back into ints with Integer.parseInt.
 */
package lib3c.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Color;

import app.core.WidgetProvider;
import app.core.AppHelper;
import app.core.PrefsStore;
import app.core.PreferenceEditor;
import app.core.DateUtil;
import app.core.WidgetInfo;

import lib3c.lib3c_root;

/**
 * A bunch of static methods for widgets
 */
@SuppressWarnings("ALL")
public class lib3c_widgets {
    public static final String TAG = "3c.widgets";
    
    /**
     * Order matters: getWidgetType turns a registry number into a constant by indexing values(),
     * so ordinal 0 is Widget_, 1 is Widget_1x1 and so on up to 7 for Widget_Single. Inserting,
     * removing or reordering constants changes which type an existing registry number maps to.
     */
    public enum WidgetTypes {
        Widget_, 
        Widget_1x1, 
        Widget_2x1, 
        Widget_Graph, 
        Widget_T1x1, 
        Widget_T4X1, 
        Widget_Summary, 
        Widget_Single
    }
    
    /**
     * Splits a stored toggle value into a leading int, a name and an optional trailing part, e.g.
     * "5+Wifi+on". It is public, static and not final, so reassigning it changes how every later
     * call to the toggle parsers splits values that were stored with the old separator.
     */
    public static String separator = "+";

    /**
     * Returns a count of cells, not a width in pixels or dp. The provider's minWidth is divided by
     * the display density to get dp, and then the n * 70 - 30 rule is inverted. Example: minWidth
     * 500 px at density 2.0 gives 250 dp, and (250 + 30) / 70 = 4 cells.
     */
    public static int getCurrentWidgetCellWidth(Context context, int appWidgetId) {
        AppWidgetProviderInfo pi = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
        if (pi != null) {
            float scale = context.getResources().getDisplayMetrics().density;
            int dp = (int) (pi.minWidth / scale);
            // a widget spanning n cells has a minimum width of about 70 * n - 30 dp
            int margin = 70;
            // Integer division rounds down, so 179 dp gives 209 / 70 = 2 cells rather than 3.
            int cells = (dp + 30) / margin;
            // Anything under two cells is reported as two, e.g. 40 dp gives (40 + 30) / 70 = 1,
            // which is raised to 2.
            if (cells < 2) cells = 2;
            return cells;
        }
        // When the manager returns no provider info for this id, the same floor of two cells is
        // returned.
        return 2;
    }

    /**
     * Reads the color for one zero-based slot of a widget. The key stores number + 1, so slot 0 of
     * widget 17 is the resource text followed by "_1_17". A missing entry yields 0.
     */
    public static int getSingleColor(Context context, int appWidgetId, int number) {
        PrefsStore prefs = AppHelper.getPreferences();
        String key = context.getString(R.string.PREFSKEY_SINGLE_COLORS) + "_" + (number + 1) + "_" + appWidgetId;
        return prefs.getInt(key, 0);
    }

    /**
     * Same key layout as getSingleColor, but under the percent-colors resource. Returns 0 when
     * nothing is stored.
     */
    public static int getSinglePercent(Context context, int appWidgetId, int number) {
        PrefsStore prefs = AppHelper.getPreferences();
        String key = context.getString(R.string.PREFSKEY_SINGLE_PERCENT_COLORS) + "_" + (number + 1) + "_" + appWidgetId;
        return prefs.getInt(key, 0);
    }

    /**
     * Stored as an int under a DateUtil.buildKey key. The default is an int parsed from a string
     * resource, and it is parsed on every call even when a value exists, so a non-numeric resource
     * makes this throw NumberFormatException.
     */
    public static int getSingleWidgetIconBottom(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the logo position */
        return prefs
                .getInt(
                        DateUtil.buildKey(context, R.string.PREFSKEY_SINGLE_WIDGET_ICON_BOTTOM, new StringBuilder(), appWidgetId),
                        Integer.parseInt(context.getString(R.string.prefs_widget_single_icon_default)));
    }

    /**
     * Unlike the bottom variant, the fallback is a literal -1 rather than a resource value.
     * setSingleWidgetIconTop passes the same arguments to DateUtil.buildKey.
     */
    public static int getSingleWidgetIconTop(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();

        /* Get the logo position */
        return prefs.getInt(
                DateUtil.buildKey(context, R.string.PREFSKEY_SINGLE_WIDGET_ICON_TOP, new StringBuilder(), appWidgetId), -1);
    }

    /**
     * Returns the raw joined toggle string for the widget, or "-1" when none is stored.
     * getToggleType, getToggleName and getToggleData each split the value under this same key.
     */
    public static String getToggle(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        String key = context.getString(R.string.PREFSKEY_TOGGLE_TYPE) + "_" + appWidgetId;

        return prefs.getString(key, "-1", false);
    }

    /**
     * Returns everything after the second separator, or null when there are fewer than two.
     * Example: "5+Wifi+on" gives "on"; "5+A+b+c" gives "b+c", because only the first two
     * separators are consumed; "5+Wifi" and the default "-1" both give null.
     */
    private static String getToggleData(String key) {
        PrefsStore prefs = AppHelper.getPreferences();
        String val = prefs.getString(key, "-1", false);
        
        int pos = val.indexOf(separator);
        if (pos != -1) {
        // Drops the leading part and its separator, so the next indexOf finds the separator that
        // ends the name.
        val = val.substring(pos+1);
            pos = val.indexOf(separator);
            if (pos != -1) return val.substring(pos+1);
        }
        return null;
    }

    /**
     * The key is the resource text with the id appended directly, with no "_". A stored number is
     * returned as is. A missing value, a non-numeric string or any other exception inside the try
     * falls through to the app-wide default: 0 when usesIconThemeSetOne is true, otherwise 1 when
     * usesIconThemeSetTwo is true, otherwise 2. The first check wins if both are true.
     */
    public static int getToggleIconTheme(Context context, int appWidgetId) {
        try {
            String key = context.getString(R.string.PREFSKEY_TOGGLE_ICON_THEME) + appWidgetId;
            PrefsStore prefs = AppHelper.getPreferences();
            String theme = prefs.getString(key, null, false);
            if (theme != null)
                return Integer.parseInt(theme);
        } catch (Exception ex) {
        }
        
        // default's
        if (AppHelper.usesIconThemeSetOne()) return 0;
        else if (AppHelper.usesIconThemeSetTwo()) return 1;
        else return 2;
    }

    /**
     * Builds the same per-widget key as getToggle and delegates to the public
     * getToggleName(String) parser.
     */
    public static String getToggleName(Context context, int appWidgetId) {
        String key = context.getString(R.string.PREFSKEY_TOGGLE_TYPE) + "_" + appWidgetId;
        return getToggleName(key);
    }
    
    /**
     * Parses the text before the first separator as an int; with no separator the whole value is
     * parsed. Example: "5+Wifi" gives 5, "12" gives 12, and the default "-1" gives -1. For
     * "x+Wifi" the NumberFormatException is caught and -1 is returned, so an unparsable value
     * looks the same as a missing one.
     */
    private static int getToggleType(String key) {
        PrefsStore prefs = AppHelper.getPreferences();
        String val = prefs.getString(key, "-1", false);
        
        int pos = val.indexOf(separator);
        try {
            if (pos != -1) {
                val = val.substring(0, pos);
            }
            return Integer.parseInt(val);
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Reads the same PREFSKEY_WIDGET_CENTER entry as getWidgetCenter, and only the fallback
     * resource differs, so a value written by setWidgetCenter is returned by both. Nothing is
     * caught here: stored or default text that isn't a number throws NumberFormatException to the
     * caller.
     */
    public static int getWidget2x1Center(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the center widget id */
        String value = prefs
                .getString(
                        DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_CENTER, new StringBuilder(), appWidgetId),
                        context.getString(R.string.prefs_widget_2x1_center_default), false);
        return Integer.parseInt(value);
    }

    /**
     * The key is the resource text with the id appended, with no "_". Color.parseColor throws
     * IllegalArgumentException on malformed text; that and any other exception yield 0. The
     * default "#00000000" also parses to 0, so a missing value, a bad value and fully transparent
     * black all come back as 0.
     */
    public static int getWidgetBGColor(Context context, int appWidgetId) {
        try {
            String color = AppHelper.getPreferences()
                    .getString(context.getString(R.string.PREFSKEY_WIDGET_BG_COLOR) + appWidgetId, "#00000000", false);
            return Color.parseColor(color);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Stored as an int. 14 is returned when the widget has no entry.
     */
    public static int getWidgetBg(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the widget background */
        return prefs.getInt(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_BG, new StringBuilder(), appWidgetId), 14);
    }

    /**
     * Parses the string stored under the bottom key and falls back to a resource default.
     * getWidgetBottomLeft reads this very key.
     */
    public static int getWidgetBottom(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the widget bottom widget id */
        String value = prefs
                .getString(
                        DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_BOTTOM, new StringBuilder(), appWidgetId),
                        context.getString(R.string.prefs_widget_bottom_default), false);
        return Integer.parseInt(value);
    }

    /**
     * Reads PREFSKEY_WIDGET_BOTTOM, the same entry as getWidgetBottom, and differs only in the
     * fallback resource. A value written by setWidgetBottom therefore changes both results, and
     * the left default applies only while nothing is stored.
     */
    public static int getWidgetBottomLeft(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the widget bottom widget id */
        String value = prefs
                .getString(
                        DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_BOTTOM, new StringBuilder(), appWidgetId),
                        context.getString(R.string.prefs_widget_bottom_left_default), false);
        return Integer.parseInt(value);
    }

    /**
     * Has its own key, which setWidgetBottomRight also passes to DateUtil.buildKey. Non-numeric
     * text is not caught and throws NumberFormatException.
     */
    public static int getWidgetBottomRight(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the widget bottom widget id */
        String value = prefs
                .getString(
                        DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_BOTTOM_RIGHT, new StringBuilder(), appWidgetId),
                        context.getString(R.string.prefs_widget_bottom_right_default), false);
        return Integer.parseInt(value);
    }

    /**
     * Shares PREFSKEY_WIDGET_CENTER with getWidget2x1Center. When nothing is stored, this method
     * parses the general center default resource instead of the 2x1 one.
     */
    public static int getWidgetCenter(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the center widget id */
        String value = prefs
                .getString(
                        DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_CENTER, new StringBuilder(), appWidgetId),
                        context.getString(R.string.prefs_widget_center_default), false);
        return Integer.parseInt(value);
    }

    /**
     * Uses the same parse-or-zero pattern as getWidgetBGColor. A missing entry yields opaque
     * 0xFF96FF8E, while malformed text yields 0.
     */
    public static int getWidgetChargeColor(Context context, int appWidgetId) {
        try {
            String color = AppHelper.getPreferences().getString(
                    context.getString(R.string.PREFSKEY_WIDGET_CHARGE_COLOR) + appWidgetId, "#FF96FF8E", false);
            return Color.parseColor(color);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * An empty stored label counts as unset. Storing "" through setWidgetCustomLabel brings back
     * the resource label rather than showing a blank one.
     */
    public static String getWidgetCustomLabel(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        String key = context.getString(R.string.PREFSKEY_WIDGET_LABEL_TEXT) + "_" + appWidgetId;
        String label = prefs.getString(key, "", false);
        if (label.length() == 0)
            label = context.getString(R.string.text_widget_label);
        return label;
    }

    /**
     * A missing entry falls back to opaque "#FFFF6B66". Malformed text or any other exception
     * gives 0.
     */
    public static int getWidgetDischargeColor(Context context, int appWidgetId) {
        try {
            String color = AppHelper.getPreferences().getString(
                    context.getString(R.string.PREFSKEY_WIDGET_DISCHARGE_COLOR) + appWidgetId, "#FFFF6B66", false);
            return Color.parseColor(color);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Read as a string and parsed, with "9" when absent. Non-numeric text throws
     * NumberFormatException, because there is no try/catch here.
     */
    public static int getWidgetEmptyGaugeSize(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the empty gauge size widget id */
        String value = prefs.getString(
                DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_EMPTY_GAUGE_SIZE, new StringBuilder(), appWidgetId), "9", false);
        return Integer.parseInt(value);
    }

    /**
     * Falls back to "#ff9090ff". Color.parseColor accepts upper- and lower-case hex digits alike.
     * Errors collapse to 0.
     */
    public static int getWidgetEstAvgColor(Context context, int appWidgetId) {
        try {
            String color = AppHelper.getPreferences().getString(
                    context.getString(R.string.PREFSKEY_WIDGET_EST_AVG_COLOR) + appWidgetId, "#ff9090ff", false);
            return Color.parseColor(color);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Same fallback rules as getWidgetEstAvgColor, with its own key and the default "#ffff6060".
     */
    public static int getWidgetEstCurColor(Context context, int appWidgetId) {
        try {
            String color = AppHelper.getPreferences().getString(
                    context.getString(R.string.PREFSKEY_WIDGET_EST_CUR_COLOR) + appWidgetId, "#ffff6060", false);
            return Color.parseColor(color);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Same again for the RT color key, with default "#ff60ff60". Errors collapse to 0.
     */
    public static int getWidgetEstRTColor(Context context, int appWidgetId) {
        try {
            String color = AppHelper.getPreferences().getString(
                    context.getString(R.string.PREFSKEY_WIDGET_EST_RT_COLOR) + appWidgetId, "#ff60ff60", false);
            return Color.parseColor(color);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Returns 0 when unset. setWidgetFontSize passes the same arguments to DateUtil.buildKey and
     * stores whatever string it is given, so a non-numeric size makes this parse throw.
     */
    public static int getWidgetFontSize(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the font size */
        String value = prefs.getString(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_FONT_SIZE, new StringBuilder(), appWidgetId),
                "0", false);
        return Integer.parseInt(value);
    }

    /**
     * Same shape as getWidgetEmptyGaugeSize, with its own key and the same "9" default.
     */
    public static int getWidgetGaugeSize(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the gauge size widget id */
        String value = prefs.getString(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_GAUGE_SIZE, new StringBuilder(), appWidgetId),
                "9", false);
        return Integer.parseInt(value);
    }

    /**
     * A global setting, not per widget, with default 600. The value is parsed without a try/catch,
     * so non-numeric text throws NumberFormatException.
     */
    public static int getWidgetGfxRefreshRate(Context context) {
        String value = AppHelper.getPreferences().getString(context.getString(R.string.PREFSKEY_WIDGET_GFX_REFRESH_RATE), "600", false);
        final int rate = Integer.parseInt(value);
        
        // never go below a rate of 60
        if (rate < 60) return 60;
        // Values of 60 and above pass through unchanged, e.g. 120 stays 120, while 30, 0 or a
        // negative number become 60.
        return rate;
    }

    /**
     * Falls back to opaque "#FF007FFF". Any parse or lookup failure gives 0.
     */
    public static int getWidgetGraph2Color(Context context, int appWidgetId) {
        try {
            String color = AppHelper.getPreferences().getString(
                    context.getString(R.string.PREFSKEY_WIDGET_GRAPH2_COLOR) + appWidgetId, "#FF007FFF", false);
            return Color.parseColor(color);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Falls back to "#FF33b5e5", the same default as getWidgetTextColor. Failures give 0.
     */
    public static int getWidgetGraphColor(Context context, int appWidgetId) {
        try {
            String color = AppHelper.getPreferences().getString(
                    context.getString(R.string.PREFSKEY_WIDGET_GRAPH_COLOR) + appWidgetId, "#FF33b5e5", false);
            return Color.parseColor(color);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Stored as a boolean. Defaults to true when the widget has no entry, unlike the legend flag.
     */
    public static boolean getWidgetGraphGrid(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the graph grid setting */
        return prefs.getBoolean(
                DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_GFX_GRID, new StringBuilder(), appWidgetId), true);
    }

    /**
     * Stored as a boolean. Defaults to false.
     */
    public static boolean getWidgetGraphLegend(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the graph legend setting */
        return prefs.getBoolean(
                DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_GFX_LEGEND, new StringBuilder(), appWidgetId), false);
    }

    /**
     * The key is the resource text plus the id, with no "_". A missing entry, non-numeric text or
     * any other exception gives 0, so 0 cannot be told apart from a failed read.
     */
    public static int getWidgetGraphType(Context context, int appWidgetId) {
        try {
            return Integer.parseInt(AppHelper.getPreferences().getString(
                    context.getString(R.string.PREFSKEY_WIDGET_GFX_TYPE) + appWidgetId, "0", false));
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Stored as an int, with a default parsed from a resource on each call. getWidgetIconBottom
     * reads this same key.
     */
    public static int getWidgetIcon(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the logo position */
        return prefs.getInt(
                DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_ICON, new StringBuilder(), appWidgetId),
                Integer.parseInt(context.getString(R.string.prefs_widget_icon_default)));
    }

    /**
     * Reads PREFSKEY_WIDGET_ICON, the entry that getWidgetIcon reads and setWidgetIcon writes.
     * Only the fallback resource differs, so once a value is stored, both methods return it.
     */
    public static int getWidgetIconBottom(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the logo position */
        return prefs
                .getInt(
                        DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_ICON, new StringBuilder(), appWidgetId),
                        Integer.parseInt(context.getString(R.string.prefs_widget_icon_bottom_default)));
    }

    /**
     * Has its own key, which setWidgetIconTop also passes to DateUtil.buildKey. The default is
     * parsed from a resource string on every call.
     */
    public static int getWidgetIconTop(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the logo position */
        return prefs
                .getInt(
                        DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_ICON_TOP, new StringBuilder(), appWidgetId),
                        Integer.parseInt(context.getString(R.string.prefs_widget_icon_top_default)));
    }

    /**
     * Same as the background color: the key has the id appended with no "_", and the default
     * "#00000000" parses to 0, as do errors.
     */
    public static int getWidgetLabelColor(Context context, int appWidgetId) {
        try {
            String color = AppHelper.getPreferences().getString(
                    context.getString(R.string.PREFSKEY_WIDGET_LABEL_COLOR) + appWidgetId, "#00000000", false);
            return Color.parseColor(color);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Parses the string stored under the left key, falling back to a resource default. Non-numeric
     * text throws.
     */
    public static int getWidgetLeft(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the left widget id */
        String value = prefs
                .getString(
                        DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_LEFT, new StringBuilder(), appWidgetId),
                        context.getString(R.string.prefs_widget_left_default), false);
        return Integer.parseInt(value);
    }

    /**
     * Scans the provider's available widgets in order, compares each WidgetInfo.id with the given
     * id and returns the string resource of the first match. Returns "" when nothing matches.
     */
    public static String getWidgetName(Context context, int appWidgetId) {
        for (WidgetInfo wi : WidgetProvider.getInstance().getAvailableWidgets()) {
            if (wi.id == appWidgetId) {
                return context.getString(wi.nameRes);
            }
        }
        return "";
    }

    /**
     * Stored as an int, default 0.
     */
    public static int getWidgetPaddingBottom(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the widget icon padding bottom value */
        return prefs.getInt(
                DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_PADDING_BOTTOM, new StringBuilder(), appWidgetId), 0);
    }

    /**
     * Stored as an int, default 0.
     */
    public static int getWidgetPaddingTop(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the widget icon padding top value */
        return prefs.getInt(
                DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_PADDING_TOP, new StringBuilder(), appWidgetId), 0);
    }

    /**
     * Stored as a string, default "2". Both setWidgetQuality overloads write a string after the
     * same DateUtil.buildKey call, e.g. setWidgetQuality(ctx, 9, 3) stores "3", which is read back
     * here as 3.
     */
    public static int getWidgetQuality(Context context, int appWidgetId) {
        /* Get the quality value */
        PrefsStore prefs = AppHelper.getPreferences();
        String value = prefs.getString(
                DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_QUALITY, new StringBuilder(), appWidgetId), "2", false);
        return Integer.parseInt(value);
    }

    /**
     * A global flag with no widget id in the key, default false.
     */
    public static boolean getWidgetRecordStandby(Context context) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the standby recording setting */
        return prefs.getBoolean(context.getString(R.string.PREFSKEY_WIDGET_GFX_REFRESH_STANDBY), false);
    }

    /**
     * Returns the smaller of this global rate and getWidgetGfxRefreshRate. With both defaults, 60
     * and 600 give 60; a stored 900 with a graphics rate of 300 gives 300. Only the graphics rate
     * is clamped to 60, so a stored 30 here still returns 30.
     */
    public static int getWidgetRefreshRate(Context context) {
        String value = AppHelper.getPreferences().getString(context.getString(R.string.PREFSKEY_WIDGET_REFRESH_RATE), "60", false);
        int otherRate = Integer.parseInt(value);
        
        // Use lowest refresh rate of widget and apps widget
        int widgetRate = getWidgetGfxRefreshRate(context);
        return otherRate > widgetRate ? widgetRate : otherRate;
    }

    /**
     * Parses the string stored under the right key, falling back to a resource default.
     * Non-numeric text throws.
     */
    public static int getWidgetRight(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the right widget id */
        String value = prefs
                .getString(
                        DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_RIGHT, new StringBuilder(), appWidgetId),
                        context.getString(R.string.prefs_widget_right_default), false);
        return Integer.parseInt(value);
    }

    /**
     * Stored as a string, default "1". setWidgetScaleTheme stores its argument unchecked, so a
     * non-numeric scale throws NumberFormatException here.
     */
    public static int getWidgetScaleTheme(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the scale theme */
        return Integer.parseInt(prefs.getString(
                DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_SCALE, new StringBuilder(), appWidgetId), "1", false));
    }

    /**
     * Key layout is resource text, "_" and the id. Stored as an int, with the fallback parsed from
     * a resource.
     */
    public static int getWidgetShortcut(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        String key = context.getString(R.string.PREFSKEY_WIDGET_SHORTCUT) + "_" + appWidgetId;

        /* Get the default shortcut value */
        return prefs.getInt(key, Integer.parseInt(context.getString(R.string.prefs_widget_click_default)));
    }

    /**
     * Stored as an int under the resource text, "_" and the id, with a fixed fallback of 41.
     */
    public static int getWidgetShortcutBattery(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        String key = context.getString(R.string.PREFSKEY_WIDGET_SHORTCUT_BATTERY) + "_" + appWidgetId;
        return prefs.getInt(key, 41);
    }

    /**
     * Same key layout, with a fixed fallback of 42.
     */
    public static int getWidgetShortcutCPU(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        String key = context.getString(R.string.PREFSKEY_WIDGET_SHORTCUT_CPU) + "_" + appWidgetId;
        return prefs.getInt(key, 42);
    }

    /**
     * Key layout is the label-shortcut resource text, "_" and the id. The fallback int is parsed
     * from a resource.
     */
    public static int getWidgetShortcutLabel(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        String key = context.getString(R.string.PREFSKEY_WIDGET_LABEL_SHORTCUT) + "_" + appWidgetId;

        /* Get the default shortcut value */
        return prefs.getInt(key, Integer.parseInt(context.getString(R.string.prefs_widget_label_click_default)));
    }

    /**
     * Same key layout as the other shortcuts, with a fixed fallback of 40.
     */
    public static int getWidgetShortcutSys(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        String key = context.getString(R.string.PREFSKEY_WIDGET_SHORTCUT_SYS) + "_" + appWidgetId;
        return prefs.getInt(key, 40);
    }

    /**
     * Stored as a string, default "2". setWidgetShowLabel writes String.valueOf of an int after
     * the same DateUtil.buildKey call, so the number it is given comes back here.
     */
    public static int getWidgetShowLabel(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the label */
        return Integer.parseInt(prefs.getString(
                DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_LABEL, new StringBuilder(), appWidgetId), "2", false));
    }

    /**
     * Boolean, default false.
     */
    public static boolean getWidgetShowLabelBg(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the label background */
        return prefs.getBoolean(
                DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_LABEL_BG, new StringBuilder(), appWidgetId), false);
    }

    /**
     * Boolean, default false.
     */
    public static boolean getWidgetShowPercent(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the percent display */
        return prefs.getBoolean(
                DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_PERCENT, new StringBuilder(), appWidgetId), false);
    }

    /**
     * Stored as a string, "-1" when unset. setWidgetSingleCenter stores its argument unchecked, so
     * non-numeric text throws here.
     */
    public static int getWidgetSingleCenter(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the center widget id */
        return Integer.parseInt(prefs.getString(
                DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_GAUGE_CENTER, new StringBuilder(), appWidgetId), "-1", false));
    }

    /**
     * Same as getWidgetSingleCenter, but under the second gauge-center key.
     */
    public static int getWidgetSingleCenter2(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the center widget id */
        return Integer.parseInt(prefs.getString(
                DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_GAUGE_CENTER2, new StringBuilder(), appWidgetId), "-1", false));
    }

    /**
     * Stored as a string, with the fallback taken from a resource string. Both are parsed with
     * Integer.parseInt, which throws on non-numeric text.
     */
    public static int getWidgetSingleGauge(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the gauge widget id */
        return Integer.parseInt(prefs.getString(
                DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_GAUGE, new StringBuilder(), appWidgetId),
                context.getString(R.string.prefs_widget_single_center_default), false));
    }

    /**
     * Falls back to "#FF33b5e5". Malformed text or any other exception gives 0.
     */
    public static int getWidgetTextColor(Context context, int appWidgetId) {
        try {
            String color = AppHelper.getPreferences().getString(
                    context.getString(R.string.PREFSKEY_WIDGET_TEXT_COLOR) + appWidgetId, "#FF33b5e5", false);
            return Color.parseColor(color);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Parses the string stored under the top key, falling back to a resource default.
     * getWidgetTopLeft reads this very key.
     */
    public static int getWidgetTop(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the top widget id */
        String value = prefs
                .getString(
                        DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_TOP, new StringBuilder(), appWidgetId),
                        context.getString(R.string.prefs_widget_top_default), false);
        return Integer.parseInt(value);
    }

    /**
     * Reads PREFSKEY_WIDGET_TOP, the same entry as getWidgetTop, so setWidgetTop changes both.
     * Only the fallback resource differs.
     */
    public static int getWidgetTopLeft(Context context, int appWidgetId) {
        PrefsStore prefs = AppHelper.getPreferences();
        
        /* Get the top widget id */
        String value = prefs
                .getString(
                        DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_TOP, new StringBuilder(), appWidgetId),
                        context.getString(R.string.prefs_widget_top_left_default), false);
        return Integer.parseInt(value);
    }

    /**
     * The key is the resource text with the id appended, with no "_". Unlike the other position
     * getters, failures are caught and return 0.
     */
    public static int getWidgetTopRight(Context context, int appWidgetId) {
        try {
            String value = AppHelper.getPreferences().getString(
                    context.getString(R.string.PREFSKEY_WIDGET_TOP_RIGHT) + appWidgetId,
                    context.getString(R.string.prefs_widget_top_right_default), false);
            return Integer.parseInt(value);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Resolution order: first the provider's own registry, then the system's provider info for the
     * id. A registry number from 1 to 7 picks the constant at that ordinal, e.g. 3 gives
     * Widget_Graph, while 0, negative numbers and 8 or more fall through to the layout check.
     */
    public static WidgetTypes getWidgetType(Context context, int mAppWidgetId) {
        // Check our WidgetProvider for type information first
        int registryType = WidgetProvider.getInstance().getWidgetType(mAppWidgetId);
        if (registryType > 0 && registryType < WidgetTypes.values().length) {
            return WidgetTypes.values()[registryType];
        }

        // Fall back to the initial layout of the widget provider
        WidgetTypes ret = WidgetTypes.Widget_;
        AppWidgetManager mgr;
        // A null context is accepted, in which case the app context from lib3c_root is used.
        // Otherwise the caller's application context is used.
        if (context == null)
            mgr = AppWidgetManager.getInstance(lib3c_root.getAppContext());
        else
            mgr = AppWidgetManager.getInstance(context.getApplicationContext());
        
        AppWidgetProviderInfo info = mgr.getAppWidgetInfo(mAppWidgetId);
        // Only four layouts are recognised by their initialLayout; any other layout leaves the
        // result as Widget_.
        if (info != null) {
            if (info.initialLayout == R.layout.pmw_widget_1x1_s3)
                ret = WidgetTypes.Widget_1x1;
            else if (info.initialLayout == R.layout.at_widget_single_1x1)
                ret = WidgetTypes.Widget_Single;
            else if (info.initialLayout == R.layout.pmw_widget_2x1_ds_s3)
                ret = WidgetTypes.Widget_2x1;
            else if (info.initialLayout == R.layout.at_widget_graph)
                ret = WidgetTypes.Widget_Graph;
        } else if (mAppWidgetId == -200) {
            // The -200 id is checked only when the manager has no provider info for it, and is
            // then reported as Widget_Single.
            ret = WidgetTypes.Widget_Single;
        }
        return ret;
    }

    /**
     * Writes the color twice in one editor: once under the per-widget slot key that getSingleColor
     * reads, and once under a DateUtil.buildKey key built from the slot number (number + 1) in
     * place of the widget id. Both writes go out in the single commit.
     */
    public static void setSingleColor(Context context, int appWidgetId, int number, int color) {
        PreferenceEditor prefs = AppHelper.newEditor();
        String key = context.getString(R.string.PREFSKEY_SINGLE_COLORS) + "_" + (number + 1) + "_" + appWidgetId;
        prefs.putInt(key, color);
        prefs.putInt(DateUtil.buildKey(context, R.string.PREFSKEY_SINGLE_COLORS, new StringBuilder(), number + 1), color);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Same double write as setSingleColor, under the percent-colors resource. The color is stored
     * as an int under both keys.
     */
    public static void setSinglePercent(Context context, int appWidgetId, int number, int color) {
        PreferenceEditor prefs = AppHelper.newEditor();
        String key = context.getString(R.string.PREFSKEY_SINGLE_PERCENT_COLORS) + "_" + (number + 1) + "_" + appWidgetId;
        prefs.putInt(key, color);
        prefs.putInt(DateUtil.buildKey(context, R.string.PREFSKEY_SINGLE_PERCENT_COLORS, new StringBuilder(), number + 1), color);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the size as an int under a DateUtil.buildKey key and commits immediately.
     */
    public static void setSingleWidgetEmptyGaugeSize(Context context, int appWidgetId, int size) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the empty gauge size */
        prefs.putInt(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_EMPTY_GAUGE_SIZE, new StringBuilder(), appWidgetId), size);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the size as an int and commits.
     */
    public static void setSingleWidgetGaugeSize(Context context, int appWidgetId, int size) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the gauge size */
        prefs.putInt(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_GAUGE_SIZE, new StringBuilder(), appWidgetId), size);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the position as an int, under the same DateUtil.buildKey arguments that
     * getSingleWidgetIconBottom uses.
     */
    public static void setSingleWidgetIconBottom(Context context, int appWidgetId, int icon) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the logo position */
        prefs.putInt(DateUtil.buildKey(context, R.string.PREFSKEY_SINGLE_WIDGET_ICON_BOTTOM, new StringBuilder(), appWidgetId), icon);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the position as an int, under the same DateUtil.buildKey arguments that
     * getSingleWidgetIconTop uses.
     */
    public static void setSingleWidgetIconTop(Context context, int appWidgetId, int icon) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the logo position */
        prefs.putInt(DateUtil.buildKey(context, R.string.PREFSKEY_SINGLE_WIDGET_ICON_TOP, new StringBuilder(), appWidgetId), icon);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the whole joined toggle string twice in one commit: under the per-widget key, and
     * under the bare PREFSKEY_TOGGLE_TYPE text with no id. getToggle and the parsers read only the
     * per-widget key.
     */
    public static void setToggle(Context context, int appWidgetId, String toggle) {
        PreferenceEditor prefs = AppHelper.newEditor();
        String key = context.getString(R.string.PREFSKEY_TOGGLE_TYPE) + "_" + appWidgetId;
        prefs.putCached(key, toggle);
        prefs.putCached(context.getString(R.string.PREFSKEY_TOGGLE_TYPE), toggle);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the theme number as a string under a DateUtil.buildKey key. getToggleIconTheme parses
     * whatever string it finds and falls back to the app default when it cannot.
     */
    public static void setToggleIconTheme(Context context, int appWidgetId, int icon_theme) {
        PreferenceEditor prefs = AppHelper.newEditor();
        String key = DateUtil.buildKey(context, R.string.PREFSKEY_TOGGLE_ICON_THEME, new StringBuilder(), appWidgetId);
        prefs.putCached(key, String.valueOf(icon_theme));
        AppHelper.commitEditor(prefs);
    }

    /**
     * "#%08X" renders the int as eight upper-case hex digits, using two's complement for negative
     * values, so opaque 0xFF33B5E5 becomes "#FF33B5E5", a form Color.parseColor reads back. The
     * editor is passed to DateUtil.formatColor together with the key; this method itself does not
     * call commitEditor.
     */
    public static void setWidgetBGColor(Context context, int appWidgetId, int color) {
        PreferenceEditor prefs = AppHelper.newEditor();
        String key = DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_BG_COLOR, new StringBuilder(), appWidgetId);
        DateUtil.formatColor("#%08X", new Object[] { color }, prefs, key, prefs);
    }

    /**
     * Stores the background as an int, the type getWidgetBg reads back.
     */
    public static void setWidgetBg(Context context, int appWidgetId, int bg) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the widget background */
        prefs.putInt(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_BG, new StringBuilder(), appWidgetId), bg);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the string as given. getWidgetBottom and getWidgetBottomLeft both parse this entry
     * later, so a non-numeric string surfaces there as a NumberFormatException.
     */
    public static void setWidgetBottom(Context context, int appWidgetId, String bottom) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the bottom widget id */
        prefs.putCached(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_BOTTOM, new StringBuilder(), appWidgetId), bottom);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the string as given, under the bottom-right key.
     */
    public static void setWidgetBottomRight(Context context, int appWidgetId, String bottoms) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the bottom widget id */
        prefs.putCached(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_BOTTOM_RIGHT, new StringBuilder(), appWidgetId), bottoms);
        AppHelper.commitEditor(prefs);
    }

    /**
     * The center entry is read by both getWidgetCenter and getWidget2x1Center, so one call changes
     * both.
     */
    public static void setWidgetCenter(Context context, int appWidgetId, String center) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the center widget id */
        prefs.putCached(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_CENTER, new StringBuilder(), appWidgetId), center);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Same formatting and hand-off to DateUtil.formatColor as setWidgetBGColor, under the charge
     * color key.
     */
    public static void setWidgetChargeColor(Context context, int appWidgetId, int color) {
        PreferenceEditor prefs = AppHelper.newEditor();
        String key = DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_CHARGE_COLOR, new StringBuilder(), appWidgetId);
        DateUtil.formatColor("#%08X", new Object[] { color }, prefs, key, prefs);
    }

    /**
     * Stores the label unchanged. An empty string makes getWidgetCustomLabel return the resource
     * default again.
     */
    public static void setWidgetCustomLabel(Context context, int appWidgetId, String label) {
        PreferenceEditor prefs = AppHelper.newEditor();
        String key = context.getString(R.string.PREFSKEY_WIDGET_LABEL_TEXT) + "_" + appWidgetId;
        prefs.putCached(key, label);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Same formatting and hand-off as setWidgetBGColor, under the discharge color key.
     */
    public static void setWidgetDischargeColor(Context context, int appWidgetId, int color) {
        PreferenceEditor prefs = AppHelper.newEditor();
        String key = DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_DISCHARGE_COLOR, new StringBuilder(), appWidgetId);
        DateUtil.formatColor("#%08X", new Object[] { color }, prefs, key, prefs);
    }

    /**
     * Same formatting and hand-off as setWidgetBGColor, under the average-estimate color key.
     */
    public static void setWidgetEstAvgColor(Context context, int appWidgetId, int color) {
        PreferenceEditor prefs = AppHelper.newEditor();
        String key = DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_EST_AVG_COLOR, new StringBuilder(), appWidgetId);
        DateUtil.formatColor("#%08X", new Object[] { color }, prefs, key, prefs);
    }

    /**
     * Same formatting and hand-off as setWidgetBGColor, under the current-estimate color key.
     */
    public static void setWidgetEstCurColor(Context context, int appWidgetId, int color) {
        PreferenceEditor prefs = AppHelper.newEditor();
        String key = DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_EST_CUR_COLOR, new StringBuilder(), appWidgetId);
        DateUtil.formatColor("#%08X", new Object[] { color }, prefs, key, prefs);
    }

    /**
     * Same formatting and hand-off as setWidgetBGColor, under the RT-estimate color key.
     */
    public static void setWidgetEstRTColor(Context context, int appWidgetId, int color) {
        PreferenceEditor prefs = AppHelper.newEditor();
        String key = DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_EST_RT_COLOR, new StringBuilder(), appWidgetId);
        DateUtil.formatColor("#%08X", new Object[] { color }, prefs, key, prefs);
    }

    /**
     * The size arrives as a string and is stored unchecked; getWidgetFontSize parses it when read.
     */
    public static void setWidgetFontSize(Context context, int appWidgetId, String size) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the font size */
        prefs.putCached(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_FONT_SIZE, new StringBuilder(), appWidgetId), size);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Same formatting and hand-off as setWidgetBGColor, under the second graph color key.
     */
    public static void setWidgetGraph2Color(Context context, int appWidgetId, int color) {
        PreferenceEditor prefs = AppHelper.newEditor();
        String key = DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_GRAPH2_COLOR, new StringBuilder(), appWidgetId);
        DateUtil.formatColor("#%08X", new Object[] { color }, prefs, key, prefs);
    }

    /**
     * Same formatting and hand-off as setWidgetBGColor, under the graph color key.
     */
    public static void setWidgetGraphColor(Context context, int appWidgetId, int color) {
        PreferenceEditor prefs = AppHelper.newEditor();
        String key = DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_GRAPH_COLOR, new StringBuilder(), appWidgetId);
        DateUtil.formatColor("#%08X", new Object[] { color }, prefs, key, prefs);
    }

    /**
     * Stored as a boolean; getWidgetGraphGrid falls back to true only when no entry exists.
     */
    public static void setWidgetGraphGrid(Context context, int appWidgetId, boolean grid) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the graph grid setting */
        prefs.putBoolean(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_GFX_GRID, new StringBuilder(), appWidgetId), grid);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stored as a boolean, default false on read.
     */
    public static void setWidgetGraphLegend(Context context, int appWidgetId, boolean legend) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the graph legend setting */
        prefs.putBoolean(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_GFX_LEGEND, new StringBuilder(), appWidgetId), legend);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Converts the type to a string before storing, e.g. 2 becomes "2".
     */
    public static void setWidgetGraphType(Context context, int appWidgetId, int type) {
        PreferenceEditor prefs = AppHelper.newEditor();
        /* Set the graph type */
        prefs.putCached(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_GFX_TYPE, new StringBuilder(), appWidgetId), String.valueOf(type));
        AppHelper.commitEditor(prefs);
    }

    /**
     * Writes PREFSKEY_WIDGET_ICON, which both getWidgetIcon and getWidgetIconBottom read, so a
     * stored value overrides both of their defaults.
     */
    public static void setWidgetIcon(Context context, int appWidgetId, int icon) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the logo position */
        prefs.putInt(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_ICON, new StringBuilder(), appWidgetId), icon);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the position as an int under the top-icon key.
     */
    public static void setWidgetIconTop(Context context, int appWidgetId, int icon) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the logo position */
        prefs.putInt(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_ICON_TOP, new StringBuilder(), appWidgetId), icon);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Same formatting and hand-off as setWidgetBGColor, under the label color key.
     */
    public static void setWidgetLabelColor(Context context, int appWidgetId, int color) {
        PreferenceEditor prefs = AppHelper.newEditor();
        String key = DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_LABEL_COLOR, new StringBuilder(), appWidgetId);
        DateUtil.formatColor("#%08X", new Object[] { color }, prefs, key, prefs);
    }

    /**
     * Stores the string as given; getWidgetLeft parses it when read.
     */
    public static void setWidgetLeft(Context context, int appWidgetId, String left) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the left widget id */
        prefs.putCached(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_LEFT, new StringBuilder(), appWidgetId), left);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the padding as an int; reading back with no entry gives 0.
     */
    public static void setWidgetPaddingBottom(Context context, int appWidgetId, int padding) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the widget icon padding bottom value */
        prefs.putInt(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_PADDING_BOTTOM, new StringBuilder(), appWidgetId), padding);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the padding as an int; reading back with no entry gives 0.
     */
    public static void setWidgetPaddingTop(Context context, int appWidgetId, int padding) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the widget icon padding top value */
        prefs.putInt(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_PADDING_TOP, new StringBuilder(), appWidgetId), padding);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Converts the int to a string so that getWidgetQuality can parse it. The String overload
     * below writes the same entry without conversion.
     */
    public static void setWidgetQuality(Context context, int appWidgetId, int quality) {
        PreferenceEditor prefs = AppHelper.newEditor();
        /* Set the quality value */
        prefs.putCached(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_QUALITY, new StringBuilder(), appWidgetId),
                String.valueOf(quality));
        AppHelper.commitEditor(prefs);
    }

    /**
     * This key is global, the one getWidgetRefreshRate reads, so the widget id is not part of it.
     */
    public static void setWidgetRefreshRate(Context context, int appWidgetId, int refresh) {
        // The rate is stored as a string without clamping, so a value below 60 is kept and
        // getWidgetRefreshRate can return it.
        PreferenceEditor prefs = AppHelper.newEditor();
        prefs.putCached(context.getString(R.string.PREFSKEY_WIDGET_REFRESH_RATE),
                String.valueOf(refresh));
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the string as given; getWidgetRight parses it when read.
     */
    public static void setWidgetRight(Context context, int appWidgetId, String right) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the right widget id */
        prefs.putCached(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_RIGHT, new StringBuilder(), appWidgetId), right);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the scale string unchecked; getWidgetScaleTheme parses it when read.
     */
    public static void setWidgetScaleTheme(Context context, int appWidgetId, String scale) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the scale theme */
        prefs.putCached(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_SCALE, new StringBuilder(), appWidgetId), scale);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the shortcut as an int under the resource text, "_" and the id, the key
     * getWidgetShortcut reads.
     */
    public static void setWidgetShortcut(Context context, int appWidgetId, int shortcut) {
        PreferenceEditor prefs = AppHelper.newEditor();
        String key = context.getString(R.string.PREFSKEY_WIDGET_SHORTCUT) + "_" + appWidgetId;

        /* Set the default shortcut value */
        prefs.putInt(key, shortcut);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the shortcut as an int; it replaces the fixed fallback of 41 in
     * getWidgetShortcutBattery.
     */
    public static void setWidgetShortcutBattery(Context context, int appWidgetId, int shortcut) {
        PreferenceEditor prefs = AppHelper.newEditor();
        String key = context.getString(R.string.PREFSKEY_WIDGET_SHORTCUT_BATTERY) + "_" + appWidgetId;

        /* Set the default shortcut value */
        prefs.putInt(key, shortcut);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the shortcut as an int; it replaces the fixed fallback of 42 in getWidgetShortcutCPU.
     */
    public static void setWidgetShortcutCPU(Context context, int appWidgetId, int shortcut) {
        PreferenceEditor prefs = AppHelper.newEditor();
        String key = context.getString(R.string.PREFSKEY_WIDGET_SHORTCUT_CPU) + "_" + appWidgetId;

        /* Set the default shortcut value */
        prefs.putInt(key, shortcut);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the label shortcut as an int under the resource text, "_" and the id.
     */
    public static void setWidgetShortcutLabel(Context context, int appWidgetId, int shortcut) {
        PreferenceEditor prefs = AppHelper.newEditor();
        String key = context.getString(R.string.PREFSKEY_WIDGET_LABEL_SHORTCUT) + "_" + appWidgetId;

        /* Set the default shortcut value */
        prefs.putInt(key, shortcut);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the shortcut as an int; it replaces the fixed fallback of 40 in getWidgetShortcutSys.
     */
    public static void setWidgetShortcutSys(Context context, int appWidgetId, int shortcut) {
        PreferenceEditor prefs = AppHelper.newEditor();
        String key = context.getString(R.string.PREFSKEY_WIDGET_SHORTCUT_SYS) + "_" + appWidgetId;

        /* Set the default shortcut value */
        prefs.putInt(key, shortcut);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Converts the int to a string, e.g. 1 becomes "1", because getWidgetShowLabel reads the entry
     * as a string.
     */
    public static void setWidgetShowLabel(Context context, int appWidgetId, int show) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the label */
        prefs.putCached(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_LABEL, new StringBuilder(), appWidgetId),
                String.valueOf(show));
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stored as a boolean, default false on read.
     */
    public static void setWidgetShowLabelBg(Context context, int appWidgetId, boolean show) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the label background */
        prefs.putBoolean(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_LABEL_BG, new StringBuilder(), appWidgetId), show);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stored as a boolean, default false on read.
     */
    public static void setWidgetShowPercent(Context context, int appWidgetId, boolean show) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the percent display */
        prefs.putBoolean(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_PERCENT, new StringBuilder(), appWidgetId), show);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the string unchecked; getWidgetSingleCenter parses it and falls back to -1 only when
     * nothing is stored.
     */
    public static void setWidgetSingleCenter(Context context, int appWidgetId, String center) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the center widget id */
        prefs.putCached(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_GAUGE_CENTER, new StringBuilder(), appWidgetId), center);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Same as setWidgetSingleCenter, but under the second gauge-center key.
     */
    public static void setWidgetSingleCenter2(Context context, int appWidgetId, String center) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the center widget id */
        prefs.putCached(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_GAUGE_CENTER2, new StringBuilder(), appWidgetId), center);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the string unchecked; getWidgetSingleGauge parses it when read.
     */
    public static void setWidgetSingleGauge(Context context, int appWidgetId, String gauge) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the gauge widget id */
        prefs.putCached(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_GAUGE, new StringBuilder(), appWidgetId), gauge);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Same formatting and hand-off as setWidgetBGColor, under the text color key.
     */
    public static void setWidgetTextColor(Context context, int appWidgetId, int color) {
        PreferenceEditor prefs = AppHelper.newEditor();
        String key = DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_TEXT_COLOR, new StringBuilder(), appWidgetId);
        DateUtil.formatColor("#%08X", new Object[] { color }, prefs, key, prefs);
    }

    /**
     * Stores the string as given; getWidgetTop and getWidgetTopLeft both parse this entry when
     * read.
     */
    public static void setWidgetTop(Context context, int appWidgetId, String top) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the top widget id */
        prefs.putCached(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_TOP, new StringBuilder(), appWidgetId), top);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Stores the string under a DateUtil.buildKey key for the top-right position.
     */
    public static void setWidgetTopRight(Context context, int appWidgetId, String top) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the top widget id */
        prefs.putCached(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_TOP_RIGHT, new StringBuilder(), appWidgetId), top);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Numbered slots use the plural PREFSKEY_TOGGLE_TYPES resource with a one-based slot, e.g.
     * slot 2 of widget 17 is the resource text followed by "_3_17".
     */
    public static String getToggleName(Context context, int appWidgetId, int number) {
        String key = context.getString(R.string.PREFSKEY_TOGGLE_TYPES) + "_" + (number + 1) + "_" + appWidgetId;
        return getToggleName(key);
    }

    /**
     * Returns the raw joined toggle string for one slot, or "-1" when that slot has none.
     */
    public static String getToggle(Context context, int appWidgetId, int number) {
        PrefsStore prefs = AppHelper.getPreferences();
        String key = context.getString(R.string.PREFSKEY_TOGGLE_TYPES) + "_" + (number + 1) + "_" + appWidgetId;

        return prefs.getString(key, "-1", false);
    }

    /**
     * Returns the text between the first and second separators, or everything after the first when
     * there is only one. Example: "5+Wifi+on" and "5+Wifi" both give "Wifi", "5+" gives "", and
     * the default "-1" gives null.
     */
    public static String getToggleName(String key) {
        PrefsStore prefs = AppHelper.getPreferences();
        String val = prefs.getString(key, "-1", false);
        
        int pos = val.indexOf(separator);
        if (pos != -1) {
        // Drops the leading part and its separator, so the search below finds the end of the name.
        val = val.substring(pos+1);
            pos = val.indexOf(separator);
            if (pos != -1)
                return val.substring(0, pos);
            // With no second separator, the remainder is the whole name.
            return val;
        }
        return null;
    }

    /**
     * Public entry that builds the per-widget key and delegates to the private parser; returns -1
     * when unset or unparsable.
     */
    public static int getToggleType(Context context, int appWidgetId) {
        String key = context.getString(R.string.PREFSKEY_TOGGLE_TYPE) + "_" + appWidgetId;
        return getToggleType(key);
    }

    /**
     * Public entry for the per-widget key; returns the text after the second separator, or null.
     */
    public static String getToggleData(Context context, int appWidgetId) {
        String key = context.getString(R.string.PREFSKEY_TOGGLE_TYPE) + "_" + appWidgetId;
        return getToggleData(key);
    }

    /**
     * Same parsing as the per-widget form, but for one numbered slot under the plural toggle
     * resource.
     */
    public static int getToggleType(Context context, int appWidgetId, int number) {
        String key = context.getString(R.string.PREFSKEY_TOGGLE_TYPES) + "_" + (number + 1) + "_" + appWidgetId;
        return getToggleType(key);
    }

    /**
     * Writes the slot's toggle string under its per-widget slot key and also under a
     * DateUtil.buildKey key built from the slot number alone, both in a single commit, the same
     * pattern as setSingleColor.
     */
    public static void setToggle(Context context, int appWidgetId, int number, String toggle) {
        PreferenceEditor prefs = AppHelper.newEditor();
        
        /* Set the toggle */
        String key = context.getString(R.string.PREFSKEY_TOGGLE_TYPES) + "_" + (number + 1) + "_" + appWidgetId;
        prefs.putCached(key, toggle);
        prefs.putCached(DateUtil.buildKey(context, R.string.PREFSKEY_TOGGLE_TYPES, new StringBuilder(), number + 1), toggle);
        AppHelper.commitEditor(prefs);
    }

    /**
     * Returns the trailing part of one slot's toggle string, or null when it has fewer than two
     * separators.
     */
    public static String getToggleData(Context context, int appWidgetId, int number) {
        String key = context.getString(R.string.PREFSKEY_TOGGLE_TYPES) + "_" + (number + 1) + "_" + appWidgetId;
        return getToggleData(key);
    }

    /**
     * Stores the quality string unchecked under the same key as the int overload; getWidgetQuality
     * throws if it is not numeric.
     */
    public static void setWidgetQuality(Context context, int appWidgetId, String quality) {
        PreferenceEditor prefs = AppHelper.newEditor();
        /* Set the quality value */
        prefs.putCached(DateUtil.buildKey(context, R.string.PREFSKEY_WIDGET_QUALITY, new StringBuilder(), appWidgetId), quality);
        AppHelper.commitEditor(prefs);
    }
}
