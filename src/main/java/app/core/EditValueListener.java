package app.core;

import android.content.DialogInterface;

import ccc71.nm.R;

import lib3c.overlay.widget.prefs.overlay_widget_prefs;
import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.ui.widgets.lib3c_edit_text;

/**
 * OK of the custom value prompt of the overlay settings; mode 1 stores the typed font size and
 * refreshes the overlay.
 */
public final class EditValueListener implements DialogInterface.OnClickListener {
    public final overlay_widget_prefs prefs;
    public final lib3c_edit_text input;
    public final lib3c_ui_settings settings;
    public final int mode;

    public EditValueListener(overlay_widget_prefs prefs, lib3c_edit_text input, lib3c_ui_settings settings, int mode) {
        this.prefs = prefs;
        this.input = input;
        this.settings = settings;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mode == 1) {
            String value = String.valueOf(Integer.parseInt(input.getText().toString().trim()));
            PreferenceEditor editor = AppHelper.newEditor();
            editor.putString(settings.getString(R.string.PREFSKEY_OVERLAY_WIDGET_FONT_SIZE), value);
            AppHelper.commitEditor(editor);
            overlay_widget_prefs.postDelayedRefresh(settings);
        }
    }
}
