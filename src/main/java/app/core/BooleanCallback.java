package app.core;

/**
 * Callback receiving a yes/no result.
 */
public abstract class BooleanCallback {
    public abstract void onResult(boolean result);
}
