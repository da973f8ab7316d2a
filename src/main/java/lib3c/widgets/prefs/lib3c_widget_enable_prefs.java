/*
 * Lets the user turn each home-screen widget provider of the app on or off by enabling or
 * disabling its component through PackageManager. onCreatePreferences inflates the switch list and
 * passes each switch to setWidgetEnabled, along with the provider class name and a flag for
 * licensed-only widgets. setWidgetEnabled sets the switch from the current component state, trims
 * its title and attaches a change listener. The public static onWidgetEnabledChanged hands a
 * switch change to applyWidgetEnabled, which writes the new component state.
 */
package lib3c.widgets.prefs;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.core.LicenseCheck;

import ccc71.at.widgets.at_widget_data_1x1;
import ccc71.at.widgets.at_widget_data_2x1;
import ccc71.at.widgets.at_widget_graph_2x1;
import ccc71.at.widgets.at_widget_graph_3x1;
import ccc71.at.widgets.at_widget_graph_4x1;
import ccc71.at.widgets.at_widget_graph_4x2;
import ccc71.at.widgets.at_widget_graph_5x1;
import ccc71.at.widgets.at_widget_graph_5x2;
import ccc71.at.widgets.at_widget_single;

import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.ui.settings.prefs.lib3c_switch_preference;
import lib3c.widgets.R;

public class lib3c_widget_enable_prefs extends lib3c_widget_base_prefs {

    /**
     * Static entry point so code outside an instance can apply a switch change; it always reports
     * the change as accepted.
     */
    public static boolean onWidgetEnabledChanged(Context context, String componentClassName, Preference preference, Object newValue) { return applyWidgetEnabled(context, componentClassName, preference, newValue); }

    /**
     * Treats COMPONENT_ENABLED_STATE_DEFAULT as enabled, so a component whose state was never
     * changed at runtime reads as on; any other state except ENABLED reads as off.
     */
    private boolean isWidgetEnabled(Context ctxt, String widgetName) {
        ComponentName receiver = new ComponentName(ctxt, widgetName);
        PackageManager pm = ctxt.getPackageManager();

        int state = pm.getComponentEnabledSetting(receiver);
        return ((state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) ||
                (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED));
    }

    /**
     * newValue must be a Boolean: a null fails on unboxing with a NullPointerException, and any
     * other type fails the cast. DONT_KILL_APP keeps the running process alive while the provider
     * component is switched, and returning true lets the preference keep its new checked state.
     */
    private static boolean applyWidgetEnabled(Context ctxt, String widgetName, Preference preference, Object newValue) {
        boolean value = (Boolean) newValue;
        ComponentName receiver = new ComponentName(ctxt, widgetName);
        if (value) ctxt.getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        else ctxt.getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        return true;
    }
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML is inflated before the activity check, so the screen exists even when the method
        // returns early without wiring any switch.
        setPreferencesFromResource(R.xml.at_hcs_widgets_enable, rootKey);

        lib3c_ui_settings setting = (lib3c_ui_settings)getActivity();
        // Without a settings activity nothing is wired; setWidgetEnabled later casts getActivity()
        // to lib3c_ui_settings for licensed-only switches.
        if (setting == null) return;

        // Enable widgets
        PreferenceScreen ps = getPreferenceScreen();

