package ccc71.at.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

import core.NetworkConnections;
import lib3c.widgets.R;
import lib3c.widgets.lib3c_widgets;

@RunWith(RobolectricTestRunner.class)
public class at_widget_data_1x1_test {
	@Rule
	public TemporaryFolder proc = new TemporaryFolder();

	private static String waitForText(ShadowAppWidgetManager widgets, int id, int viewId, String expected) throws InterruptedException {
		String text = null;
		for (int i = 0; i < 2000; i++) {
			ShadowLooper.idleMainLooper();
			View view = widgets.getViewFor(id);
			TextView tv = view == null ? null : view.findViewById(viewId);
			text = tv == null ? null : tv.getText().toString();
			if (expected.equals(text)) break;
			Thread.sleep(10);
		}
		return text;
	}

	@Test
	public void updateShowsTheConfiguredDataItems() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// three sockets in the tcp table the connection count reads
		File tcp = proc.newFile("tcp");
		try (FileWriter w = new FileWriter(tcp)) {
			w.write("  sl  local_address rem_address   st tx_queue rx_queue tr tm->when retrnsmt   uid  timeout inode\n");
			for (int i = 0; i < 3; i++)
				w.write("   " + i + ": 0100007F:1F90 00000000:0000 0A 00000000:00000000 00:00000000 00000000  1000        0 1234" + i + " 1\n");
		}
		NetworkConnections.procDir = proc.getRoot().getPath();

		// top shows the connection count (53), bottom stays empty
		int id = 701;
		lib3c_widgets.setWidgetTop(app, id, "53");
		lib3c_widgets.setWidgetBottom(app, id, "-1");
		// the launcher binds the widget and sends the provider its update broadcast
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, at_widget_data_1x1.class);
		info.initialLayout = R.layout.pmw_widget_1x1_s3;
		widgets.addBoundWidget(id, info);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));

		assertEquals("3", waitForText(widgets, id, R.id.process_count, "3"));
		TextView bottom = widgets.getViewFor(id).findViewById(R.id.process_memory);
		assertEquals("", bottom.getText().toString());
	}
}
