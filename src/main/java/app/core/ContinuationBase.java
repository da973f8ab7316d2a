/*
 * Coroutine continuation base that keeps its own context and caches its intercepted form.
 * intercepted() looks up the ContinuationInterceptor in that context once and stores the result.
 * releaseIntercepted() hands that wrapper back to the interceptor and then stores
 * EmptyContinuation.INSTANCE in the cache.
 */
package app.core;

public abstract class ContinuationBase extends BaseContinuation {
    private final CoroutineContext _context;
    private transient Continuation intercepted;

    public ContinuationBase(Continuation continuation) {
        // The single-argument form inherits the completion's context; a null completion leaves the
        // context null.
        this(continuation, continuation != null ? continuation.getContext() : null);
    }

    @Override // BaseContinuation
    public CoroutineContext getContext() {
        CoroutineContext context = this._context;
        Validator.check(context);
        return context;
    }

    public final Continuation intercepted() {
        Continuation continuation = this.intercepted;
        if (continuation == null) {
            CoroutineContext context = getContext();
            ContinuationInterceptor continuationInterceptor = (ContinuationInterceptor) context.get(InterceptorKey.KEY);
            // With no interceptor in the context, or one that returns null, the continuation
            // serves as its own intercepted form.
            if (continuationInterceptor == null || (continuation = continuationInterceptor.interceptContinuation(this)) == null) {
                continuation = this;
            }
            this.intercepted = continuation;
        }
        return continuation;
    }

    @Override // BaseContinuation
    public void releaseIntercepted() {
        Continuation continuation = this.intercepted;
        // Nothing is handed back when intercepted() was never called or resolved to this object
        // itself.
        if (continuation != null && continuation != this) {
            CoroutineContext context = getContext();
            InterceptorHandle interceptorHandle = context.get(InterceptorKey.KEY);
            Validator.check(interceptorHandle);
            ((ContinuationInterceptor) interceptorHandle).releaseInterceptedContinuation(continuation);
        }
        // The sentinel is non-null, so a later intercepted() call returns it instead of asking the
        // interceptor again.
        this.intercepted = EmptyContinuation.INSTANCE;
    }

    public ContinuationBase(Continuation completion, CoroutineContext context) {
        super(completion);
        this._context = context;
    }
}
