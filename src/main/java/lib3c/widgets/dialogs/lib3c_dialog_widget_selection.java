/*
 * A dialog that lets the user pick a widget data source, first from a list of categories and then
 * from the widgets in the chosen category, with optional extra buttons for an app icon, removal or
 * nothing. Builder-style methods set flags and may shift widget_data_id before the dialog is
 * shown. onCreate shows a loading layout and runs a background task that loads and filters the
 * widgets, probes CPU temperature support into SystemInfo, and finds the category holding the
 * current widget. The result then goes to showWidgets or showCategories, and every choice is
 * reported as an int through OnWidgetSelected before the dialog dismisses.
 */
package lib3c.widgets.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import app.core.AppDialog;
import app.core.AppHelper;
import app.core.BackgroundTask4;
import app.core.FileHandle;
import core.SystemInfo;
import app.core.WidgetCategory;
import app.core.WidgetInfo;
import app.core.WidgetProvider;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import lib3c.lib3c_root;
import lib3c.ui.widgets.lib3c_separator_view;
import lib3c.ui.widgets.lib3c_text_view;
import lib3c.widgets.R;
import lib3c.widgets.data.lib3c_widget_config;
import lib3c.widgets.data.lib3c_widget_data;
import lib3c.widgets.sources.lib3c_data_sources;

public class lib3c_dialog_widget_selection extends AppDialog implements AdapterView.OnItemClickListener, View.OnClickListener {
    private final String title;
    private final int padding;
    /**
     * Square icon size in pixels, set in onCreate to 32 dp, so getCategoryLayout must not run
     * before onCreate.
     */
    private       int img_size;
    private       float font_size;
    private final boolean light_theme;
    /**
     * Written by the background task in onCreate and read on the UI thread once onPostExecute
     * runs.
     */
    private       WidgetCategory[] categories;
    private       WidgetInfo[] widgets;
    /**
     * True when the CPU temperature probe left SystemInfo.cpuTempIndex at -2; showWidgets then
     * hides the temperature widget.
     */
    private       boolean removes_cpu_temperature;
    private       boolean show_icon;
    private       boolean show_nothing;
    private       boolean show_remove;
    /**
     * String resource id used both as the nothing button's label and as its view id, which is how
     * onClick recognises that button.
     */
    private       int nothing_text;
    /**
     * Id of the current selection, used for highlighting: a widget id, -1 for the icon or nothing
     * button, -2 for the remove button; allowIcon() and onlyScales() may lower it by one.
     */
    private       int widget_data_id;
    private       boolean only_scale;
    private       boolean only_gfx;
    private       OnWidgetSelected widgetSelected;

    public lib3c_dialog_widget_selection(Activity _parent, final String _title, int _widget_data_id) {
        super(_parent);

        // Save for later use
        title = _title;
        widget_data_id = _widget_data_id;

        // Compute padding from screen density
        light_theme = AppHelper.isLightTheme();
        final Resources res = _parent.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // Converts 5 dp to pixels, e.g. density 2.0 gives 10 px; used as the label padding in both
        // adapters.
        padding = (int) (5 * metrics.density);
    }

    /**
     * Lists categories through views built by the dialog; holds only weak references, so getView
     * returns convertView unchanged once the context or dialog is gone, or when the entry is null.
     */
    static public class CategoryAdapter extends BaseAdapter {
        WeakReference<Context> wr;
        WeakReference<lib3c_dialog_widget_selection> wr_dialog;
        WidgetCategory [] list;

        public CategoryAdapter(lib3c_dialog_widget_selection _dialog, WidgetCategory [] _list) {
            // Save list of categories
            wr = new WeakReference<>(_dialog.getContext());
            wr_dialog = new WeakReference<>(_dialog);
            list = _list;
        }

        @Override
        public int getCount() {
            return list.length;
        }

