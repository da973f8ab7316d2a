/*
 * Reacts to the outcome of a split ingestion for one SplitSession. Success merges the pending
 * module and language lists into the session and records the timestamp; failure passes the error
 * code on. When verification is requested, the same work is queued again on the ingester's
 * executor as a copy marked finished.
 */
package app.core;

import java.util.List;

public final class IngestTask implements AdStatusListener {
    public final List extras;
    public final boolean finished;
    public final List pendingA;
    public final List pendingB;
    public final SplitSession target;
    public final long timestamp;

    public IngestTask(long timestamp, SplitSession target, List pendingA, List pendingB, List extras, boolean finished) {
        this.target = target;
        this.pendingA = pendingA;
        this.pendingB = pendingB;
        this.timestamp = timestamp;
        this.finished = finished;
        this.extras = extras;
    }

    @Override
    public final void onSuccess() {
        SplitSession session = this.target;
        session.modules.addAll(this.pendingA);
        session.languages.addAll(this.pendingB);
        Long l = this.timestamp;
        // The same timestamp fills both Long slots of the state update.
        session.updateState(5, 0, null, l, l, null, null);
    }

    @Override
    public final void onFailure(int errorCode) {
        this.target.updateState(6, errorCode, null, null, null, null, null);
    }

    @Override
    public final void onVerificationRequired() {
        // The copy created here is marked finished, so a verification request reaching that copy
        // does nothing. The retry therefore happens at most once per task.
        if (!this.finished) {
            SplitSession session = this.target;
            session.helper.getClass();
            SplitIngester ingester = (SplitIngester) SharedReference.holder.get();
            long timestamp = this.timestamp;
            List listA = this.pendingA;
            List listB = this.pendingB;
            List extraList = this.extras;
            ingester.getClass();
            // Queuing outside SplitCompat mode is refused with IllegalStateException.
            if (SplitCompatState.instance.get() == null) {
                throw new IllegalStateException("Ingestion should only be called in SplitCompat mode.");
            } else {
                IngestRunnable runnable = new IngestRunnable(ingester, extraList, new IngestTask(timestamp, session, listA, listB, extraList, true));
                ingester.executor.execute(runnable);
            }
        }
    }
}
