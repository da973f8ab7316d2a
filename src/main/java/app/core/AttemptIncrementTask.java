/*
 * Increments the attempt counter of a batch of stored events, then submits a schedule reset; both
 * go to the event database held by the store context.
 */
package app.core;

public final class AttemptIncrementTask implements Executable {
    public final StoreContext store;
    public final Iterable eventIds;
    public final TransportContext timeoutSpec;
    public final long delayMs;

    public AttemptIncrementTask(StoreContext store, Iterable eventIds, TransportContext timeoutSpec, long delayMs) {
        this.store = store;
        this.eventIds = eventIds;
        this.timeoutSpec = timeoutSpec;
        this.delayMs = delayMs;
    }

    @Override // app.core.Executable
    public Object execute() {
        StoreContext storeContext = this.store;
        EventDb eventDb = (EventDb) storeContext.db;
        Iterable iterable = this.eventIds;
        // An empty id list skips the UPDATE, but the reset below is still submitted.
        if (iterable.iterator().hasNext()) {
            String update = "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in " + EventDb.placeholders(iterable);
            eventDb.submit(new EventDbStatement(eventDb, update, "SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name", 2));
        }
        // The target time is the clock's now plus delayMs; with now 1000 and delayMs 500, the
        // reset is built for 1500.
        long now = ((TimeSource) storeContext.clock).now() + this.delayMs;
        eventDb.submit(new ResetSchedule(now, this.timeoutSpec));
        return null;
    }
}
