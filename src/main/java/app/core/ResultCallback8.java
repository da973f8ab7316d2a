/*
 * Binder-capable interface that delivers a single zak response object to its implementer.
 */
package app.core;

import android.os.IInterface;

import com.google.android.gms.signin.internal.zak;

public interface ResultCallback8 extends IInterface {
    void deliver(zak response);
}
