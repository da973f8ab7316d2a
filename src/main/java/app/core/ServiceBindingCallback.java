/*
 * Relays a service-binding result to its owning client. On success it asks the owner for its
 * remote service, passing its scopes and a null first argument. On failure it calls the owner's
 * failure listener if one is set; otherwise the result is dropped.
 */
package app.core;

import com.google.android.gms.common.ConnectionResult;

public final class ServiceBindingCallback implements ServiceBindingListener {
    public final GmsClient owner;

    public ServiceBindingCallback(GmsClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onReportServiceBinding(ConnectionResult connectionResult) {
        if (connectionResult.isSuccess()) {
            GmsClient gmsClient = this.owner;
            gmsClient.getRemoteService(null, gmsClient.getScopes());
        } else if (GmsClient.getFailureListener(this.owner) != null) {
            GmsClient.getFailureListener(this.owner).onConnectionFailed(connectionResult);
        }
    }
}
