/*
 * Holds the received and sent traffic counters of one uid as plain longs.
 */
package app.core;

public final class UidTraffic {
    public long rxBytes;
    public long txBytes;
}
