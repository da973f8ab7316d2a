package app.core;

/**
 * A row of the running connections list: an app group with its traffic, or one connection of it.
 */
public final class NetGroupInfo {
    public BaseAppInfo app;
    public long rxBytes;
    public long txBytes;
    public Connection2 connection;
}
