package app.core;

import android.os.IInterface;
import android.os.RemoteException;
import android.widget.RemoteViews;

/**
 * Calls of the widgets service ("lib3c.services.widgets_interface"), local or through a binder.
 */
public interface WidgetsInterface extends IInterface {
	void updateWidgetSettings(int wid) throws RemoteException;

	void updateScheduling() throws RemoteException;

	void updateWidgets() throws RemoteException;

	void updateToggleWidgets(String clazz, boolean full) throws RemoteException;

	RemoteViews getRemoteViews(int wid) throws RemoteException;
}
