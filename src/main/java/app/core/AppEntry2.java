package app.core;

public final class AppEntry2 extends BaseAppInfo {
    public boolean selected;
    public boolean enabled;
    public int count;
}
