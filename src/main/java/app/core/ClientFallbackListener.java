package app.core;

import com.google.android.gms.common.ConnectionResult;

public final class ClientFallbackListener extends ServiceBindingTask {

    /**
     * The api client being hooked into.
     */
    public final ServiceClient client;

    /**
     * Create a basic listener for the api client.
     *
     * @param client the client connection to register to.
     */
    public ClientFallbackListener(ServiceClient client, int mask) {
        super(client, mask, null);
        this.client = client;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        ServiceClient client = this.client;
        // The local fallback is started only when it is both enabled and available; otherwise the
        // failure is reported to both listeners.
        if (client.enableLocalFallback() && ServiceClient.isFallbackAvailable(client)) {
            ServiceClient.startFallback(client, 16);
        } else {
            client.bindingCallbacks.onReportServiceBinding(result);
            client.onConnectionFailed(result);
        }
    }

    @Override
    public final boolean handleNoService() {
        client.bindingCallbacks.onReportServiceBinding(ConnectionResult.e);
        // True marks the missing-service case as handled here.
        return true;
    }
}
