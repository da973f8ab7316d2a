package ccc71.at.widgets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import lib3c.widgets.R;
import lib3c.widgets.db.lib3c_widget_gfx_table;
import lib3c.widgets.lib3c_widget_base;

@RunWith(RobolectricTestRunner.class)
public class at_widget_graph_2x1_test {
	private static int rows(Application app, int id) {
		lib3c_widget_gfx_table table = new lib3c_widget_gfx_table(app);
		try {
			return table.getHistory(id).size();
		} finally {
			table.close();
		}
	}

	private static int waitForRows(Application app, int id, int more) throws InterruptedException {
		int n = rows(app, id);
		for (int i = 0; i < 2000 && n <= more; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
			n = rows(app, id);
		}
		return n;
	}

	@Test
	public void graphRefreshAddsHistoryRows() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the launcher binds a graph widget and sends the provider its update broadcast
		int id = 702;
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, at_widget_graph_2x1.class);
		info.initialLayout = R.layout.at_widget_graph;
		shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(id, info);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));

		int before = waitForRows(app, id, 0);
		assertTrue(before >= 1);
		// a graph pass of the scheduler records one more point
		lib3c_widget_base.updateWidgets(app, new int[] { id }, null, false, true, false);
		assertTrue(waitForRows(app, id, before) > before);
	}
}
