/*
 * Mutable record of counters, times and flags for one entry, which toString serialises as one
 * pipe-separated line.
 */
package app.core;

public final class StatsRecord {

    public String label;
    public String summary;
    public String first;
    public String second;
    public String name;
    public boolean enabledFlag;
    public boolean activeFlag;
    public int type;
    public int priority;
    public int count;
    public long startTime;
    public long endTime;
    public long firstSeen;
    public long lastSeen;
    public long bytesIn;
    public long bytesOut;
    public long voluntaryTime;
    public boolean verified;

    public StatsRecord(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final String toString() {
        // Writes 26 fields. Positions 13 to 16, 19 to 22, 24 and 25 are fixed at 0, and verified
        // comes last. type and voluntaryTime are not written, and null strings appear as "null".
        String self = name + "|" + count + "|" + first + "|" + second + "|" + label + "|" + summary + "|" + (enabledFlag ? "1" : "0") + "|" + (activeFlag ? "1" : "0") + "|" + startTime + "|" + endTime + "|" + firstSeen + "|" + lastSeen + "|" + 0 + "|" + 0 + "|" + 0 + "|" + 0 + "|" + bytesIn + "|" + bytesOut + "|" + 0 + "|" + 0 + "|" + 0 + "|" + 0 + "|" + priority + "|" + 0 + "|" + 0;
        return self + "|" + (verified ? "1" : "0");

    }

    public StatsRecord() {
    }

}
