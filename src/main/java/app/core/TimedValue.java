/*
 * Pairs a long timestamp with a TimedPayload in two final fields.
 */
package app.core;

public final class TimedValue {
    public final long timestamp;
    public final TimedPayload value;

    public TimedValue(long j, TimedPayload obj) {
        this.timestamp = j;
        this.value = obj;
    }
}
