/*
 * Packages one getBuyIntent request on the owner's service as a Callable, capturing its arguments
 * at construction so the call can run later on whichever thread invokes call().
 */
package app.core;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.concurrent.Callable;

public final class BuyIntentTask implements Callable {

    public final BillingConnection owner;
    public final int apiVersion;
    public final String type;
    public final String tag;
    public final Bundle options;

    public BuyIntentTask(final BillingConnection owner, final int apiVersion, final String type, final String tag, final BuyParams buyParams, final Bundle options) {
        this.owner = owner;
        this.apiVersion = apiVersion;
        this.type = type;
        this.tag = tag;
        this.options = options;
    }
    
    @Override
    public final Object call() throws RemoteException {
        final BillingConnection owner = this.owner;
        // The package name is read from the owner's context at call time, and the fifth argument
        // is always null.
        return owner.service.getBuyIntent(this.apiVersion, owner.context.getPackageName(), this.type, this.tag, null, this.options);
    }
}
