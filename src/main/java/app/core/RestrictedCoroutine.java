/*
 * Base for coroutine continuations that may only run without a coroutine context; getContext
 * always reports the shared EmptyContext instance.
 */
package app.core;

public abstract class RestrictedCoroutine extends ContinuationBase {
    public RestrictedCoroutine(Continuation continuation) {
        super(continuation);
        // A null continuation is allowed; a non-null one must report the very same EmptyContext
        // object, compared by reference, or construction fails with IllegalArgumentException.
        if (continuation != null && continuation.getContext() != EmptyContext.instance) {
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext".toString());
        }
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyContext.instance;
    }
}
