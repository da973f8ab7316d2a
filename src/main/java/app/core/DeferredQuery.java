/*
 * Defers a query against the uploader's event store: execute builds a StoreQuery for the source
 * key and runs it through SqlEventStore.runQuery. The mode given to the constructor picks both the
 * query variant and the result type.
 */
package app.core;

public final class DeferredQuery implements Executable {

    public final int mode;
    public final EventUploader owner;
    public final TransportKey source;

    public DeferredQuery(EventUploader owner, TransportKey source, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.source = source;
    }

    public final Object execute() {
        int mode_ = this.mode;
        TransportKey source_ = this.source;
        EventUploader owner_ = this.owner;
        // Mode 0 runs variant 1 and returns a Boolean; every other mode runs variant 0 and returns
        // an Iterable.
        switch (mode_) {
            case 0:
                SqlEventStore store = (SqlEventStore) owner_.eventStore;
                store.getClass();
                StoreQuery query = new StoreQuery(store, source_, 1);
                Object obj = store.runQuery(query);
                obj.getClass();
                return (Boolean) obj;
            default:
                SqlEventStore store2 = (SqlEventStore) owner_.eventStore;
                store2.getClass();
                StoreQuery query2 = new StoreQuery(store2, source_, 0);
                return (Iterable) store2.runQuery(query2);
        }
    }
}
