/*
 * Base for Play services calls whose result is a bare Status: on failure the failing Status itself
 * is returned as the Result.
 */
package app.core;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public abstract class StatusResultBase extends PlayServicesCall {
  public StatusResultBase(GoogleApiClient client) {
    super(client);
  }

  @Override
  public final Result createFailedResult(Status status) {
    return status;
  }
}
