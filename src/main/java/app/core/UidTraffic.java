/*
 * Holds a start and an end traffic counter as plain longs.
 */
package app.core;

public final class UidTraffic {
    public long start;
    public long end;
}
