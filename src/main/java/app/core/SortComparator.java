package app.core;

import java.util.Comparator;

/**
 * Orders the firewall's app entries by the chosen identifier: name, package or uid.
 */
public final class SortComparator implements Comparator<Object> {
    public final IdentifierType sortMode;

    public SortComparator(IdentifierType sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public int compare(Object o1, Object o2) {
        FirewallAppEntry a = (FirewallAppEntry) o1;
        FirewallAppEntry b = (FirewallAppEntry) o2;
        switch (sortMode) {
            case Package:
                return compareText(a.summary, b.summary);
            case UID:
                return Integer.compare(a.count, b.count);
            default:
                return compareText(a.sortName, b.sortName);
        }
    }

    private static int compareText(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareToIgnoreCase(b);
    }
}
