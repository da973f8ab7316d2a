/*
 * Exposes as its binder whatever IBinder is stored in the public field, null until set.
 */
package app.core;

import android.os.IBinder;

public final class BinderHolder implements BinderProvider {
	public IBinder binder;

	@Override
	public final IBinder asBinder() {
		return binder;
	}
}
