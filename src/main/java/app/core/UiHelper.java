package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import ccc71.nm.R;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;

import lib3c.ui.lib3c_activities;
import lib3c.ui.lib3c_app_settings;
import lib3c.ui.lib3c_shortcuts;
import lib3c.ui.widgets.lib3c_text_view;

/**
 * Application UI Main class
 * Provides all main functions for UI related stuff, like i18n and theming for
 * example.
 */
public abstract class UiHelper {

    // colors matching the button styles
    public static final int[] buttonColors = {
            0xFF157AD5, 0xFF157AD5, 0xFF157AD5, 0xFF157AD5,
            0xFF157AD5, 0xFF157AD5,
            0xFFD51515, 0xFFD51515,
            0xFF15D515, 0xFF15D515,
            0xFFF2D500, 0xFFF2D500
    };
    public static final int[] buttonDrawables = {
            R.drawable.buttons_ics, R.drawable.buttons_ics_light, R.drawable.buttons_ics_engrave, R.drawable.buttons_ics_light_engrave,
            R.drawable.buttons_blue, R.drawable.buttons_blue_light, R.drawable.buttons_red, R.drawable.buttons_red_light,
            R.drawable.buttons_green, R.drawable.buttons_green_light, R.drawable.buttons_orange, R.drawable.buttons_orange_light,
            R.drawable.buttons, R.drawable.buttons_light,
            R.drawable.button_elevated_selector, R.drawable.button_elevated_light_selector,
            R.drawable.button_outlined_selector, R.drawable.button_outlined_light_selector
    };
    public static final int[] buttonStyleIds = buttonDrawables;

    // public variables
    public static SettingsItem[] shortcuts = new SettingsItem[0]; // current known shortcuts
    public static int currentWidgetId = -1; // Current application widget ID passed to shortcut intents

    public static final int [][] themedIconIds = {
            // view ID, dark icon, light icon
            {R.id.menu_backup, R.drawable.collections_collection_zip, R.drawable.collections_collection_zip_light},
            {R.id.menu_logcat, R.drawable.ic_action_chat, R.drawable.ic_action_chat_light},
            {R.id.menu_settings, R.drawable.ic_backup, R.drawable.ic_backup_light},
            {R.id.restore, R.drawable.ic_restore, R.drawable.ic_restore_light},
            {R.id.menu_kill, R.drawable.ic_trash, R.drawable.ic_trash_light},
            {R.id.menu_cancel, R.drawable.navigation_cancel, R.drawable.navigation_cancel_light},
            {R.id.menu_fullscreen, R.drawable.ic_action_full_screen, R.drawable.ic_action_full_screen_light},
            {R.drawable.icon, R.drawable.holo_app, R.drawable.holo_app_light},
            {R.drawable.loading, R.drawable.loading, R.drawable.loading},
            {R.id.menu_optimize, R.drawable.ic_optimize, R.drawable.ic_optimize_light},
            {R.drawable.empty, R.drawable.empty, R.drawable.empty},
            {R.id.app_shortcut_edit, R.drawable.ic_action_edit, R.drawable.ic_action_edit_light},
            {R.id.menu_backup_current, R.drawable.ic_backup, R.drawable.ic_backup_light},
            {R.id.menu_share, R.drawable.ic_action_share_black, R.drawable.ic_action_share_light},
            {R.id.menu_search, R.id.menu_search, R.id.menu_search}
    };
    public static boolean initialized = false;

    //region State saver functions

    /**
     * Save the list view state (scroll position)
     *
     * @param list the ListView to save
     * @return a bundle containing the restore state for the list view
     */
    public static Bundle saveListViewState(ListView list) {
        // A null list yields a null bundle, which restoreListViewState treats as "nothing to
        // restore".
        if (list == null) return null;
        Parcelable listState = list.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable("state", listState);
        // Besides the framework state, the first visible row and its pixel offset are stored so
        // the exact scroll position can be reapplied.
        int index = list.getFirstVisiblePosition();
        state.putInt("index", index);
        View v = list.getChildAt(0);
        // Offset of the first child's top edge below the list's top padding. It is negative when
        // that row is partly scrolled off. With no children it is 0.
        int top = (v == null) ? 0 : (v.getTop() - list.getPaddingTop());
        state.putInt("top", top);
        return state;
    }

