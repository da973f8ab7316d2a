/*
 * Sends a preference click to one of two static dialog methods of lib3c_widget_content_prefs,
 * chosen by the mode fixed at construction.
 */
package app.core;

import androidx.preference.Preference;

import lib3c.widgets.prefs.lib3c_widget_content_prefs;

public final class WidgetPrefClickListener2 implements Preference.OnPreferenceClickListener {
	public final int mode;
	public final lib3c_widget_content_prefs prefs;
	public final Preference preference;
	public WidgetPrefClickListener2(lib3c_widget_content_prefs dialog, Preference pref, int xy) {
		mode = xy;
		prefs = dialog;
		preference = pref;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference1) {
    	// Mode 0 opens the left dialog; any other value, such as 1 or -1, opens the right one. The
    	// stored preference and the clicked one are both passed on.
    	switch (mode) {
    		case 0:
    			return lib3c_widget_content_prefs.showWidgetLeftDialog(prefs, preference, preference1);
    		default:
    			return lib3c_widget_content_prefs.showWidgetRightDialog(prefs, preference, preference1);
    	}
	}
}
