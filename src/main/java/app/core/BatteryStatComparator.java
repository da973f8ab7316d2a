package app.core;

import java.util.Comparator;

import lib3c.battery.utils.ccc71_bs_wl;

/**
 * Sorts in descending order of usage. Mode 1 uses primary usage, mode 2 uses secondary usage, and
 * any other mode uses their sum.
 */
public final class BatteryStatComparator implements Comparator {
    public int sortMode;

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        double d;
        double d2;
        ccc71_bs_wl first = (ccc71_bs_wl) obj;
        ccc71_bs_wl second = (ccc71_bs_wl) obj2;
        int i = this.sortMode;
        if (i != 1) {
            if (i != 2) {
                d = second.percent + second.powerMah;
                d2 = first.percent + first.powerMah;
            } else {
                d = second.percent;
                d2 = first.percent;
            }
        } else {
            d = second.powerMah;
            d2 = first.powerMah;
        }
        if (d2 > d) {
            return -1;
        }
        if (d2 < d) {
            return 1;
        }
        // On equal usage, the tie is broken by counts for the same mode, with higher counts first.
        // Counts are compared directly, so large differences keep their sign.
        if (Double.doubleToLongBits(d2) == Double.doubleToLongBits(d)) {
            return i != 1 ? i != 2 ? Long.compare(second.startTime + second.sleepTime + second.duration, first.startTime + first.duration + first.sleepTime) : Long.compare(second.startTime, first.startTime) : Long.compare(second.duration, first.duration);
        }
        // Reached only for NaN values, which are ordered by their raw bit pattern.
        if (Double.doubleToLongBits(d2) <= Double.doubleToLongBits(d)) {
            return 1;
        }
        return -1;
    }
}
