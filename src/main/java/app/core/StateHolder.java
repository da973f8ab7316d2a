package app.core;

/**
 * Adds only a selection flag to BaseAppInfo.
 */
public final class StateHolder extends BaseAppInfo {
    public boolean selected;
}
