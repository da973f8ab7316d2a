/*
 * Continuation state for a suspending drain. The L$ and Z$0 fields hold locals across suspension.
 * invokeSuspend stores the resumed result, sets the sign bit of label, and re-enters
 * FileUtil.drain with itself.
 */
package app.core;

public final class SuspendContinuation extends ContinuationBase {
    public TaskScope L$0;
    public CancellableSource L$1;
    public CancellableIterator L$2;
    public boolean Z$0;
    public Object result;
    public int label;

    public SuspendContinuation(Completion completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return FileUtil.drain(null, null, false, this);
    }
}
