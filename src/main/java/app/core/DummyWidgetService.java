package app.core;

import android.os.IBinder;
import android.widget.RemoteViews;

/**
 * Used when the widgets service cannot be reached: every call does nothing and there is no
 * preview.
 */
public class DummyWidgetService implements WidgetsInterface {
	@Override
	public IBinder asBinder() {
		return null;
	}

	@Override
	public void updateWidgetSettings(int wid) {
	}

	@Override
	public void updateScheduling() {
	}

	@Override
	public void updateWidgets() {
	}

	@Override
	public void updateToggleWidgets(String clazz, boolean full) {
	}

	@Override
	public RemoteViews getRemoteViews(int wid) {
		return null;
	}
}
