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

import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import core.NetworkConnections;
import lib3c.widgets.R;
import lib3c.widgets.lib3c_widgets;

@RunWith(RobolectricTestRunner.class)
public class at_widget_data_2x1_test {
	@Rule
	public TemporaryFolder proc = new TemporaryFolder();

	@Test
	public void updateShowsTheTopLeftItemOfTheTwoCellWidget() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Files.write(proc.newFile("tcp").toPath(), ("  sl  local_address rem_address   st\n"
				+ "   0: 0100007F:1F90 00000000:0000 0A 00000000:00000000 00:00000000 00000000  1000        0 12340 1\n"
				+ "   1: 0100007F:1F91 00000000:0000 0A 00000000:00000000 00:00000000 00000000  1000        0 12341 1\n").getBytes());
		NetworkConnections.procDir = proc.getRoot().getPath();
		// the top left corner shows the connection count (53)
		int id = 761;
		lib3c_widgets.setWidgetTop(app, id, "53");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, at_widget_data_2x1.class);
		info.initialLayout = R.layout.pmw_widget_2x1_ds_s3;
		widgets.addBoundWidget(id, info);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));

		String text = null;
		for (int i = 0; i < 2000 && !"2".equals(text); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
			View view = widgets.getViewFor(id);
			TextView tv = view == null ? null : view.findViewById(R.id.pmw_text_top_left);
			text = tv == null ? null : tv.getText().toString();
		}
		assertEquals("2", text);
	}
}
