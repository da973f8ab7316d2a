package app.core;

/**
 * Receives the outcome of a permission request, consent form or other asynchronous query:
 * the data it produced (may be null) and whether it succeeded.
 */
public abstract class PermissionCallback {
    public abstract void onResult(Object data, boolean success);
}
