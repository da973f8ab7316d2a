package app.core;

/**
 * One app of the app selection list: BaseAppInfo plus its label, package and system flag.
 */
public final class StateHolder extends BaseAppInfo {
    public boolean selected;
    public boolean systemApp;
    public String label;
    public String packageName;
}
