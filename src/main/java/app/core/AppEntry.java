package app.core;

/**
 * A row of the details tab: one uid with the bytes it received and sent.
 */
public final class AppEntry implements Comparable<AppEntry> {
    public final AppListFragment owner;
    public int uid;
    public long rxBytes;
    public long txBytes;
    public BaseAppInfo info;

    public AppEntry(AppListFragment owner) {
        this.owner = owner;
    }

    // biggest users first
    @Override
    public int compareTo(AppEntry other) {
        return Long.compare(other.rxBytes + other.txBytes, rxBytes + txBytes);
    }
}
