/*
 * Continuation frame whose resume path is steered by the atomic _decision field. Resuming while
 * the field is 0 only swaps it to 2 and returns. At 1 the result is dispatched through
 * DispatchHelper on the delegate's context, and any other value throws "Already resumed".
 */
package app.core;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class SafeContinuation extends DelegatingFrame {
    /**
     * The updater gives compareAndSet on the volatile int without a separate atomic object per
     * instance; the string must match the field's name exactly.
     */
    public static final AtomicIntegerFieldUpdater decisionUpdater = AtomicIntegerFieldUpdater.newUpdater(SafeContinuation.class, "_decision");
    private volatile int _decision;

    @Override // DelegatingFrame
    public final void dispatchResume(Object obj) {
        // Dispatching goes through the same decision check as a direct resume.
        resumeWith2(obj);
    }

    @Override // DelegatingFrame
    public final void resumeWith2(Object obj) {
        // Loops because compareAndSet fails if another thread changed _decision in between; the
        // retry then reads the new value.
        while (true) {
            int i = decisionUpdater.get(this);
            if (i != 0) {
                if (i == 1) {
                    Continuation continuation = this.delegate;
                    DispatchHelper.dispatch(FileFactory.contextOf(continuation), FileFactory.toResult(obj), null);
                    return;
                }
                throw new IllegalStateException("Already resumed".toString());
            } else if (decisionUpdater.compareAndSet(this, 0, 2)) {
                return;
            }
        }
    }

    public SafeContinuation(Continuation continuation, CoroutineContext coroutineContext) {
        super(continuation, coroutineContext);
    }
}
