/*
 * Continuation that stores the value it resumes with, sets the sign bit of stateFlags, and
 * re-enters owner.invoke, passing itself as the continuation.
 */
package app.core;

public final class SuspendContinuation2 extends ContinuationBase {
    public Object resultValue;
    public int stateFlags;
    public Job delegate;
    public final SuspendFunction owner;

    public SuspendContinuation2(SuspendFunction instance, Continuation continuation) {
        super(continuation);
        owner = instance;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        resultValue = obj;
        // Integer.MIN_VALUE is 0x80000000, so only the top bit is set and the other flags stay as
        // they were.
        stateFlags |= Integer.MIN_VALUE;
        return owner.invoke(null, this);
    }
}
