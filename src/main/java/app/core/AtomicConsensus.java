/*
 * Lets several threads settle on one shared decision: the first value stored into _consensus wins,
 * and every caller of decide gets that same value back. Subclasses supply a candidate through
 * createDefault and receive the final value, with the caller's argument, through onComplete.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class AtomicConsensus extends OperationDescriptor {
    public static final AtomicReferenceFieldUpdater CONSENSUS_UPDATER = AtomicReferenceFieldUpdater.newUpdater(AtomicConsensus.class, Object.class, "_consensus");
    private volatile Object _consensus = ConsensusMarkers.UNDECIDED;

    public abstract ConditionFlow createDefault(Object obj);

    public abstract void onComplete(Object obj, Object obj2);

    @Override
    public final Object decide(Object obj) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = CONSENSUS_UPDATER;
        Object obj2 = atomicReferenceFieldUpdater.get(this);
        ConditionFlow undecided = ConsensusMarkers.UNDECIDED;
        // Fast path: once a value is decided, no candidate is built.
        if (obj2 == undecided) {
            ConditionFlow createDefault = createDefault(obj);
            // Re-read after createDefault, because another thread may have decided in the
            // meantime; in that case the local candidate is simply dropped.
            obj2 = atomicReferenceFieldUpdater.get(this);
            if (obj2 == undecided) {
                do {
                    // Only the thread whose compare-and-set succeeds installs its candidate. A
                    // losing thread retries only while the field still reads UNDECIDED, then reads
                    // the winner's value.
                    if (atomicReferenceFieldUpdater.compareAndSet(this, undecided, createDefault)) {
                        obj2 = createDefault;
                        onComplete(obj, obj2);
                        return obj2;
                    }
                } while (atomicReferenceFieldUpdater.get(this) == undecided);
                obj2 = atomicReferenceFieldUpdater.get(this);
            }
        }
        // Every path, winning or losing, reports the settled value to onComplete before returning
        // it.
        onComplete(obj, obj2);
        return obj2;
    }
}
