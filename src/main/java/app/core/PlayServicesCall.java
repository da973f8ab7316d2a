/*
 * Base for Play services calls. It binds each call to PlayServicesApis.API and the client that is
 * passed in.
 */
package app.core;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.BaseImplementation;

public abstract class PlayServicesCall extends BaseImplementation.ApiMethodImpl {
    public PlayServicesCall(GoogleApiClient apiClient) {
        super(PlayServicesApis.API, apiClient);
    }
}
