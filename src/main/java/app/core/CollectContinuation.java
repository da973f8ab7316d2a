/*
 * Continuation object that holds the last result, a state word and a collector, and resumes by
 * calling collect on the stored flow again.
 */
package app.core;

public final class CollectContinuation extends ContinuationBase {
    public final ib flow;
    public Object result;
    public int state;
    public eb collector;

    public CollectContinuation(ib flow, s3 completion) {
        super(completion);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the top bit of state (the int's sign bit) and keeps the lower bits before collect
        // is called again with this continuation.
        this.state |= -2147483648;
        return this.flow.collect(null, this);
    }
}
