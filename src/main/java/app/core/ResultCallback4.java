/*
 * Callback that receives a ResponseInfo together with a string in a single onResponse call.
 */
package app.core;

public interface ResultCallback4 {
    void onResponse(ResponseInfo responseInfo, String str);
}