        @Override
        public Object getItem(int position) {
            return list[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = wr.get();
            if (context == null)
                return convertView;

            lib3c_dialog_widget_selection dialog = wr_dialog.get();
            if (dialog == null)
                return convertView;

            WidgetCategory category = list[position];
            if (category == null)
                return convertView;

            LinearLayout layout;
            if (convertView == null) {
                // Create a new view
                layout = dialog.getCategoryLayout(category);
            }
            else {
                // Recycled rows come from getCategoryLayout, which adds the image first and the
                // label second; the two casts below depend on that child order.
                layout = (LinearLayout) convertView;

                AppCompatImageView img = (AppCompatImageView) layout.getChildAt(0);
                TextView label = (TextView) layout.getChildAt(1);

                // Set image and text
                img.setImageResource(category.iconRes);
                label.setText(category.nameRes);
            }

            // The tag is how onItemClick tells a category row from a widget row.
            layout.setTag(category);

            return layout;
        }
    }

    /**
     * Lists widgets as single-label rows and highlights the one whose id equals the widget_data_id
     * passed in.
     */
    static public class WidgetAdapter extends BaseAdapter {
        WeakReference<Context> wr;
        WeakReference<lib3c_dialog_widget_selection> wr_dialog;
        WidgetInfo [] list;
        int widget_data_id;
        float font_size;

        public WidgetAdapter(lib3c_dialog_widget_selection _dialog, WidgetInfo [] _list, int _widget_data_id, float _font_size) {
            // Save list of widgets
            wr = new WeakReference<>(_dialog.getContext());
            wr_dialog = new WeakReference<>(_dialog);
            list = _list;
            widget_data_id = _widget_data_id;
            font_size = _font_size;

        }

        @Override
        public int getCount() {
            return list.length;
        }

        @Override
        public Object getItem(int position) {
            return list[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = wr.get();
            if (context == null)
                return convertView;

            lib3c_dialog_widget_selection dialog = wr_dialog.get();
            if (dialog == null)
                return convertView;

            WidgetInfo widget = list[position];
            if (widget == null)
                return convertView;

            LinearLayout layout;
            TextView label;
            if (convertView == null) {
                // Create a new view
                layout = new LinearLayout(context);
                // A new row is a LinearLayout with one label; a recycled row is expected to have
                // that label as child 0.
                label = new lib3c_text_view(context);
                layout.addView(label);
                label.setTextSize(font_size);

                // Set gravity
                ((LinearLayout.LayoutParams) label.getLayoutParams()).gravity = Gravity.CENTER;
                ((LinearLayout.LayoutParams) label.getLayoutParams()).setMargins(5, 5, 5, 5);
                label.setPadding(dialog.padding, dialog.padding, dialog.padding, dialog.padding);
            }
            else {
                layout = (LinearLayout) convertView;

                label = (TextView) layout.getChildAt(0);
            }
            label.setText(widget.nameRes);
            layout.setTag(widget);

            // Both branches set typeface and background because recycled rows may still carry the
            // highlight of a previous row; 0x20000000 and 0x20ffffff are black or white at alpha
            // 0x20 for a faint tint.
            if (widget_data_id == widget.id) {
                label.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                layout.setBackgroundColor(dialog.light_theme ? 0x20000000 : 0x20ffffff);
            }
            else {
                label.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                layout.setBackgroundColor(0);
            }
            return layout;
        }
    }

