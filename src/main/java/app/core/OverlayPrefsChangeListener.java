/*
 * Handles changes to the overlay widget preferences; kind selects the branch that
 * onPreferenceChange runs. Most branches store the value through AppHelper's editor when needed
 * and then call postDelayedRefresh. The returned boolean tells the preference framework whether to
 * keep the new value. onResult is the permission callback: when passed true, it opens the system
 * overlay-permission screen from the prefs fragment, and shows a not-available dialog if that
 * screen cannot be started.
 */
package app.core;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import ccc71.nm.R;

import lib3c.overlay.widget.prefs.overlay_widget_prefs;
import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.ui.widgets.lib3c_edit_text;

/** Preference-change listener for the overlay widget settings; [kind] selects
 *  the preference handled. Stores the new value where needed and refreshes the
 *  overlay widget. */
public final class OverlayPrefsChangeListener implements Preference.OnPreferenceChangeListener, ResultCallback6 {
    public final int kind;
    public final overlay_widget_prefs prefs;
    public final lib3c_ui_settings settings;

    public OverlayPrefsChangeListener(overlay_widget_prefs fragment, lib3c_ui_settings settings, int kind) {
        this.kind = kind;
        prefs = fragment;
        this.settings = settings;
    }

    @Override
    public void onResult(boolean hasPermission) {
        Fragment fragment = prefs;
        if (hasPermission) {
            try {
                // If no activity handles the action, the exception is logged and a dialog is shown
                // instead.
                fragment.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION"));
            } catch (Exception e) {
                Log.e("overlay.prefs", "Failed to start activity to manage overlay permission", e);
                new ConfirmDialog(settings, ActionType.PERMANENT, R.string.text_not_available, null, false);
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean filter = true;
        switch (kind) {
            case 0:
                // throws on a non-numeric value
                Integer.parseInt((String) newValue);
                overlay_widget_prefs.postDelayedRefresh(settings);
                // Returning true lets the framework store the value itself.
                return true;
            case 5: {
                String value = (String) newValue;
                // A value of 0 or more is written under the font-size key, and the change is
                // accepted.
                if (Integer.parseInt(value) >= 0) {
                    PreferenceEditor editor = AppHelper.newEditor();
                    editor.putString(settings.getString(R.string.PREFSKEY_OVERLAY_WIDGET_FONT_SIZE), value);
                    AppHelper.commitEditor(editor);
                    overlay_widget_prefs.postDelayedRefresh(settings);
                } else {
                    // a negative value opens an editor for a custom size
                    lib3c_edit_text input = new lib3c_edit_text(settings);
                    // Input type 2 is the platform's number class, so the keyboard offers digits.
                    input.setInputType(2);
                    input.setText(String.valueOf(WidgetHelper.getFontSize(settings)));
                    AlertBuilder builder = new AlertBuilder(settings);
                    builder.setTitle(R.string.text_select_value);
                    builder.setCancelable(true);
                    builder.setView(input);
                    // The OK button hands the typed text to EditValueListener with variant 1.
                    builder.setPositiveButton(android.R.string.ok, new EditValueListener(prefs, input, settings, 1));
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show(true);
                    UiHelper.focusAndSelectText(settings, input);
                    // Returning false keeps the negative choice itself from being stored.
                    filter = false;
                }
                return filter;
            }
            // Cases 7, 8 and 9 each write the boolean under their own key and commit it before the
            // refresh, then accept the change.
            case 7: {
                boolean enabled = (Boolean) newValue;
                PreferenceEditor editor = AppHelper.newEditor();
                editor.putBoolean(settings.getString(R.string.PREFSKEY_OVERLAY_WIDGET_ENABLE), enabled);
                editor.commit();
                overlay_widget_prefs.postDelayedRefresh(settings);
                return true;
            }
            case 8: {
                boolean enabled = (Boolean) newValue;
                PreferenceEditor editor = AppHelper.newEditor();
                editor.putBoolean(settings.getString(R.string.PREFSKEY_OVERLAY_WIDGET_NOTIF), enabled);
                editor.commit();
                overlay_widget_prefs.postDelayedRefresh(settings);
                return true;
            }
            case 9: {
                boolean enabled = (Boolean) newValue;
                PreferenceEditor editor = AppHelper.newEditor();
                editor.putBoolean(settings.getString(R.string.PREFSKEY_OVERLAY_WIDGET_SHOW_ICONS), enabled);
                editor.commit();
                overlay_widget_prefs.postDelayedRefresh(settings);
                return true;
            }
            // These kinds, and any unknown kind, only refresh the widget and accept the value as
            // given.
            case 1:
            case 2:
            case 3:
            case 4:
            case 10:
            case 11:
            default:
                overlay_widget_prefs.postDelayedRefresh(settings);
                return true;
        }
    }
}
