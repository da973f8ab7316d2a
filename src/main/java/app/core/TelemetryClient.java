/*
 * GoogleApi client for ClientTelemetry.API, whose Api definition is built once in the static
 * initializer from a TelemetryClientBuilder and a new client key. sendTelemetry wraps the data in
 * a RemoteCallAction, builds a TaskApiCall that requires the zad.zaa features, submits it with
 * doBestEffortWrite and returns the resulting Task.
 */
package app.core;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.internal.base.zad;

public final class TelemetryClient extends GoogleApi implements TelemetryLogger {

    public static final Api TELEMETRY_API;

    static {
        Api.ClientKey client_key = new Api.ClientKey();
        final TelemetryClientBuilder ans = new TelemetryClientBuilder();
        TELEMETRY_API = new Api("ClientTelemetry.API", ans, client_key);
    }

    @Override
    public final Task sendTelemetry(TelemetryData telemetryData) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(zad.zaa);
        // Missing features are not resolved automatically for this call.
        builder.setAutoResolveMissingFeatures(false);
        final RemoteCallAction remoteCall = new RemoteCallAction(telemetryData, 8);
        builder.run(remoteCall);

        return doBestEffortWrite(builder.build());
    }

    public TelemetryClient(Context context, Api api, Api.ApiOptions options, GoogleApi.Settings settings) {
        super(context, api, options, settings);
    }
}
