/*
 * Refreshes app-wide components in refreshUi: it initialises BillingListener, then updates the
 * enabled state of widgets, the notification receiver, the connection service and the overlay
 * widget receiver.
 */
package ccc71.nm;

import app.core.BillingListener;

import lib3c.app.network.services.at_connection_service;
import lib3c.application.lib3c_application;
import lib3c.notifications.lib3c_notification_service;
import lib3c.overlay.widget.service.lib3c_overlay_widget_receiver;
import lib3c.widgets.lib3c_widgets_service;

public class application extends lib3c_application {
	@Override
	public final void refreshUi() {
		BillingListener.init(this);
		lib3c_widgets_service.setWidgetsEnabled(this);
		lib3c_notification_service.updateReceiverState(this);
		at_connection_service.updateEnabledState(this, false);
		new lib3c_overlay_widget_receiver().update(this);
	}
	
}
