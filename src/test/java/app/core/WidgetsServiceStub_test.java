package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WidgetsServiceStub_test {
	private final ArrayList<String> calls = new ArrayList<>();

	private final WidgetsServiceStub service = new WidgetsServiceStub() {
		@Override public void updateWidgetSettings(int wid) { calls.add("settings " + wid); }
		@Override public void updateScheduling() { calls.add("scheduling"); }
		@Override public void updateWidgets() { calls.add("widgets"); }
		@Override public void updateToggleWidgets(String clazz, boolean full) { calls.add("toggles " + clazz + " " + full); }
		@Override public RemoteViews getRemoteViews(int wid) {
			return wid < 0 ? null : new RemoteViews("ccc71.nm", lib3c.widgets.R.layout.pmw_widget_1x1_s3);
		}
	};

	@Test
	public void localBinderIsUsedDirectly() {
		assertSame(service, WidgetsServiceStub.asInterface(service));
		assertNull(WidgetsServiceStub.asInterface(null));
	}

	@Test
	public void proxyCallsReachTheServiceThroughTheBinder() throws Exception {
		WidgetsInterfaceProxy proxy = new WidgetsInterfaceProxy();
		proxy.remote = service;
		proxy.updateWidgetSettings(12);
		proxy.updateScheduling();
		proxy.updateWidgets();
		proxy.updateToggleWidgets("a.b", true);
		assertEquals("[settings 12, scheduling, widgets, toggles a.b true]", calls.toString());

		RemoteViews views = proxy.getRemoteViews(12);
		assertNotNull(views);
		assertEquals(lib3c.widgets.R.layout.pmw_widget_1x1_s3, views.getLayoutId());
		assertNull(proxy.getRemoteViews(-1));
	}
}
