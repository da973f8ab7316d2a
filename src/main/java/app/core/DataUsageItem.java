package app.core;

/**
 * A row of the per-app data usage list: a uid entry with its traffic, or (with appInfo) the
 * summary heading the entries of one uid.
 */
public final class DataUsageItem implements Comparable<DataUsageItem> {
    public UidEntry entry;
    public int uid;
    public long received;
    public long sent;
    public BaseAppInfo appInfo;

    // by uid, the summary item (with appInfo) before the entries of its uid
    @Override
    public int compareTo(DataUsageItem other) {
        if (uid != other.uid) {
            return Integer.compare(uid, other.uid);
        }
        return Boolean.compare(other.appInfo != null, appInfo != null);
    }
}
