/*
 * Immutable settings for an event store: a storage size cap, a load batch size, a timeout for
 * entering a critical section, the age after which events are cleaned up, and a per-row blob size
 * limit. equals and hashCode compare all five fields, so two configs with equal values are
 * interchangeable as keys.
 */
package app.core;

public final class EventStoreConfig {
    /**
     * The defaults are 10485760 bytes (10 MiB), a batch of 200, a 10000 ms (10 s) timeout,
     * 604800000 ms (7 days) and 81920 bytes (80 KiB). The product 1000*60*60*24*7 is computed in
     * int arithmetic; it is below Integer.MAX_VALUE, so it fits before being widened to long.
     */
    public static final EventStoreConfig DEFAULT_CONFIG = new EventStoreConfig(
            10485760L,
            200,
            10000,
            1000 * 60 * 60 * 24 * 7,
            80 * 1024);
    public final long maxStorageSizeInBytes;
    public final int loadBatchSize;
    public final int criticalSectionEnterTimeoutMs;
    public final long eventCleanUpAge;
    public final int maxBlobByteSizePerRow;

    public EventStoreConfig(
            long maxStorageSizeInBytes,
            int loadBatchSize,
            int criticalSectionEnterTimeoutMs,
            long eventCleanUpAge,
            int maxBlobByteSizePerRow) {
        this.maxStorageSizeInBytes = maxStorageSizeInBytes;
        this.loadBatchSize = loadBatchSize;
        this.criticalSectionEnterTimeoutMs = criticalSectionEnterTimeoutMs;
        this.eventCleanUpAge = eventCleanUpAge;
        this.maxBlobByteSizePerRow = maxBlobByteSizePerRow;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("EventStoreConfig{");
        stringBuilder.append("maxStorageSizeInBytes=")
                .append(this.maxStorageSizeInBytes)
                .append(", loadBatchSize=")
                .append(this.loadBatchSize)
                .append(", criticalSectionEnterTimeoutMs=")
                .append(this.criticalSectionEnterTimeoutMs)
                .append(", eventCleanUpAge=")
                .append(this.eventCleanUpAge)
                .append(", maxBlobByteSizePerRow=")
                .append(this.maxBlobByteSizePerRow)
                .append("}");
        return stringBuilder.toString();
    }

    @Override // java.lang.Object
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof EventStoreConfig)) {
            return false;
        }
        EventStoreConfig eventStoreConfig = (EventStoreConfig) o;
        // Every field must match; this is the same set of fields that hashCode mixes, so equal
        // configs always hash alike.
        return this.maxStorageSizeInBytes == eventStoreConfig.maxStorageSizeInBytes
                && this.loadBatchSize == eventStoreConfig.loadBatchSize
                && this.criticalSectionEnterTimeoutMs == eventStoreConfig.criticalSectionEnterTimeoutMs
                && this.eventCleanUpAge == eventStoreConfig.eventCleanUpAge
                && this.maxBlobByteSizePerRow == eventStoreConfig.maxBlobByteSizePerRow;
    }

    @Override // java.lang.Object
    public int hashCode() {
        long j = this.maxStorageSizeInBytes;
        // Each long is folded to an int by XOR-ing its high and low 32 bits; for 10485760 the high
        // half is 0, so the fold is 10485760 itself. The hash then alternates XOR with the next
        // field and multiplication by 1000003, with int overflow simply wrapping.
        return ((((((((((int) (j ^ (j >>> 32))) ^ 1000003) * 1000003)
                ^ this.loadBatchSize)
                * 1000003)
                ^ this.criticalSectionEnterTimeoutMs)
                * 1000003)
                ^ ((int) (this.eventCleanUpAge ^ (this.eventCleanUpAge >>> 32))))
                * 1000003)
                ^ this.maxBlobByteSizePerRow;
    }
}
