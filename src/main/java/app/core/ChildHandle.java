/*
 * An atomic step that, once decided, swings an affected node's next link away from this operation.
 * On success it points the link at the new node and removes the saved next node from it; on
 * failure it points the link back at the saved next node. Success means the job's state is still
 * the exact object captured at construction.
 */
package app.core;

import app.core.K7;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ChildHandle extends AtomicConsensus {
    public final Object expectedState;
    public final K7 job;
    public RemovedItem next;
    public final RemovedItem node;

    public ChildHandle(RemovedItem removedItem, K7 job, Object obj) {
        this.node = removedItem;
        this.job = job;
        this.expectedState = obj;
    }

    /**
     * failure is null exactly when createDecision returned null, meaning the state matched. If the
     * chosen target is null, the link is left untouched.
     */
    @Override
    public final void onDecided(Object item, Object failure) {
        RemovedItem result;
        RemovedItem affectedNode = (RemovedItem) item;
        boolean stateMatches = failure == null;
        final RemovedItem newNode = this.node;
        if (stateMatches) {
            result = newNode;
        } else {
            result = this.next;
        }
        if (result != null) {
            AtomicReferenceFieldUpdater updater = RemovedItem.NEXT_UPDATER;
            // Retry as long as the affected node still points at this operation
            do {
                // Only the thread whose CAS succeeds does the follow-up removal; a thread whose
                // CAS fails and sees the link already changed exits without acting.
                if (updater.compareAndSet(affectedNode, this, result)) {
                    if (stateMatches) {
                        RemovedItem removedItem = this.next;
                        // On the success path, next must have been set before the decision;
                        // otherwise this check fails.
                        Validator.checkNotNull(removedItem);
                        newNode.remove(removedItem);
                    }
                    return;
                }
            } while (updater.get(affectedNode) == this);
        }
    }

    /**
     * Compares by identity (==), not equals, so an equal but distinct state object counts as a
     * mismatch.
     */
    @Override
    public final ConsumeParams createDecision(Object item) {
        return this.job.getState() == this.expectedState ? null : ConditionConstants.CONDITION_FALSE;
    }
}
