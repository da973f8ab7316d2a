/*
 * Declares an empty interface that adds nothing to Android's IInterface.
 */
package app.core;

import android.os.IInterface;

/**
 * Implementers must still provide IInterface's asBinder() method.
 */
public interface ServiceInterface extends IInterface {
}
