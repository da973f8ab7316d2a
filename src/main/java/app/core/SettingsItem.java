/*
 * Holds one settings entry. Its identifiers, target activity class, key/value pair, order, group,
 * flags and version range are fixed at construction, while enabled, checked, title and summary can
 * change later.
 */
package app.core;

public final class SettingsItem {
    public final int id;
    public final int resourceId;
    public final int flags;
    public final Class activityClass;
    public final String key;
    public final String value;
    public final int order;
    public final int minVersion;
    public final int maxVersion;
    public boolean enabled = false;
    public boolean checked;
    public String title;
    public final int group;
    public String summary;

    /**
     * The first argument, root, seeds checked; enabled starts false, and title and summary stay
     * null until set.
     */
    public SettingsItem(boolean root, int i, Class activity, int resource, String k, String v, int o, int flag, int g, int minVer, int maxVer) {
        checked = root;
        id = i;
        activityClass = activity;
        resourceId = resource;
        key = k;
        value = v;
        order = o;
        group = g;
        flags = flag;
        minVersion = minVer;
        maxVersion = maxVer;
    }
}