        // The third argument marks licensed-only widgets: it is false for the first three entries
        // and true for the rest. Four providers are named by literal class name rather than by a
        // class reference.
        setWidgetEnabled((lib3c_switch_preference) ps.findPreference(getString(R.string.PREFSKEY_WIDGETS_ENABLE_SINGLE)), at_widget_single.class.getName(), false);
        setWidgetEnabled((lib3c_switch_preference) ps.findPreference(getString(R.string.PREFSKEY_WIDGETS_ENABLE_DATA_1x1)), at_widget_data_1x1.class.getName(), false);
        setWidgetEnabled((lib3c_switch_preference) ps.findPreference(getString(R.string.PREFSKEY_WIDGETS_ENABLE_TOGGLE_1x1)), "ccc71.at.widgets.at_widget_toggle_1x1", false);
        setWidgetEnabled((lib3c_switch_preference) ps.findPreference(getString(R.string.PREFSKEY_WIDGETS_ENABLE_SUMMARY)), "ccc71.at.widgets.at_widget_summary_4x4", true);
        setWidgetEnabled((lib3c_switch_preference) ps.findPreference(getString(R.string.PREFSKEY_WIDGETS_ENABLE_DATA_2x1)), at_widget_data_2x1.class.getName(), true);
        setWidgetEnabled((lib3c_switch_preference) ps.findPreference(getString(R.string.PREFSKEY_WIDGETS_ENABLE_GRAPH_2x1)), at_widget_graph_2x1.class.getName(), true);
        setWidgetEnabled((lib3c_switch_preference) ps.findPreference(getString(R.string.PREFSKEY_WIDGETS_ENABLE_GRAPH_3x1)), at_widget_graph_3x1.class.getName(), true);
        setWidgetEnabled((lib3c_switch_preference) ps.findPreference(getString(R.string.PREFSKEY_WIDGETS_ENABLE_GRAPH_4x1)), at_widget_graph_4x1.class.getName(), true);
        setWidgetEnabled((lib3c_switch_preference) ps.findPreference(getString(R.string.PREFSKEY_WIDGETS_ENABLE_GRAPH_4x2)), at_widget_graph_4x2.class.getName(), true);
        setWidgetEnabled((lib3c_switch_preference) ps.findPreference(getString(R.string.PREFSKEY_WIDGETS_ENABLE_GRAPH_5x1)), at_widget_graph_5x1.class.getName(), true);
        setWidgetEnabled((lib3c_switch_preference) ps.findPreference(getString(R.string.PREFSKEY_WIDGETS_ENABLE_GRAPH_5x2)), at_widget_graph_5x2.class.getName(), true);
        setWidgetEnabled((lib3c_switch_preference) ps.findPreference(getString(R.string.PREFSKEY_WIDGETS_ENABLE_TOGGLE_1x4)), "ccc71.at.widgets.at_widget_toggle_1x4", true);
        setWidgetEnabled((lib3c_switch_preference) ps.findPreference(getString(R.string.PREFSKEY_WIDGETS_ENABLE_TOGGLE_4x1)), "ccc71.at.widgets.at_widget_toggle_4x1", true);
    }

    public void setWidgetEnabled(lib3c_switch_preference preference, String widget, boolean pro) {
        // A key missing from the XML makes findPreference return null, and that widget is skipped
        // silently.
        if (preference == null) return;

        Context ctxt = preference.getContext();
        // Free widgets, and licensed-only ones when the widgets feature is enabled, show the real
        // component state; an unlicensed licensed-only widget always shows unchecked, whatever its
        // component state.
        if (!pro || LicenseCheck.isFeatureEnabled(ctxt, LicenseCheck.createInAppsHelper().getWidgetsID(), true)) {
            preference.setChecked(isWidgetEnabled(ctxt, widget));
        } else {
            preference.setChecked(false);
        }
        // Strips a leading prefix from the title. When the title starts with the app name, the
        // name plus one separating character is removed, so the title "Name Graph" with the app
        // name "Name" becomes "Graph". Otherwise a literal "3C " prefix loses its three
        // characters.
        String title = preference.getTitle().toString();
        String me = getString(R.string.app_name);
        if (title.startsWith(me)) {
            preference.setTitle(title.substring(me.length() + 1));
        } else if (title.startsWith("3C ")) {
            preference.setTitle(title.substring(3));
        }
        // The dispatcher is built with code 4 plus the context and this widget's class name, the
        // same pair applyWidgetEnabled needs.
        preference.setOnPreferenceChangeListener(new PreferenceDispatcher(4, ctxt, widget));
        // Licensed-only switches go to the activity's disableProOnly with the widgets feature ID,
        // after their checked state has been set.
        if (pro) {
            ((lib3c_ui_settings)getActivity()).disableProOnly(preference, LicenseCheck.createInAppsHelper().getWidgetsID());
        }
    }
}
