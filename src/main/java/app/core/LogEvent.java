/*
 * Immutable value object for one logged event: wall-clock and uptime timestamps in milliseconds,
 * an optional event code, a source extension as raw bytes and as a JSON string, a timezone offset
 * in seconds and optional network connection info. equals, hashCode and toString all cover the
 * same seven fields in the same order. Byte arrays are compared, hashed and printed by content
 * through java.util.Arrays, so two events built from equal but distinct arrays are equal and share
 * a hash code.
 */
package app.core;

import java.util.Arrays;

public final class LogEvent extends ResultBase {
    public final long eventTimeMs;
    public final Integer eventCode;
    public final long eventUptimeMs;
    /**
     * The constructor stores the array reference it is given, so a caller that later changes the
     * array also changes this event's equality and hash.
     */
    public final byte[] sourceExtension;
    public final String sourceExtensionJsonProto3;
    public final long timezoneOffsetSeconds;
    public final ConnectionInfo networkConnectionInfo;

    public LogEvent(long eventTimeMs, Integer eventCode, long eventUptimeMs, byte[] sourceExtension, String sourceExtensionJsonProto3, long timezoneOffsetSeconds, ConnectionInfo networkConnectionInfo) {
        this.eventTimeMs = eventTimeMs;
        this.eventCode = eventCode;
        this.eventUptimeMs = eventUptimeMs;
        this.sourceExtension = sourceExtension;
        this.sourceExtensionJsonProto3 = sourceExtensionJsonProto3;
        this.timezoneOffsetSeconds = timezoneOffsetSeconds;
        this.networkConnectionInfo = networkConnectionInfo;
    }

    /**
     * Fields are checked in declaration order and the first mismatch returns false; nullable
     * fields (eventCode, the JSON string and networkConnectionInfo) match when both are null, and
     * the byte arrays match when they hold the same bytes.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ResultBase)) {
            return false;
        }
        ResultBase result = (ResultBase) obj;
        if (this.eventTimeMs == ((LogEvent) result).eventTimeMs) {
            Integer eventCode = this.eventCode;
            if (eventCode == null ? ((LogEvent) result).eventCode == null : eventCode.equals(((LogEvent) result).eventCode)) {
                LogEvent n = (LogEvent) result;
                if (this.eventUptimeMs == n.eventUptimeMs) {
                    byte[] bs;
                    if (result instanceof LogEvent) {
                        bs = ((LogEvent) result).sourceExtension;
                    } else {
                        bs = n.sourceExtension;
                    }
                    if (Arrays.equals(this.sourceExtension, bs)) {
                        String str = n.sourceExtensionJsonProto3;
                        String string = this.sourceExtensionJsonProto3;
                        if (string == null ? str == null : string.equals(str)) {
                            if (this.timezoneOffsetSeconds == n.timezoneOffsetSeconds) {
                                ConnectionInfo networkConnectionInfo = n.networkConnectionInfo;
                                ConnectionInfo networkConnectionInfo2 = this.networkConnectionInfo;
                                if (networkConnectionInfo2 == null) {
                                    if (networkConnectionInfo == null) {
                                        return true;
                                    }
                                } else if (networkConnectionInfo2.equals(networkConnectionInfo)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each field's hash is XORed into a running value that is then multiplied by 1000003, starting
     * from 1000003 itself. Longs are first folded to int by XORing their high and low halves, so
     * eventTimeMs 4294967296 (1 shifted left 32) folds to 1. Null fields contribute 0, which keeps
     * hashCode consistent with equals.
     */
    @Override
    public final int hashCode() {
        long j = this.eventTimeMs;
        int hashCode = (((((int) (j ^ (j >>> 32))) ^ 1000003) * 1000003) ^ (this.eventCode == null ? 0 : this.eventCode.hashCode())) * 1000003;
        long j2 = this.eventUptimeMs;
        int hashCode2 = (((hashCode ^ ((int) (j2 ^ (j2 >>> 32)))) * 1000003) ^ Arrays.hashCode(this.sourceExtension)) * 1000003;
        String str = this.sourceExtensionJsonProto3;
        int hashCode3 = (hashCode2 ^ (str == null ? 0 : str.hashCode())) * 1000003;
        long j3 = this.timezoneOffsetSeconds;
        int i = (((int) ((j3 >>> 32) ^ j3)) ^ hashCode3) * 1000003;
        ConnectionInfo info = this.networkConnectionInfo;
        return i ^ (info != null ? info.hashCode() : 0);
    }

    /**
     * Prints the fields in declaration order; the byte array is listed element by element, so a
     * long extension yields a long string.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LogEvent{eventTimeMs=");
        sb.append(this.eventTimeMs);
        sb.append(", eventCode=");
        sb.append(this.eventCode);
        sb.append(", eventUptimeMs=");
        sb.append(this.eventUptimeMs);
        sb.append(", sourceExtension=");
        sb.append(Arrays.toString(this.sourceExtension));
        sb.append(", sourceExtensionJsonProto3=");
        sb.append(this.sourceExtensionJsonProto3);
        sb.append(", timezoneOffsetSeconds=");
        sb.append(this.timezoneOffsetSeconds);
        sb.append(", networkConnectionInfo=");
        sb.append(this.networkConnectionInfo);
        sb.append("}");
        return sb.toString();
    }
}
