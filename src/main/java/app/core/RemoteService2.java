/*
 * Marker subtype of IInterface that declares no methods of its own.
 */
package app.core;

import android.os.IInterface;

public interface RemoteService2 extends IInterface {
}
