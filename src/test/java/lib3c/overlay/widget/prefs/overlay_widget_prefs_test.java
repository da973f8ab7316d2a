package lib3c.overlay.widget.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import app.core.AppHelper;
import app.core.PreferenceEditor;

import ccc71.nm.R;

import lib3c.overlay.widget.service.lib3c_overlay_widget_service;
import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.widgets.lib3c_widgets;

import lib3c.overlay.ServiceIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class overlay_widget_prefs_test {
	@Test
	public void enablingTheOverlayStartsItsServiceAfterTheSettleDelay() {
		Application app = RuntimeEnvironment.getApplication();
		AppHelper.initPreferences(app);
		PreferenceEditor editor = AppHelper.newEditor();
		editor.putBoolean(app.getString(R.string.PREFSKEY_OVERLAY_WIDGET_ENABLE), false);
		editor.commit();
		// the overlay header opens this page directly
		Intent open = new Intent(app, lib3c_ui_settings.class).putExtra(":android:show_fragment", overlay_widget_prefs.class.getName());
		lib3c_ui_settings ui = Robolectric.buildActivity(lib3c_ui_settings.class, open).setup().get();
		ShadowLooper.idleMainLooper();
		overlay_widget_prefs page = (overlay_widget_prefs) ui.getSupportFragmentManager().findFragmentById(R.id.settings_container);

		// the top left slot shows the name of its default data item
		int topLeft = Integer.parseInt(app.getString(lib3c.widgets.R.string.prefs_widget_top_left_default));
		assertEquals(lib3c_widgets.getWidgetName(app, topLeft), page.findPreference(app.getString(R.string.PREFSKEY_OVERLAY_WIDGET_TOP_LEFT)).getSummary());

		page.findPreference(app.getString(R.string.PREFSKEY_OVERLAY_WIDGET_ENABLE)).performClick();
		assertTrue(AppHelper.getPreferences().getBoolean(app.getString(R.string.PREFSKEY_OVERLAY_WIDGET_ENABLE), false));
		ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
		assertNotNull(ServiceIntents.find(app, true, lib3c_overlay_widget_service.class));
	}
}
