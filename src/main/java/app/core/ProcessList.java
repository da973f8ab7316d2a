package app.core;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * List of process records (StatsRecord) kept in the order of a comparator: a record that is
 * resolved for the first time is inserted at its place.
 */
public class ProcessList extends ArrayList {
    public final Comparator order;

    public ProcessList(Comparator order) {
        this.order = order;
    }

    /** Inserts the record before the first record that sorts after it. */
    public synchronized void resolveOrder(StatsRecord record) {
        int i = 0;
        int n = size();
        while (i < n && order.compare(get(i), record) <= 0) {
            i++;
        }
        add(i, record);
    }
}
