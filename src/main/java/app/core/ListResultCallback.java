/*
 * Callback that receives a ResponseInfo together with an untyped list of results.
 */
package app.core;

import java.util.List;

public interface ListResultCallback {
    void onResult(ResponseInfo responseInfo, List list);
}
