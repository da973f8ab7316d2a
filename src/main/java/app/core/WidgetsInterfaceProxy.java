package app.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.RemoteViews;

/**
 * Client side of the widgets service binder: marshals each call with the transaction codes of
 * WidgetsServiceStub.
 */
public class WidgetsInterfaceProxy implements WidgetsInterface {
	public IBinder remote;

	@Override
	public IBinder asBinder() {
		return remote;
	}

	private void call(int code, Integer arg) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("lib3c.services.widgets_interface");
			if (arg != null) data.writeInt(arg);
			remote.transact(code, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void updateWidgetSettings(int wid) throws RemoteException {
		call(WidgetsServiceStub.TRANSACTION_updateWidgetSettings, wid);
	}

	@Override
	public void updateScheduling() throws RemoteException {
		call(WidgetsServiceStub.TRANSACTION_updateScheduling, null);
	}

	@Override
	public void updateWidgets() throws RemoteException {
		call(WidgetsServiceStub.TRANSACTION_updateWidgets, null);
	}

	@Override
	public void updateToggleWidgets(String clazz, boolean full) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("lib3c.services.widgets_interface");
			data.writeString(clazz);
			data.writeInt(full ? 1 : 0);
			remote.transact(WidgetsServiceStub.TRANSACTION_updateToggleWidgets, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public RemoteViews getRemoteViews(int wid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("lib3c.services.widgets_interface");
			data.writeInt(wid);
			remote.transact(WidgetsServiceStub.TRANSACTION_getRemoteViews, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0 ? RemoteViews.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
