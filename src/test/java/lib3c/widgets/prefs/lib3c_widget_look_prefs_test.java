package lib3c.widgets.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import ccc71.at.widgets.at_widget_data_1x1;
import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.widgets.R;
import lib3c.widgets.lib3c_widget_base;
import lib3c.widgets.lib3c_widgets;
import lib3c.widgets.lib3c_widgets_activity_test;
import lib3c.widgets.lib3c_widgets_service;
import lib3c.widgets.data.lib3c_widget_config;

@RunWith(RobolectricTestRunner.class)
public class lib3c_widget_look_prefs_test {
	private ActivityController<lib3c_ui_settings> controller;

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
	}

	@Test
	public void fontSizePickedInTheListReachesTheWidgetWhenThePagePauses() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		lib3c_widgets_activity_test.drainSerialTasks();
		int id = 751;
		lib3c_widgets.setWidgetFontSize(app, id, "10");
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, at_widget_data_1x1.class);
		info.initialLayout = R.layout.pmw_widget_1x1_s3;
		shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(id, info);
		lib3c_widget_base_prefs.widget_id = id;

		// the widgets service that the page's pause pushes changes to
		ComponentName server = new ComponentName(app, lib3c_widgets_service.class);
		shadowOf(app).setComponentNameAndServiceForBindService(server,
				Robolectric.buildService(lib3c_widgets_service.class).create().get().onBind(new Intent().setComponent(server)));

		Intent open = new Intent(app, lib3c_ui_settings.class).putExtra(":android:show_fragment", lib3c_widget_look_prefs.class.getName());
		controller = Robolectric.buildActivity(lib3c_ui_settings.class, open).setup();
		shadowOf(AppWidgetManager.getInstance(controller.get())).addBoundWidget(id, info);
		ShadowLooper.idleMainLooper();
		PreferenceFragmentCompat page = (PreferenceFragmentCompat) controller.get().getSupportFragmentManager().findFragmentById(ccc71.nm.R.id.settings_container);
		ListPreference size = page.findPreference(app.getString(R.string.PREFSKEY_WIDGET_FONT_SIZE));
		assertEquals("10", size.getValue());

		// nothing is pending once the screen is open
		lib3c_widget_base_prefs.widget_updated.clear();
		// the list dialog hands the picked entry to the change listener
		assertTrue(size.callChangeListener("14"));
		ShadowLooper.idleMainLooper();
		assertEquals(14, lib3c_widgets.getWidgetFontSize(app, id));

		// the page's preview shows the change at once
		lib3c_widget_config shown = null;
		for (int i = 0; i < 300 && (shown == null || shown.font_size != 14); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
			shown = lib3c_widget_base.overallWidgetData.get(id);
		}
		assertEquals(14, shown.font_size);

		// leaving the page pushes the change: the widgets service sets the widget up anew from its settings
		controller.pause();
		for (int i = 0; i < 300 && lib3c_widget_base.overallWidgetData.get(id) == shown; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertNotSame(shown, lib3c_widget_base.overallWidgetData.get(id));
		assertEquals(14, lib3c_widget_base.overallWidgetData.get(id).font_size);
	}
}
