/*
 * Builds the Play services API client as a GmsServiceClient from the context, looper, client
 * settings and both listeners, plus the fixed int 39; the options argument is not used.
 */
package app.core;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class ClientBuilder extends Api.AbstractClientBuilder {
   @Override
   public final Api.Client buildClient(Context context, Looper looper, ClientConfig clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener listener) {
      return new GmsServiceClient(context, looper, 39, clientSettings, connectionCallbacks, listener);
   }
}
