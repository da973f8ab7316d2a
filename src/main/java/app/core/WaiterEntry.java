/*
 * Holds a single Waiter and shows it inside WaiterEB(...) in toString.
 */
package app.core;

public final class WaiterEntry {

    public final Waiter waiter;

    public WaiterEntry(Waiter waiter) {
        this.waiter = waiter;
    }

    public final String toString() {
        return "WaiterEB(" + this.waiter + ")";
    }
}
