/*
 * Toggles the overlay widget without showing a screen. Launched with the action
 * lib3c.overlay.toggle, it inverts the stored enable flag, commits it and calls the receiver's
 * updateState. It finishes immediately whatever the action.
 */
package lib3c.overlay.widget.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import app.core.AppHelper;
import app.core.PreferenceEditor;

import ccc71.nm.R;

import lib3c.overlay.widget.service.lib3c_overlay_widget_receiver;

public class tweak_overlay_widget extends Activity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		String action = getIntent().getAction();
		if (action != null && action.equals("lib3c.overlay.toggle")) {
			// A flag that was never stored reads as false, so the first toggle turns the widget
			// on.
			boolean enabled = !AppHelper.getPreferences().getBoolean(getString(R.string.PREFSKEY_OVERLAY_WIDGET_ENABLE), false);
			
			PreferenceEditor editor = AppHelper.newEditor();
			editor.putBoolean(getString(R.string.PREFSKEY_OVERLAY_WIDGET_ENABLE), enabled);
			// The new value is committed before updateState runs.
			editor.commit();

			new lib3c_overlay_widget_receiver().updateState(this);
		}		
		// Reached for every launch, including one with a null or different action, so the activity
		// never stays open.
		finish();
	}
}
