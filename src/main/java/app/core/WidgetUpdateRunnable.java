package app.core;

import android.content.Context;

import lib3c.overlay.widget.service.lib3c_overlay_widget_receiver;
import lib3c.widgets.lib3c_widget_base;

/**
 * Posted refresh: mode 1 applies the overlay widget settings, other modes redraw all home-screen
 * widgets.
 */
public class WidgetUpdateRunnable implements Runnable {
	private final Context context;
	private final int mode;

	public WidgetUpdateRunnable(Context context, int mode) {
		this.context = context;
		this.mode = mode;
	}

	@Override
	public void run() {
		if (mode == 1) {
			new lib3c_overlay_widget_receiver().updateState(context);
		} else {
			lib3c_widget_base.updateWidgets(context, null, false, false, false);
		}
	}
}