    /**
     * Builds the row of optional buttons. Each button takes weight 1, so the shown ones share the
     * width equally. When at least one is shown, the row is wrapped with a 1 px separator above
     * it; otherwise an empty layout is returned.
     */
    private LinearLayout createExtras() {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        if (show_icon) {
            AppCompatButton button = new AppCompatButton(context);
            button.setText(R.string.display_icon);
            button.setId(R.id.app_icon);
            button.setOnClickListener(this);
            // The icon and nothing buttons are both tinted when widget_data_id is -1, and the
            // remove button when it is -2.
            if (widget_data_id == -1)
                button.setTextColor(AppHelper.getUsageColor());
            layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        if (show_remove) {
            AppCompatButton button = new AppCompatButton(context);
            button.setText(ccc71.nm.R.string.remove);
            button.setId(R.id.remove);
            button.setOnClickListener(this);
            if (widget_data_id == -2)
                button.setTextColor(AppHelper.getUsageColor());
            layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        if (show_nothing) {
            AppCompatButton button = new AppCompatButton(context);
            button.setText(nothing_text);
            // The view id reuses the string resource id so onClick can match it against
            // nothing_text.
            button.setId(nothing_text);
            button.setOnClickListener(this);
            if (widget_data_id == -1)
                button.setTextColor(AppHelper.getUsageColor());
            layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        // Return all extras, layout and separator
        if (show_icon || show_remove || show_nothing) {
            LinearLayout full = new LinearLayout(context);
            full.setOrientation(LinearLayout.VERTICAL);
            full.addView(new lib3c_separator_view(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            full.addView(layout);
            return full;
        }
        return layout;
    }

    /**
     * Builds an image and label row for a category, used by CategoryAdapter and as the header in
     * showWidgets. The image comes first and the label second, an order the adapter's recycling
     * relies on.
     */
    private LinearLayout getCategoryLayout(WidgetCategory category) {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        AppCompatImageView img = new AppCompatImageView(context);
        TextView label = new lib3c_text_view(context);
        layout.addView(img, new LinearLayout.LayoutParams(img_size, img_size));
        ((LinearLayout.LayoutParams) img.getLayoutParams()).setMargins(5, 5, 5, 5);
        layout.addView(label);
        label.setTextSize(font_size);

        // Set gravity
        ((LinearLayout.LayoutParams) label.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        ((LinearLayout.LayoutParams) label.getLayoutParams()).setMargins(10, 5, 5, 5);
        label.setPadding(padding,padding,padding,padding);

        // Set image and text
        img.setImageResource(category.iconRes);
        label.setText(category.nameRes);

        // Return layout
        return layout;
    }

    /**
     * Replaces the whole content view with a 2 px separator, the category list and the extras row;
     * it is also called from onClick to leave a widget list.
     */
    private void showCategories() {
        Context context = getContext();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new lib3c_separator_view(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));

        ListView list = new ListView(context);
        layout.addView(list);
        layout.addView(createExtras());

        setContentView(layout);

        // Fill list with categories
        list.setAdapter(new CategoryAdapter(this, categories));
        list.setOnItemClickListener(this);
    }

    /**
     * Replaces the content view with a header for the selected category, the filtered widget list
     * and the extras. The header carries a collapse icon, and clicking it reaches the fallback
     * branch of onClick, which brings back the category list.
     */
    private void showWidgets(WidgetCategory selected, int currentWidgetId) {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new lib3c_separator_view(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));

        LinearLayout label = getCategoryLayout(selected);
        layout.addView(label);

        // And add a collapse icon
        AppCompatImageView expand = new AppCompatImageView(context);
        if (light_theme)
            expand.setImageResource(ccc71.nm.R.drawable.navigation_collapse_light);
        else
            expand.setImageResource(ccc71.nm.R.drawable.navigation_collapse);
        // Inserted at index 0, so the collapse icon sits before the category image.
        label.addView(expand, 0);
        ((LinearLayout.LayoutParams) expand.getLayoutParams()).gravity = Gravity.CENTER;
        label.setOnClickListener(this);

        layout.addView(new lib3c_separator_view(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        ListView list = new ListView(context);
        layout.addView(list);
        layout.addView(createExtras());
        setContentView(layout);

        int cat = selected.id;
        ArrayList<WidgetInfo> cat_widgets = new ArrayList<>();

        lib3c_data_sources sources = new lib3c_data_sources();
        lib3c_widget_config config = new lib3c_widget_config(sources);

        // Widgets are only listed for category 7
        for (WidgetInfo widget : widgets) {
            // Any other category id gives an empty list, because every widget is skipped here.
            if (cat != 7) {
                continue;
            }
            // Skip CPU temperature widget if no CPU temperature sensor was found
            if (removes_cpu_temperature) {
                // Which raw id is hidden depends on show_icon: 8 with the icon button, 7 without.
                if ((show_icon && widget.id == 8)
                        || (!show_icon && widget.id == 7)) {
                    continue;
                }
            }
            // Filtering by scalability or integer output needs a live instance, so the widget
            // class is built through the first public constructor reported by reflection, with the
            // context and a fresh config.
            if (only_scale || only_gfx) {
                // Need to instantiate widget to know what it is
                Constructor<?> [] constructors = widget.widgetClass.getConstructors();
                if (constructors.length != 0) {
                    try {
                        // When the class has no public constructor, or construction or either
                        // check throws, the widget is still listed.
                        lib3c_widget_data data = (lib3c_widget_data) constructors[0].newInstance(context, config);
                        if (only_scale && !data.isScalable())
                            continue;
                        if (only_gfx && !data.isInteger())
                            continue;
                    }
                    catch (Exception e) {
                        // Exception, just add it
                    }
                }
            }
            cat_widgets.add(widget);
        }

        // Fill list with widgets
        list.setAdapter(new WidgetAdapter(this, cat_widgets.toArray(new WidgetInfo[0]), currentWidgetId, font_size));
        list.setOnItemClickListener(this);
    }

    // Set callback to run upon selection
    public lib3c_dialog_widget_selection setOnWidgetSelected(OnWidgetSelected run) {
        // Called for every choice: a widget id, 0 for the app icon, -1 or 0 for nothing, and -2
        // for remove; it may be null, in which case the dialog just dismisses.
        widgetSelected = run;
        return this;
    }

    // Allow displaying icon
    public lib3c_dialog_widget_selection allowIcon() {
        show_icon = true;
        // Shifts the stored id down by one so it lines up with the raw WidgetInfo ids; onItemClick
        // adds the one back. Together with onlyScales() the id is lowered only once.
        if (!only_scale)
            widget_data_id--;
        return this;
    }

    // Allow removing
    public lib3c_dialog_widget_selection allowRemove() {
        show_remove = true;
        return this;
    }

    // Allow selecting nothing
    public lib3c_dialog_widget_selection allowNothing() {
        show_nothing = true;
        // Uses the default label; the overload below lets the caller supply its own string
        // resource, which also becomes the button's view id.
        nothing_text = R.string.nothing;
        return this;
    }

    // Allow setting the button for nothing
    public lib3c_dialog_widget_selection allowNothing(int action) {
        show_nothing = true;
        nothing_text = action;
        return this;
    }

    // Only scalable widgets
    public lib3c_dialog_widget_selection onlyScales() {
        only_scale = true;
        // Same one-step shift as allowIcon(); using both methods still shifts it by one.
        if (!show_icon)
            widget_data_id--;
        return this;
    }

    // Only integer widgets
    public lib3c_dialog_widget_selection onlyGraphic() {
        // Makes showWidgets keep only widgets whose instance reports isInteger(); no id shift is
        // applied.
        only_gfx = true;
        return this;
    }

    // Run on view clicked
    @Override
    public void onClick(View view) {
        // Checked first, so a nothing_text equal to R.id.app_icon or R.id.remove would be taken as
        // the nothing button.
        if (view.getId() == nothing_text) {
            if (widgetSelected != null)
                widgetSelected.onWidgetSelected(only_scale ? (show_icon ? -1 : 0) : -1);
            dismiss();
        }
        else if (view.getId() == R.id.app_icon) {
            if (widgetSelected != null)
                widgetSelected.onWidgetSelected(0);
            dismiss();
        }
        else if (view.getId() == R.id.remove) {
            if (widgetSelected != null)
                widgetSelected.onWidgetSelected(-2);
            dismiss();
        }
        else {
            // Restore full category menu
            showCategories();
        }
    }

    // Called when list item is clicked
    @Override
    public void onItemClick(android.widget.AdapterView<?> adapterView, View line_view, int position, long id1) {
        // Rows are told apart by their tags: WidgetCategory tags come from CategoryAdapter and
        // WidgetInfo tags from WidgetAdapter.
        if (line_view.getTag() instanceof WidgetCategory) {
            // Expand a category
            showWidgets((WidgetCategory) line_view.getTag(), widget_data_id);
        }
        else {
            WidgetInfo widget = (WidgetInfo) line_view.getTag();

            // Run and dismiss
            if (widgetSelected != null)
                widgetSelected.onWidgetSelected(show_icon || only_scale ? widget.id + 1 : widget.id);
            dismiss();
        }
    }

    // Setup the dialog
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        font_size = AppHelper.getFontSize();
        // Example: density 3.0 gives 96 px icons.
        img_size = (int) (32 * getContext().getResources().getDisplayMetrics().density);

        // Set title
        setTitle(title);
        // The loading layout stays visible until onPostExecute swaps in a list or dismisses the
        // dialog.
        setContentView(ccc71.nm.R.layout.at_loading);

        final Context ctx = getContext();
        new BackgroundTask4<Void, Void, Void>() {
            // Set in the background when widget_data_id matches a widget; onPostExecute then opens
            // that category directly.
            private WidgetCategory widget_current_category = null;

                @Override
                public Void doInBackground(Void... params) {
                    // All results are stored in dialog fields and read in onPostExecute.
                    WidgetProvider mgr = WidgetProvider.getInstance();

                    // Get widgets
                    widgets = mgr.getAvailableWidgets();

                    // Keep root-only widgets only when root is available
                    ArrayList<WidgetInfo> new_widgets = new ArrayList<>();
                    // A widget is kept only if it is available and either not root-only or root
                    // access is present.
                    for (WidgetInfo widget : widgets) {
                        // Widgets marked root-only are dropped unless root access is available;
                        // unavailable ones are always dropped.
                        if (widget.available && (!widget.rootOnly || lib3c_root.hasRoot())) {
                            new_widgets.add(widget);
                        }
                    }

                    // Set those we can get
                    if (new_widgets.size() != widgets.length)
                        widgets = new_widgets.toArray(new WidgetInfo[0]);

                    // Find out if CPU temperatures is accessible
                    if (SystemInfo.cpuTempIndex == -1) {
                        // Runs only while SystemInfo.cpuTempIndex is still -1, meaning not probed
                        // yet; later dialogs reuse the stored result.
                        SystemInfo.refresh();
                        SystemInfo.refresh();
                        new ArrayList<>();
                        if (ctx != null)
                            ctx.getApplicationContext();

                        // A null hasScreenOffMaxFreq means this file probe has not run; it and the
                        // CPU count below are filled in once.
                        if (SystemInfo.hasScreenOffMaxFreq == null) {
                            SystemInfo.hasScreenOffMaxFreq = AppHelper.openFileSource("/sys/devices/system/cpu/cpu0/cpufreq/screen_off_max_freq").exists();
                            AppHelper.openFileSource("/sys/module/cpu_tegra/parameters/cpu_user_cap").exists();
                            if (SystemInfo.cpuCount == 0) {
                                // Count CPU cores from the list of possible CPUs
                                FileHandle possible = AppHelper.openFileSource("/sys/devices/system/cpu/possible");
                                if (possible.exists()) {
                                    String cpus = SystemInfo.readString(possible.getPath());
                                    if (cpus != null) {
                                        // Splits on spaces, hyphens and commas and keeps the
                                        // highest number plus one. Example: "0-7" gives tokens 0
                                        // and 7, so cpuCount becomes 8.
                                        for (String cpu : cpus.split("[ \\-,]")) {
                                            int n = 0;
                                            try {
                                                n = Integer.parseInt(cpu);
                                            }
                                            catch (NumberFormatException e) {
                                                // Not a number, ignore
                                            }
                                            // A token that fails to parse leaves n at 0, so it can
                                            // raise cpuCount only to 1.
                                            if (n >= SystemInfo.cpuCount)
                                                SystemInfo.cpuCount = n + 1;
                                        }
                                    }
                                }
                                if (SystemInfo.cpuCount == 0) {
                                    // Fall back to kernel max or existing CPU folders
                                    FileHandle kernel_max = AppHelper.openFileSource("/sys/devices/system/cpu/kernel_max");
                                    int count;
                                    // The count is the kernel_max value plus one, e.g. 7 gives 8;
                                    // it is used unless that sum is zero.
                                    if (kernel_max.exists() && (count = SystemInfo.readInt(kernel_max.getPath()) + 1) != 0) {
                                        SystemInfo.cpuCount = count;
                                    }
                                    else {
                                        int n = 1;
                                        // Counts cpuN folders from cpu1 until the first missing
                                        // one. Example: cpu1 to cpu3 present and cpu4 missing
                                        // gives 4; reaching 32 falls back to 1.
                                        while (n < 32 && AppHelper.openFileSource("/sys/devices/system/cpu/cpu" + n).exists())
                                            n++;
                                        SystemInfo.cpuCount = n < 32 ? n : 1;
                                    }
                                }
                            }
                        }

                        if (SystemInfo.cpuTempIndex == -1) {
                            // Only sensor slots 2 and 7 are examined, and only when their path
                            // exists directly or through root.
                            for (int i = 0; i < 8; i++) {
                                String[] paths = SystemInfo.tempSensorPaths;
                                FileHandle sensor = AppHelper.openFileSource(paths[i]);
                                if ((sensor.exists() || lib3c_root.exists(sensor.getPath())) && (i == 2 || i == 7)) {
                                    // Lists the type files of matching sensors by turning each "0"
                                    // in the path into a wildcard and "/temp" into "/type". Each
                                    // entry is split at its first ':' into a path and its text,
                                    // and sorting keeps the scan order stable.
                                    ArrayList<String> types = lib3c_root.readFiles(paths[i].replace("0", "*").replace("/temp", "/type"));
                                    if (types != null) {
                                        Collections.sort(types);
                                        int size = types.size();

                                        // First look for a sensor named after the CPU
                                        for (int j = 0; j < size; j++) {
                                            // First pass: accepts only a sensor whose type text
                                            // mentions "cpu".
                                            String entry = types.get(j);
                                            int sep = entry.indexOf(':');
                                            if (sep != -1) {
                                                String type_path = entry.substring(0, sep);
                                                if (entry.substring(sep + 1).toLowerCase(Locale.getDefault()).contains("cpu")) {
                                                    // Points the slot at the sibling temp file and
                                                    // writes "enabled" to its mode file before reading.
                                                    // The sensor is kept only if the reading is above
                                                    // zero; break leaves only this inner scan.
                                                    paths[i] = type_path.replace("/type", "/temp");
                                                    lib3c_root.writeFile("enabled", type_path.replace("/type", "/mode"), false);
                                                    SystemInfo.readTemperature(i);
                                                    if (SystemInfo.cpuTemp > 0) {
                                                        SystemInfo.cpuTempIndex = i;
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        // Then take any sensor not known to be something else
                                        if (SystemInfo.cpuTempIndex == -1) {
                                            // Second pass, run only when the first found nothing:
                                            // accepts the first sensor that reads above zero and
                                            // is either named cpu or mentions none of the listed
                                            // substrings, which are matched anywhere in the
                                            // lowercased type text.
                                            for (int j = 0; j < size; j++) {
                                                String entry = types.get(j);
                                                int sep = entry.indexOf(':');
                                                if (sep != -1) {
                                                    String type_path = entry.substring(0, sep);
                                                    String type = entry.substring(sep + 1).toLowerCase(Locale.getDefault());
                                                    if (type.contains("cpu") || !type.contains("bms") && !type.contains("battery")
                                                            && !type.contains("vbat") && !type.contains("soc")
                                                            && !type.contains("ddr") && !type.contains("isp")
                                                            && !type.contains("pa") && !type.contains("ac")
                                                            && !type.contains("board") && !type.contains("diode")
                                                            && !type.contains("gauge") && !type.contains("camera")
                                                            && !type.contains("aoss") && !type.contains("pm61")
                                                            && !type.contains("flash") && !type.contains("ibat")
                                                            && !type.contains("pmi6") && !type.contains("adc")
                                                            && !type.contains("backlight") && !type.contains("cdsp")
                                                            && !type.contains("wlan") && !type.contains("video")
                                                            && !type.contains("modem") && !type.contains("mdmss")
                                                            && !type.contains("usb")) {
                                                        paths[i] = type_path.replace("/type", "/temp");
                                                        lib3c_root.writeFile("enabled", type_path.replace("/type", "/mode"), false);
                                                        SystemInfo.readTemperature(i);
                                                        if (SystemInfo.cpuTemp > 0) {
                                                            SystemInfo.cpuTempIndex = i;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // -2 records a finished probe that found no sensor, so the probe block
                            // is skipped next time.
                            if (SystemInfo.cpuTempIndex == -1)
                                SystemInfo.cpuTempIndex = -2;
                        }

                        int temp;
                        if (SystemInfo.cpuTempIndex >= 0) {
                            long time = new Date().getTime();
                            // A reading less than 900 ms old is reused instead of read again.
                            if (time - SystemInfo.lastTempTime < 900L) {
                                temp = SystemInfo.cpuTemp;
                            }
                            else {
                                SystemInfo.lastTempTime = time;
                                SystemInfo.readTemperature(SystemInfo.cpuTempIndex);
                                // A read of -1 marks the sensor unusable: the temperature is
                                // zeroed and the index set to -2.
                                if (SystemInfo.cpuTemp == -1) {
                                    SystemInfo.cpuTemp = 0;
                                    SystemInfo.cpuTempIndex = -2;
                                }
                                temp = SystemInfo.cpuTemp;
                            }
                        }
                        else {
                            temp = SystemInfo.cpuTemp;
                        }
                        // A temperature of exactly 0 also counts as having no sensor.
                        if (temp == 0)
                            SystemInfo.cpuTempIndex = -2;
                    }
                    // Evaluated even when the probe block was skipped, so it reflects the
                    // cpuTempIndex left by an earlier dialog.
                    removes_cpu_temperature = !(SystemInfo.cpuTempIndex != -2);

                    categories = mgr.getAvailableCategories();

                    // Get current category
                    int cat = 0;
                    // A match with widget_data_id, as shifted by allowIcon() or onlyScales(),
                    // selects category 7, the only category showWidgets fills.
                    for (int i1 = 0; i1 < widgets.length; i1++) {
                        WidgetInfo widget = widgets[i1];
                        ctx.getString(widget.nameRes);
                        if (widget_data_id == widget.id)
                            cat = 7;
                    }

                    for (int j = 0; j < categories.length; j++) {
                        WidgetCategory category = categories[j];
                        ctx.getString(category.nameRes);
                        // Stays null when no widget matched, since cat is then 0, so onPostExecute
                        // falls back to the category list.
                        if (cat != 0 && category.id == cat) {
                            widget_current_category = category;
                        }
                    }

                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                    // Nothing is drawn after cancellation, so a dialog closed during loading is
                    // not rebuilt.
                    if (isCancelled())
                        return;

                    // With no usable widgets the dialog closes without calling the callback.
                    if (widgets == null || widgets.length == 0) {
                        lib3c_dialog_widget_selection.this.dismiss();
                        return;
                    }

                    if (widget_current_category != null) {
                        showWidgets(widget_current_category, widget_data_id);
                    }
                    else {
                        showCategories();
                    }
                }
            }.executeUI();
    }

    // Callbacks to implement
    public interface OnWidgetSelected {
        /**
         * Receives the chosen value: a widget id, shifted by one when the icon button or
         * onlyScales() is in use, 0 for the app icon, -1 or 0 for nothing, -2 for remove.
         */
        void onWidgetSelected(int widget_id);
    }
}
