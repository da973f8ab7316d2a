package app.core;

import android.app.PendingIntent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Pending callback of a service client, delivering a connection result built from an error code and extras.
 */
public abstract class ApiCallback {
    public final int errorCode;
    public boolean resolved;
    public final Bundle extras;

    public final ServiceClient clientRef;
    public final ServiceClient client;

    public Object result;

    public ApiCallback(final ServiceClient owner, int errorCode, Bundle extras) {
        this.clientRef = owner;
        this.client = owner;
        this.result = java.lang.Boolean.TRUE;
        this.resolved = false;
        this.errorCode = errorCode;
        this.extras = extras;
    }

    public abstract void onResult(final ConnectionResult result);
    public abstract boolean isAvailable();

    /**
     * Deliver the result and update the client state when needed.
     */
    public final void deliverResult() {
        // Update service's state
        if (errorCode != ConnectionResult.SUCCESS) {
            ServiceClient.updateState(clientRef, 1, null);
            Bundle bundle = this.extras;
            onResult(new ConnectionResult(errorCode, bundle != null ? (PendingIntent)bundle.getParcelable("pendingIntent") : null));
            return;
        }
        if (!this.isAvailable()) {
            ServiceClient.updateState(clientRef, 1, null);
            onResult(new ConnectionResult(8, null));
        }
        // else nothing to do
    }

    public final void detach() {
        synchronized (this) {
            result = null;
        }
    }

    /**
     * Ensure that this callback cannot be called again by removing it from the client.
     */
    public final void cancel() {
        detach();
        synchronized (ServiceClient.getCallbacks(client)) {
            ServiceClient.getCallbacks(client).remove(this);
        }
    }
}
