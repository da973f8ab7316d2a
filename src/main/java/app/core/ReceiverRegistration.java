/*
 * Keeps a broadcast receiver registered while either of two conditions holds: the enabled flag is
 * set, or callbacks is not empty. updateRegistration and refreshRegistration register a new
 * ProxyReceiver when a condition holds and none exists. They unregister the receiver once both
 * conditions are off. setActive and dispatchToCallbacks are synchronized on the instance. The
 * context kept is the application context when one is available.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashSet;
import java.util.Iterator;

/** Keeps a receiver for [filter] registered while the registration is enabled
 *  or has listeners, and unregisters it otherwise. */
public abstract class ReceiverRegistration {
    public abstract void onIntentReceived(Context context, Intent intent);

    /**
     * Volatile because updateRegistration and refreshRegistration read it without holding the
     * lock.
     */
    public volatile boolean enabled = false;
    public final RegistrationOwner owner;
    public final IntentFilter filter;
    public final Context ctx;
    public final HashSet callbacks = new HashSet();
    /**
     * Non-null exactly while a receiver is registered through this object.
     */
    public ProxyReceiver receiver = null;

    public final void updateRegistration() {
        if ((enabled || !callbacks.isEmpty()) && receiver == null) {
            receiver = new ProxyReceiver(2  , this);
            // From API 33 registration goes through CompatHelper; older releases call
            // registerReceiver directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                CompatHelper.registerReceiver(ctx, receiver, filter);
            } else {
                ctx.registerReceiver(receiver, filter);
            }
        }
        // Unregisters only when both conditions are off and a receiver exists, then clears the
        // field so that a later call can register again.
        if (!enabled && callbacks.isEmpty()) {
            if (receiver != null) {
                ctx.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    public final synchronized void setActive(boolean newValue) {
        enabled = newValue;
        updateRegistration();
    }

    public final synchronized void dispatchToCallbacks(Object value) {
        // Iterates over a copy, so listeners may change callbacks during delivery without breaking
        // the loop.
        HashSet listeners = new HashSet(callbacks);
        for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
            UpdateListener listener = (UpdateListener) iterator.next();
            listener.onUpdate(value);
        }
    }

    /**
     * Follows the same rules as updateRegistration, but builds the receiver with variant 3 instead
     * of 2.
     */
    public final void refreshRegistration() {
        if ((enabled || !callbacks.isEmpty()) && receiver == null) {
            receiver = new ProxyReceiver(3, this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                CompatHelper.registerReceiver(ctx, receiver, filter);
            } else {
                ctx.registerReceiver(receiver, filter);
            }
        }
        if (!enabled && callbacks.isEmpty()) {
            if (receiver != null) {
                ctx.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    abstract public void handleIntent(Intent intent);

    public ReceiverRegistration(RegistrationOwner owner, IntentFilter filter, Context ctx) {
        this.owner = owner;
        this.filter = filter;
        // Falls back to the given context when getApplicationContext returns null.
        Context other = ctx.getApplicationContext();
        if (other == null)
            other = ctx;
        this.ctx = other;
    }

    public ReceiverRegistration(RegistrationOwner owner, IntentFilter filter, Context ctx, int variant) {
        this.owner = owner;
        this.filter = filter;
        Context other = ctx.getApplicationContext();
        if (other == null)
            other = ctx;
        this.ctx = other;
    }
}
