package lib3c.widgets.prefs;

import android.content.Context;
import android.content.pm.ShortcutInfo;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.core.ClickListener;
import app.core.CompletionCallback;
import app.core.ResultCallback3;
import app.core.BackgroundTask4;
import app.core.ResultCallback6;

import lib3c.ui.settings.lib3c_ui_settings;

// Routes preference callbacks to the handler selected by kind
public final class PreferenceDispatcher implements ResultCallback6, ClickListener,
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public PreferenceDispatcher(int kind, Object owner, Object arg) {
        super();
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    /**
     * Always routes to the prefs$4 handler, whatever kind holds. owner must be a lib3c_ui_settings
     * and arg a String.
     */
    @Override
    public void onResult(boolean result) {
        lib3c_widget_prefs$4.handleResult((lib3c_ui_settings)owner, (String)arg, result);
    }

    @Override
    public void dispatchChecked(boolean enabled, CompletionCallback callback) {
        // kind 1 and 2 select the prefs$5 and prefs$6 handlers, and any other value selects
        // prefs$7. arg must match the chosen handler's type.
        switch (kind) {
            case 1: lib3c_widget_prefs$5.handleChecked((lib3c_widget_prefs$5)arg, (lib3c_ui_settings)owner, enabled, callback);
                break;
            case 2: lib3c_widget_prefs$6.handleChecked((lib3c_widget_prefs$6)arg, (lib3c_ui_settings)owner, enabled, callback);
                break;
            default: lib3c_widget_prefs$7.handleChecked((lib3c_widget_prefs$7)arg, (lib3c_ui_settings)owner, enabled, callback);
                break;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // kind 5 expects a gauge colors owner with a ResultCallback3 arg. Any other kind is taken
        // as a pin shortcut click.
        switch (kind) {
            case 5: return lib3c_widget_gauge_colors_prefs.onGraphColorClick((lib3c_widget_gauge_colors_prefs)owner, (ResultCallback3)arg, preference);
            default: return lib3c_widget_prefs.onPinShortcutClick((lib3c_widget_prefs) owner, (ShortcutInfo)arg, preference);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // kind 4 expects a Context owner and a String arg. Any other kind is taken as a show-label
        // change with a ListPreference arg.
        switch (kind) {
            case 4: return lib3c_widget_enable_prefs.onWidgetEnabledChanged((Context)owner, (String)arg, preference, newValue);
            default: return lib3c_widget_look_prefs.onShowLabelChanged((lib3c_widget_look_prefs)owner, (ListPreference)arg, preference, newValue);
        }
    }

    /**
     * Same fields as the other constructor, with the arguments in a different order.
     */
    public PreferenceDispatcher(BackgroundTask4 arg, lib3c_ui_settings owner, int kind) {
        this.kind = kind;
        this.arg = arg;
        this.owner = owner;
    }
}
