/*
 * Callback that receives a single int result.
 */
package app.core;

public interface IntResultCallback {
    void onResult(int i);
}
