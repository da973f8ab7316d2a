/*
 * Refreshes app-wide components in refreshUi: it loads the billing state, then updates the
 * enabled state of widgets, the notification receiver, the connection service and the overlay
 * widget receiver.
 */
package ccc71.nm;

import app.core.LicenseCheck;

import lib3c.app.network.services.at_connection_service;
import lib3c.application.lib3c_application;
import lib3c.notifications.lib3c_notification_receiver;
import lib3c.overlay.widget.service.lib3c_overlay_widget_receiver;
import lib3c.widgets.lib3c_widgets_service;

public class application extends lib3c_application {
	@Override
	public final void refreshUi() {
		LicenseCheck.ensureLoaded(this, null);
		lib3c_widgets_service.setWidgetsEnabled(this);
		new lib3c_notification_receiver().updateState(this);
		at_connection_service.updateReceiverState(this, false);
		new lib3c_overlay_widget_receiver().updateState(this);
	}
	
}
