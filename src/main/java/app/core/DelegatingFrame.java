/*
 * Session frame that passes results on to a wrapped continuation. resumeWith2 resumes the delegate
 * directly, while dispatchResume sends the result through DispatchHelper on the delegate's
 * context. It always reports itself as dispatchable and exposes the delegate as its caller frame
 * when the delegate is a CallerFrame.
 */
package app.core;

public class DelegatingFrame extends BaseSession implements CallerFrame {
    public final Continuation delegate;

    @Override // BaseSession
    public final boolean isDispatchable() {
        return true;
    }

    @Override // BaseSession
    public final CallerFrame getCallerFrame() {
        Continuation continuation = this.delegate;
        // Returns null when the delegate is not a CallerFrame, so the chain of caller frames ends
        // here.
        if (continuation instanceof CallerFrame) {
            return (CallerFrame) continuation;
        }
        return null;
    }

    @Override // BaseSession
    public void dispatchResume(Object obj) {
        Continuation continuation = this.delegate;
        // The raw object is wrapped by FileFactory.toResult first, just as resumeWith2 does before
        // resuming directly.
        DispatchHelper.dispatch(FileFactory.contextOf(continuation), FileFactory.toResult(obj), null);
    }

    @Override // BaseSession
    public void resumeWith2(Object obj) {
        this.delegate.resumeWith(FileFactory.toResult(obj));
    }

    public DelegatingFrame(Continuation continuation, CoroutineContext coroutineContext) {
        super(coroutineContext, true);
        this.delegate = continuation;
    }
}
