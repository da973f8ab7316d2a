package ccc71.at.widgets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.core.AppHelper;
import lib3c.lib3c_root;
import lib3c.widgets.R;
import lib3c.widgets.db.lib3c_widget_gfx_table;
import lib3c.widgets.lib3c_widget_base;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class at_widget_graph_2x1_test {
	private static int rows(Application app, int id) {
		lib3c_widget_gfx_table table = new lib3c_widget_gfx_table(app);
		try {
			return table.getHistory(id).size();
		} finally {
			table.close();
		}
	}

	@Test
	public void graphRefreshAddsHistoryRows() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		lib3c_root.init(app);
		AppHelper.initPreferences(app);
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(at_widget_graph_2x1.class, R.layout.at_widget_graph);
		int before = -1;
		for (int i = 0; i < 300 && before < 1; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
			before = rows(app, id);
		}
		assertTrue(before >= 1);
		// a graph pass of the scheduler records one more point
		lib3c_widget_base.updateWidgets(app, new int[] { id }, null, false, true, false);
		int after = before;
		for (int i = 0; i < 300 && after == before; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
			after = rows(app, id);
		}
		assertTrue(after > before);
	}
}
