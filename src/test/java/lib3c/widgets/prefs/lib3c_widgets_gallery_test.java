package lib3c.widgets.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;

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

@RunWith(RobolectricTestRunner.class)
public class lib3c_widgets_gallery_test {
	private ActivityController<lib3c_ui_settings> controller;

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
	}

	@Test
	public void galleryListsTheBoundWidgetsAndPreviewsTheCurrentOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		lib3c_widgets_activity_test.drainSerialTasks();
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, at_widget_data_1x1.class);
		info.initialLayout = R.layout.pmw_widget_1x1_s3;
		for (int id : new int[] { 741, 742 }) {
			lib3c_widgets.setWidgetTop(app, id, "53");
			shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(id, info);
		}
		lib3c_widget_base.overallAppWidgetManager = null;
		lib3c_widget_base.overallAppWidgetIds.clear();
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 741, 742 }));
		// the provider adds the ids in a background task
		for (int i = 0; i < 2000 && !lib3c_widget_base.overallAppWidgetIds.contains(742); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// the previews bind to the widgets service
		ComponentName server = new ComponentName(app, lib3c_widgets_service.class);
		shadowOf(app).setComponentNameAndServiceForBindService(server,
				Robolectric.buildService(lib3c_widgets_service.class).create().get().onBind(new Intent().setComponent(server)));
		lib3c_widget_base_prefs.widget_id = 742;

		Intent open = new Intent(app, lib3c_ui_settings.class).putExtra(":android:show_fragment", lib3c_widget_prefs.class.getName());
		controller = Robolectric.buildActivity(lib3c_ui_settings.class, open).setup();
		ShadowLooper.idleMainLooper();
		lib3c_widget_prefs page = (lib3c_widget_prefs) controller.get().getSupportFragmentManager().findFragmentById(ccc71.nm.R.id.settings_container);
		lib3c_widgets_gallery gallery = page.wg;
		assertNotNull(gallery);
		assertEquals(2, gallery.getWidgetCount());

		lib3c_widgets_preview preview = null;
		for (int i = 0; i < 2000 && (preview == null || preview.getChildCount() == 0
				|| ((android.view.ViewGroup) preview.getChildAt(0)).getChildCount() == 0); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
			preview = (lib3c_widgets_preview) gallery.getSelectedView();
		}
		assertEquals(742, gallery.getCurrentWidget());
		assertNotNull(preview.findViewById(R.id.process_count));
	}
}
