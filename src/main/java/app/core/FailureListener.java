/*
 * Callback interface with one method, which receives the Exception that caused a failure.
 */
package app.core;

public interface FailureListener {
    void onFailure(Exception e);
}
