package app.core;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class UnsupportedClientBuilder extends Api.AbstractClientBuilder {
    // no client is ever built: the options are checked, then it throws
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ApiClientSettings clientSettings, Object options,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener listener) {
        StringUtils.validate(options);
        throw null;
    }
}
