package lib3c.widgets.prefs;

import android.content.Context;
import android.content.pm.ShortcutInfo;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.core.IntResultCallback;

// Routes preference callbacks to the handler selected by kind
public final class PreferenceDispatcher implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public PreferenceDispatcher(int kind, Object owner, Object arg) {
        super();
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // kind 5 expects a gauge colors owner with a IntResultCallback arg. Any other kind is taken
        // as a pin shortcut click.
        switch (kind) {
            case 5: return lib3c_widget_gauge_colors_prefs.onGraphColorClick((lib3c_widget_gauge_colors_prefs)owner, (IntResultCallback)arg, preference);
            default: return ((lib3c_widget_prefs) owner).startPinShortcut((ShortcutInfo)arg, preference);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // kind 4 expects a Context owner and a String arg. Any other kind is taken as a show-label
        // change with a ListPreference arg.
        switch (kind) {
            case 4: return lib3c_widget_enable_prefs.onWidgetEnabledChanged((Context)owner, (String)arg, preference, newValue);
            default: return ((lib3c_widget_look_prefs)owner).onShowLabelChanged((ListPreference)arg, preference, newValue);
        }
    }
}
