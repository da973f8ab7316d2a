package app.core;

import java.util.Comparator;

/**
 * Orders process records by process name, ignoring case; records without a name come first.
 */
public final class ProcessOrder implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        String first = ((StatsRecord) a).first;
        String second = ((StatsRecord) b).first;
        if (first == null || second == null) {
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        return first.compareToIgnoreCase(second);
    }
}
