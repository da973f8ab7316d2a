/*
 * Wraps one measurement event in a final field so it travels as a single value.
 */
package app.core;

import com.google.android.gms.internal.measurement.zzee;

public final class EventHolder {
    public final zzee event;
    public EventHolder(zzee event) {
        this.event = event;
    }
}