    /**
     * Restore the list view state (scroll position)
     *
     * @param list  the ListView to restore
     * @param state the original saved state
     */
    public static void restoreListViewState(ListView list, Bundle state) {
        if (state != null) {
            Parcelable listState = state.getParcelable("state");
            list.onRestoreInstanceState(listState);
            int index = state.getInt("index");
            int top = state.getInt("top");
            // Only an explicit scroll is reapplied. At index 0 with a zero or negative offset, the
            // position restored by onRestoreInstanceState is kept.
            if (index > 0 || top > 0) list.setSelectionFromTop(index, top);
        }
    }
    //endregion

    /**
     * Focus into an EditText and select its text
     *
     * @param activity the activity
     * @param edit     the EditText
     */
    public static void focusAndSelectText(Context activity, EditText edit) {
        // Select-all must be enabled before focus is requested, so the focus change itself selects
        // the text. The explicit setSelection below covers a view that already had focus.
        edit.setSelectAllOnFocus(true);
        edit.requestFocus();
        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is requested with no flags. If the input service is unavailable, focus
        // and selection are still applied.
        if (mgr != null) mgr.showSoftInput(edit, 0);
        if (edit.getText() != null) {
            edit.setSelection(0, edit.getText().length());
        }
    }

    /**
     * Set a view icon from an icon set. They come either a a button or an imageview
     * @param context context used to load the drawable
     * @param view the view
     * @param icons an icon set: view ID followed by the icon resources
     * @param index the index of the id to use
     */
    public static void setViewIcon(Context context, View view, int[] icons, int index) {
        // A view that does not exist in the layout is ignored, so an icon set may name IDs absent
        // from the current screen.
        if (view == null) return;
        // Image buttons are tested before image views because the two branches differ only in
        // cast. Any other view type besides Button is left untouched.
        if (view instanceof AppCompatImageButton) ((AppCompatImageButton) view).setImageResource(icons[index]);
        else if (view instanceof AppCompatImageView) ((AppCompatImageView)view).setImageResource(icons[index]);
        else if (view instanceof Button) {
            Button btn = (Button) view;
            // find the drawable
            if (icons[index] == 0) btn.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
            else {
                // Only the first non-null compound drawable slot (start, top, end, bottom) is
                // replaced, so the icon keeps its position. A button with no compound drawable
                // keeps none.
                Drawable[] drawables = btn.getCompoundDrawablesRelative();
                for (int position = 0; position < drawables.length; position++) {
                    if (drawables[position] != null) {
                        drawables[position] = DrawableUtils.getDrawableSafe(context, icons[index]);
                        btn.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Apply an icon set to all views
     *
     * @param context  context
     * @param view     view to apply icons to
     * @param iconSets icon sets
     */
    public static void applyIconsToViews(Context context, ViewGroup view, int[][] iconSets) {
        // Each set is {view ID, dark icon, light icon}. Column 2 is used in the light theme and
        // column 1 otherwise, matching themedIconIds.
        if (iconSets == null) return;
        int index;
        if (AppHelper.isLightTheme()) index = 2;
        else index = 1;
        for (int[] set : iconSets) {
            setViewIcon(context, view.findViewById(set[0]), set, index);
        }
    }

    //region Internationalization (I18N - l10n) code
    public static Context withAppLocale(Context context) {
        String lang = AppHelper.getLanguage2(context);
        Configuration configuration = new Configuration();
        // The language preference may carry a country after a dash. Without a dash, the country of
        // the current configuration is kept.
        int index = lang.indexOf("-");

        // get the current country code
        String country = context.getResources().getConfiguration().locale.getCountry();
        if (index != -1) {
            // have both language-COUNTRY, so replace country
            country = lang.substring(index + 2);
            lang = lang.substring(0, index);
        }
        // The result is a new context. The passed context's own resources are not modified, unlike
        // setLocale.
        configuration.setLocale(Locale.forLanguageTag(lang + "-" + country));
        return context.createConfigurationContext(configuration);
    }

    /**
     * Apply the theme colors to a dialog title and its divider
     *
     * @param context context
     * @param dialog  the dialog
     */
    public static void styleDialogTitle(Context context, Dialog dialog) {
        // Every lookup here relies on platform-internal view IDs that may not exist. Any failure
        // just leaves the default dialog look.
        try {
            // getIdentifier returns 0 when the name is unknown. findViewById(0) then finds
            // nothing, and the null checks handle that.
            int dividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
            View divider;
            if (dialog.getWindow() != null) {
                divider = dialog.getWindow().getDecorView().findViewById(dividerId);
            } else {
                divider = null;
            }
            if (divider != null) {
                divider.setBackgroundColor(AppHelper.getUsageColor());
            }
            int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
            TextView title = (TextView) dialog.getWindow().getDecorView().findViewById(titleId);
            // The title first tries the alert dialog's title ID, and only if that view is absent
            // tries the generic "title" ID.
            if (title != null) {
                title.setTextColor(AppHelper.isLightTheme() ? Color.BLACK : Color.WHITE);
            } else {
                // fall back to the generic title view
                int fallbackId = context.getResources().getIdentifier("title", "id", "android");
                TextView fallbackTitle = (TextView) dialog.getWindow().getDecorView().findViewById(fallbackId);
                if (fallbackTitle != null) {
                    fallbackTitle.setTextColor(AppHelper.isLightTheme() ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (Exception ignored) {
            // styling is optional
        }
    }

    /**
     * Get a view using its name
     *
     * @param app   application context
     * @param name  name of the view
     * @param start top level view
     * @return the view, or null if not found
     */
    public static View findViewByName(Context app, String name, View start) {
        Resources resources = app.getResources();
        // Only the "android" package is searched, so this finds framework views by name, not the
        // app's own IDs.
        int id = resources.getIdentifier(name, "id", "android");
        if (id != 0) {
            return start.findViewById(id);
        }
        return null;
    }

    /**
     * Every ancestor's background is cleared so the themed menu drawable set at the end is the
     * only visible background. The walk stops at the first parent that is not a View, such as the
     * view root.
     */
    public static void clearContextMenuBackground(View view) {
        view.setBackgroundColor(Color.TRANSPARENT);
        View parent = view;
        while (parent.getParent() != null) {
            if (parent.getParent() instanceof View) {
                parent = (View) parent.getParent();
                parent.setBackgroundColor(Color.TRANSPARENT);
            } else break;
        }
        view.setBackgroundResource(AppHelper.isLightTheme() ? R.drawable.context_menu_light : R.drawable.context_menu_dark);
    }

    //region Dynamic translation support

    public static void refreshLocale(Context context) {
        setLocale(context, AppHelper.getLanguage2(context));
    }

    /**
     * Override the standard language with the user preference
     *
     * @param context context
     * @param lang    the new locale to set
     */
    public static void setLocale(Context context, String lang) {
        Resources res = context.getResources();
        if (res == null) return;
        // The live configuration object of these resources is modified in place and then pushed
        // back with updateConfiguration.
        Configuration config = res.getConfiguration();
        // check if already set
        if (config.locale.getLanguage().equals(lang)) return;
        // check preferences
        if (lang == null || lang.length() == 0) {
            // default locale
            config.locale = Locale.getDefault();
            String language = config.locale.getLanguage();
            String country = config.locale.getCountry();
            // Norwegian codes no, nb and nn all map to nb. Chinese maps by country: HK becomes TW,
            // TW is kept, and anything else becomes CN.
            if (language.equals("no") || language.equals("nb") || language.equals("nn")) {
                // map Norwegian variants to Norwegian (Bokmål)
                config.locale = new Locale("nb");
            } else if (language.equals("zh")) {
                // map Chinese according to the country
                if (country.equals("HK")) config.locale = new Locale("zh", "TW");
                else if (!country.equals("TW")) config.locale = new Locale("zh", "CN");
            }
        } else {
            // With a dash, the first character after the dash is dropped from the country part, as
            // in withAppLocale.
            if (lang.indexOf('-') != -1) {
                String items[] = lang.split("-");
                config.locale = new Locale(items[0], items[1].substring(1));
            } else {
                // keep existing country
                config.locale = new Locale(lang, config.locale.getCountry());
            }
            // update the global cached date formats
            DateFormats.dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, config.locale);
            Locale.setDefault(config.locale);
        }
        // update local config
        res.updateConfiguration(config, null);
        // The same configuration is applied to the application resources too, so contexts other
        // than the caller see the new locale.
        context.getApplicationContext().getResources().updateConfiguration(config, null);
        context.getResources().updateConfiguration(config, null);
    }
    //endregion

    //region Action bar style customization

    /**
     * Adjust the action bar title size when the activity has an action bar.
     *
     * @param activity the activity
     */
    public static void tintToolbar(AppCompatActivity activity) {
        // Only activities with a support action bar are adjusted. The toolbar is found by the
        // appcompat action_bar ID.
        if (activity.getSupportActionBar() == null) return;
        tintActionBarTitles(activity.getWindow().getDecorView());
    }

    public static void tintActionBarTitles(View view) {
        View actionbar = view.findViewById(androidx.appcompat.R.id.action_bar);
        if (actionbar instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) actionbar;
            int count = toolbar.getChildCount();
            for (int index = 0; index < count; index++) {
                View child = toolbar.getChildAt(index);
                // Every direct TextView child of the toolbar, title and subtitle alike, is set to
                // 18sp.
                if (child instanceof TextView) ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        }
    }
    //endregion
    //endregion

    public static void setItalic(lib3c_text_view view, boolean italic) {
        String text = view.getText().toString();
        if (italic) {
            // Italic is tracked by a leading "<i>" in the text, so calling it twice does not nest
            // the tags.
            if (text.startsWith("<i>")) return;
            view.setText(Html.fromHtml("<i>" + text + "</i>"));
        } else if (view.getText() instanceof Spanned && ((Spanned) view.getText()).getSpans(0, text.length(), StyleSpan.class).length != 0) view.setText(text);
    }

    /**
     * Open a URL with tracking parameters, falling back to the market link for Play Store URLs
     *
     * @param context the context
     * @param url     the URL to open
     */
    public static void openUrl(Context context, String url) {
        try {
            // Tracking parameters are appended with "&" if the URL already has a query, otherwise
            // with "?".
            url += url.contains("?") ? "&" : "?";

            // The app name is URL-encoded so spaces or symbols in it do not break the query
            // string.
            url += "utm_source=" + URLEncoder.encode(context.getString(R.string.app_name), StandardCharsets.UTF_8.name()) + "&utm_medium=google%20online%20help";
            url += "&utm_campaign=3C";

            // FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context.
            Intent myIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myIntent);
        } catch (Exception backup) {
            if (url.startsWith("https://play.google.com/store/apps/details?id=")) {
                openUrl(context, url.replace("https://play.google.com/store/apps/details?id=", "market://details?id="));
            }
        }
    }

    //region Shared button customization

    public static void styleButton(AppCompatButton button, Context context) {
        // Style meaning: -1 leaves the button untouched, 0 makes it transparent, and n > 0 uses
        // buttonDrawables[n - 1].
        int mainButtons = getMainButtonStyle(context);

        if (mainButtons == 0) {
            button.setBackgroundColor(Color.TRANSPARENT);
        } else if (mainButtons > 0) {
            // check the button has a background
            Drawable bkgnd = button.getBackground();
            // Only a button that already has a background is restyled. A button without one is
            // treated as plain text and left alone.
            if (bkgnd != null) {
                float factor = context.getResources().getDisplayMetrics().density;
                button.setBackgroundResource(buttonDrawables[mainButtons - 1]);
                // Styles below 15 get 10dp horizontal padding, the rest get 15dp. Vertical padding
                // is always 8dp. With density 2.0, that is 20px or 30px horizontally and 16px
                // vertically.
                button.setPadding((int) ((mainButtons < 15 ? 10 : 15) * factor), (int) (8 * factor), (int) ((mainButtons < 15 ? 10 : 15) * factor), (int) (8 * factor));
                ViewGroup.LayoutParams params = button.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).setMargins((int) (1 * factor), (int) (1 * factor), (int) (1 * factor), (int) (1 * factor));
                    // Height is fixed at 29dp with icon theme set one, otherwise 25dp. It is set
                    // only when the params support margins.
                    params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppHelper.usesIconThemeSetOne() ? 29 : 25, context.getResources().getDisplayMetrics());
                }

                // Styles 13 and 14 use the plain button drawables, tinted here with the usage
                // color by multiplication.
                if (mainButtons >= 13 && mainButtons <= 14) {
                    button.setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
                    button.setBackgroundTintList(ColorStateList.valueOf(AppHelper.getUsageColor()));
                }
            }
        }
    }

    public static int getMainButtonStyle(Context context) {
        // The preference is stored as a string and defaults to "15". A non-numeric value makes
        // parseInt throw.
        int button = Integer.parseInt(AppHelper.getPreferences().getString(context.getString(R.string.PREFSKEY_MAIN_BUTTONS), "15", false));
        // Any value above 18 disables button styling (-1). Zero and negative values pass through
        // unchanged.
        if (button > 18) {
            button = -1;
        } else {
            // adaptions for light theme
            if (AppHelper.isLightTheme() && button > 0 && button < 18) {
                // In the light theme, positive styles shift by one to the following drawable. For
                // example, 15 becomes 16, the light elevated selector.
                button += 1;
            }
        }
        return button;
    }

    //endregion

    //region Theming

    public static int getAppTheme() {
        return AppHelper.isLightTheme() ? R.style.AT_Theme_Light : R.style.AT_Theme_Dark;
    }

    public static int getDialogThemeId() {
        return AppHelper.isLightTheme() ? R.style.AT_Theme_Dialog_Light : R.style.AT_Theme_Dialog_Dark;
    }

    /**
     * Shortcuts are loaded first so their icons are searched before the static table. A match on
     * any of the three IDs returns the dark or light variant.
     */
    public static int findShortcutIcon(Context context, int icon, boolean light) {
        loadShortcuts(context);
        for (SettingsItem shortcut : shortcuts) {
            // For shortcuts, maxVersion holds the light icon and minVersion the dark icon,
            // mirroring columns 2 and 1 of themedIconIds.
            if (shortcut.resourceId == icon || shortcut.maxVersion == icon || shortcut.minVersion == icon) return light ? shortcut.maxVersion : shortcut.minVersion;
        }
        for (int[] theme : themedIconIds) {
            if (theme[0] == icon || theme[1] == icon || theme[2] == icon) return light ? theme[2] : theme[1];
        }
        // Unknown icons fall back to the app icon for the requested theme.
        return light ? R.drawable.holo_app_light : R.drawable.holo_app;
    }

    /**
     * Resolve a drawable resource from a theme attribute
     *
     * @return a resource ID
     */
    public static int resolveThemeDrawable(Context context, int attribute) {
        int[] idtab = new int[]{attribute};
        // The TypedArray is recycled right after reading its single entry. An attribute the theme
        // does not define resolves to 0, which maps to the empty drawable.
        TypedArray ta = context.obtainStyledAttributes(idtab);
        int drawableRes = ta.getResourceId(0, 0);
        ta.recycle();
        return drawableRes != 0 ? drawableRes : R.drawable.empty;
    }
    //endregion

    /**
     * Create a shortcut intent
     *
     * @param context  a context
     * @param shortcut the associated shortcut
     * @return the corresponding intent
     */
    public static Intent createShortcutIntent(Context context, SettingsItem shortcut) {
        Class<?> activityClass;
        Intent shortcutIntent;

        // create the intent for the shortcut
        if (shortcut != null && shortcut.activityClass != null) {
            // associated with a listener
            shortcutIntent = new Intent(Intent.ACTION_MAIN);
            // The shortcut ID and summary travel as extras so the receiver can tell which shortcut
            // launched it.
            shortcutIntent.putExtra("ccc71.shortcut.ID", shortcut.id);
            shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", shortcut.summary);

            activityClass = shortcut.activityClass;
            shortcutIntent.setClass(context, activityClass);

            String action = shortcut.key;
            // For services the key becomes the intent action, since a service started this way has
            // no main-activity entry.
            if (activityClass != null && Service.class.isAssignableFrom(activityClass)) {
                shortcutIntent.setAction(action);
            }

            String value = shortcut.value;
            // With a value, the key is used as the extra name. Without a value, the key alone
            // becomes the action.
            if (value != null) shortcutIntent.putExtra(action, value);
            else if (action != null) shortcutIntent.setAction(action);

            // From a non-activity context, such as a widget, a new task is required. Inside an
            // activity, only reuse of the top instance is requested.
            if (!(context instanceof Activity)) {
                shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else {
                shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } else {
            // main application shortcut
            shortcutIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }

        if (shortcutIntent != null) {
            // pass widget ID
            if (currentWidgetId != -1) shortcutIntent.putExtra("ccc71.at.current_widget_id", currentWidgetId);
            // force a new task
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return shortcutIntent;
    }

    /**
     * Find a shortcut by its ID
     *
     * @param id the shortcut ID to look for
     * @return the matching shortcut, a default shortcut if not found, or null if there are none
     */
    public static SettingsItem findShortcutById(int id) {
        // Shortcuts are fetched from the provider only when none are cached. These are not
        // filtered or localised as in loadShortcuts.
        if (shortcuts.length == 0) shortcuts = UiHelper.createShortcutProvider().getAllShortcuts();
        if (shortcuts.length == 0) return null;

        for (SettingsItem sh : shortcuts) {
            if (sh.id == id) return sh;
        }

        // An unknown ID falls back to the first shortcut, or to the second when the first has no
        // resource ID and a second exists.
        SettingsItem ret = shortcuts[0];
        if (ret.resourceId == 0) {
            if (shortcuts.length > 1) ret = shortcuts[1];
        }
        return ret;
    }

    //region Compatibility functions

    /**
     * Construct a shortcut provider
     * @return the library shortcut provider, or a DefaultShortcutProvider if it cannot be created
     */
    public static ShortcutProvider createShortcutProvider() {
        try {
            // The library class is instantiated by reflection. Any failure, including a failed
            // cast, yields the default provider so callers never get null.
            return (ShortcutProvider) lib3c_shortcuts.class.newInstance();
        } catch (Exception e) {
            Log.e("3c.ui.utils", "Failed to initialize shortcuts interface");
            return new DefaultShortcutProvider();
        }
    }

    /**
     * Construct an activity provider
     * @return the library activity provider, or a DefaultActivityProvider if it cannot be created
     */
    public static ActivityProvider createActivityProvider() {
        try {
            return (ActivityProvider) lib3c_activities.class.newInstance();
        } catch (Exception e) {
            return new DefaultActivityProvider();
        }
    }

    public static SettingsProvider createSettingsProvider() {
        try {
            return (SettingsProvider) lib3c_app_settings.class.newInstance();
        } catch (Exception e) {
            Log.e("3c.ui.utils", "Failed to get UI settings interface lib3c.ui.lib3c_app_settings", e);
            return new DefaultSettingsProvider();
        }
    }

    //endregion

    public static boolean isScreenActive(Context context) {
        Display display = null;
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (dm != null) {
            display = dm.getDisplay(Display.DEFAULT_DISPLAY);
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (display != null) {
            // The screen counts as active only when the default display is on and the device is
            // interactive.
            return display.getState() == Display.STATE_ON && pm != null && pm.isInteractive();
        } else {
            // no display available, fall back to the screen-on state
            return pm != null && pm.isScreenOn();
        }
    }

    public static boolean isBatteryOptimized(Context context) {
        // Battery optimization exemptions exist only from API 23, so older devices always report
        // not optimized.
        if (Build.VERSION.SDK_INT < 23) return false;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && !pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Request an ads consent
     * @param hostActivity active activity
     * @param context the context used for the ads removal listener
     * @param forced whether the consent request is forced
     */
    public static void requestConsent(HostActivity hostActivity, Context context, boolean forced) {
        Activity activity = (Activity) hostActivity;
        AdsRemovalListener listener = new AdsRemovalListener(context, hostActivity);

        // The consent request is issued only once per process, guarded by ConsentState.requested.
        // The forced flag is only handed to the listener.
        if (!ConsentState.requested) {

            // users are not tagged as under age of consent
            ConsentOptions uoptions = new ConsentOptions(1);
            uoptions.tagForUnderAgeOfConsent = false;

            ConsentRequest params = new ConsentRequest(uoptions);

            ConsentState.consentInfo = ConsentInformation.getInstance(activity);

            ConsentState.consentInfo.requestConsentInfoUpdate(activity, params,
                    new ConsentInfoListener(activity, listener, forced),
                    new ConsentFailureListener(listener));
        }
    }

    public static void fixPopupItemBackground(Activity activity, View view, String name) {
        // fix background color
        if (name.equals("androidx.appcompat.view.menu.ListMenuItemView") && view.getParent() instanceof FrameLayout) {
            ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        if (name.equals("com.android.internal.view.menu.ListMenuItemView") && view.getParent() instanceof FrameLayout) {
            clearContextMenuBackground(view);
        }
        if (name.equals("lib3c.ui.widgets.lib3c_search_item")) {
            // Search items are handled by a posted ViewRunnable of kind 2 on the UI thread.
            activity.runOnUiThread(new ViewRunnable(2, view));
        }
    }

    /**
     * Show pending data message, if any
     *
     * @param context the activity to display dialog within
     * @return true if sent a dialog, false if none
     */
    public static boolean showPendingPurchaseMessages(Activity context) {
        // Each pending flag is cleared before its dialog is shown, so a message appears at most
        // once. A failure is checked only when no approval was pending.
        if (context != null && !context.isFinishing()) {
            boolean purchaseApproved = LicenseCheck.pending;
            LicenseCheck.pending = false;
            if (purchaseApproved) {
                new ConfirmDialog(context, R.string.thank_you, new DialogClickListener(context, 5));
                return true;
            }
            boolean purchaseFailed = LicenseCheck.failed;
            LicenseCheck.failed = false;
            // A failure dialog still returns false. Only the approval dialog counts as sent.
            if (purchaseFailed) {
                new ConfirmDialog(context, R.string.inapp_owned, null);
            }
            return false;
        }
        return false;
    }

    //region Second threading

    public static void runBackgroundTask(HostActivity hostActivity) {
        // A finishing host gets no background initialisation.
        if (hostActivity.isFinishing()) return;
        // run the task in a separate thread
        (new HostInitTask(hostActivity)).executeParallel();
    }
    //endregion

    public static void loadShortcuts(Context context) {
        // Reloading happens when the cache is empty or its first entry has no title. The title is
        // the marker for a loaded, localised list.
        if (shortcuts == null || shortcuts.length == 0 || shortcuts[0].title == null) {
            // The locale is applied first so the titles and summaries read below are in the user's
            // language.
            setLocale(context, AppHelper.getLanguage2(context));
            // load the shortcuts
            ShortcutProvider provider = UiHelper.createShortcutProvider();
            SettingsItem[] shortcutsList = provider.getAllShortcuts();
            // A provider list whose first entry already has a title is treated as loaded
            // elsewhere, and the cache is left unchanged.
            if (shortcutsList.length != 0 && shortcutsList[0].title == null) {
                ArrayList<SettingsItem> filtered = new ArrayList<>(shortcutsList.length);
                for (SettingsItem shortcut : shortcutsList) {
                    // see if need a localised title
                    if (shortcut.title == null && shortcut.group != 0) {
                        try {
                            // Here group and flags hold string resource IDs for the title and
                            // summary. The "3C " prefix is removed, and a bad ID gives an empty
                            // string.
                            shortcut.title = context.getString(shortcut.group).replace("3C ", "");
                        } catch (Exception ignored) {
                            shortcut.title = "";
                        }
                    }
                    // see if need a localised summary
                    if (shortcut.summary == null && shortcut.flags != 0) {
                        try {
                            shortcut.summary = context.getString(shortcut.flags).replace("3C ", "");
                        } catch (Exception ignored) {
                            shortcut.summary = "";
                        }
                    }
                    if (!provider.isRequirementFullfilled(context, shortcut)) continue;

                    PackageManager pm = context.getPackageManager();
                    // verify classes exist
                    Class<?> className = shortcut.activityClass;
                    // if it's an activity, verify it
                    try {
                        // Shortcuts whose activity or service cannot be resolved by the package
                        // manager are dropped. A lookup exception also drops the entry.
                        if (className != null && Activity.class.isAssignableFrom(className) && pm.getActivityIcon(new Intent(context, className)) == null)
                            continue;
                        // if it's a service, verify it
                        if (className != null && Service.class.isAssignableFrom(className) && pm.getServiceInfo(new ComponentName(context, className), 0) == null)
                            continue;
                    } catch (Exception e) {
                        continue;
                    }
                    filtered.add(shortcut);
                }
                // mark the first available shortcut
                if (filtered.size() != 0) {
                    // The first surviving shortcut is marked checked, acting as the default
                    // selection.
                    SettingsItem sh = filtered.get(0);
                    if (sh != null) sh.checked = true;
                }
                UiHelper.shortcuts = filtered.toArray(new SettingsItem[0]);
            }
        }
    }

    public static void tintDialogTitle(Context context, View view) {
        if (view instanceof ViewGroup) scaleViewGroup(context, (ViewGroup) view);
    }

    public static void scaleViewGroup(Context context, ViewGroup view) {
        if (context == null) return;

        float fontSize = AppHelper.getFontSize();
        // Buttons get 70% of the text font size. For example, 16 gives 11.2.
        applyThemeToViews(context, view, fontSize, 0.7f * fontSize);
    }

    public static void applyThemeToViews(Context context, ViewGroup view, float fontSize, float fontSizeButtons) {
        if (view == null) return;

        float factor = context.getResources().getDisplayMetrics().density;

        // get size level
        int mainButtons = getMainButtonStyle(context);

        // check light or dark theme
        boolean isDarkTheme = !AppHelper.isLightTheme();

        int children = view.getChildCount();
        for (int i = 0; i < children; i++) {
            View child = view.getChildAt(i);

            // skip the library's own widgets
            if (child.getClass().getName().startsWith("lib3c.ui.")) continue;

            // apply theme to children too
            if (child instanceof ViewGroup) {
                applyThemeToViews(context, (ViewGroup) child, fontSize, fontSizeButtons);
            } else if (child instanceof ImageView) {
                ImageView imageView = (ImageView) child;
                // Image views follow the same rules as styleButton: transparent at style 0, and
                // restyled only if they already have a background. Unlike buttons, no tint is
                // applied.
                if (mainButtons == 0) {
                    imageView.setBackgroundColor(Color.TRANSPARENT);
                } else if (mainButtons > 0) {
                    Drawable backgroundDrawable = imageView.getBackground();
                    if (backgroundDrawable != null) {
                        // check button style (if no background, it's not a button)
                        imageView.setBackgroundResource(buttonDrawables[mainButtons - 1]);
                        imageView.setPadding((int) ((mainButtons < 15 ? 10 : 15) * factor), (int) (8 * factor), (int) ((mainButtons < 15 ? 10 : 15) * factor), (int) (8 * factor));

                        ViewGroup.LayoutParams params2 = child.getLayoutParams();
                        if (params2 instanceof ViewGroup.MarginLayoutParams) {
                            ((ViewGroup.MarginLayoutParams) params2).setMargins((int) (1 * factor), (int) (1 * factor), (int) (1 * factor), (int) (1 * factor));
                            params2.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppHelper.usesIconThemeSetOne() ? 29f : 25f, context.getResources().getDisplayMetrics());
                        }
                    }
                }
            } else if (child instanceof Button) {
                Button button = (Button) child;
                // check button style
                button.setTextSize(fontSizeButtons);
                // With styling disabled (-1), the font size is still applied but padding, margins
                // and colors are skipped.
                if (mainButtons < 0) {
                    continue;
                } else if (mainButtons == 0) {
                    button.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    button.setBackgroundResource(buttonDrawables[mainButtons - 1]);
                    if (mainButtons >= 13 && mainButtons <= 14) {
                        button.setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
                        button.setBackgroundTintList(ColorStateList.valueOf(AppHelper.getUsageColor()));
                    }
                }
                // Buttons get 2dp margins, unlike the 1dp used in styleButton, and keep their wrap
                // height.
                button.setPadding((int) ((mainButtons < 15 ? 10 : 15) * factor), (int) (8 * factor), (int) ((mainButtons < 15 ? 10 : 15) * factor), (int) (8 * factor));
                ViewGroup.LayoutParams params2 = child.getLayoutParams();
                if (params2 instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params2).setMargins((int)(2*factor), (int)(2*factor), (int)(2*factor), (int)(2*factor));
                }
                // update text color
                boolean isDarkButton = (mainButtons-1) % 2 != 0;
                if (isDarkButton != isDarkTheme) {
                    if (isDarkButton) {
                        // Enabled buttons use black text. The empty state set is the catch-all for
                        // disabled, so its entry must stay last.
                        int[][] states = new int[][]{
                            new int[]{android.R.attr.state_enabled}, // enabled
                            new int[]{}, // default
                        };

                        int[] colors = new int[]{
                                Color.BLACK,
                                Color.GRAY,
                        };

                        button.setTextColor(new ColorStateList(states, colors));
                    } else {
                        // This text color is overwritten by the state list set right after.
                        button.setTextColor(CommonUtils.getColorCompat(context, android.R.color.primary_text_dark));
                        int[][] states = new int[][]{
                                new int[]{android.R.attr.state_enabled}, // enabled
                                new int[]{}, // default
                        };

                        int[] colors = new int[]{
                                Color.WHITE,
                                Color.GRAY,
                        };

                        button.setTextColor(new ColorStateList(states, colors));
                    }
                }
            } else if (child instanceof TextView && !(child instanceof EditText)) {
                TextView textView = (TextView) child;
                textView.setTextSize(fontSize);
                CharSequence text = textView.getText();
                // Only text containing an http or https scheme is linkified, so plain text keeps
                // its default movement handling.
                if (text != null && (text.toString().contains("http://") || text.toString().contains("https://"))) {
                    Linkify.addLinks(textView, Linkify.WEB_URLS);
                }
            }
        }
    }

    /**
     * Request layout recursively
     *
     * @param view the view to start with
     */
    public static void requestLayoutRecursive(ViewGroup view) {
        // Reflow the layout
        int children = view.getChildCount();
        if (children != 0) {
            for (int i = 0; i < children; i++) {
                View child = view.getChildAt(i);
                // Children are reflowed depth-first before their parents, and the root is always
                // requested last.
                if (child instanceof ViewGroup) requestLayoutRecursive((ViewGroup) child);
                child.requestLayout();
            }
        }
        view.requestLayout();
    }
}
