/*
 * Turns each status code passed to j into a Status object and hands that Status to the stored
 * ResultHolder through setResult.
 */
package app.core;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.internal.service.zaa;

public final class StatusResultCallback extends zaa {
    public final BaseImplementation.ResultHolder resultHolder;
    public StatusResultCallback(BaseImplementation.ResultHolder resultHolder) {
        this.resultHolder = resultHolder;
    }

    @Override
    public final void j(int statusCode) {
        // A new Status is built on each call, carrying only the code.
        Status status = new Status(statusCode);
        this.resultHolder.setResult(status);
    }
}
