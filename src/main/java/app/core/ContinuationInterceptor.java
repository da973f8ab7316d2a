/*
 * Interface that wraps a Continuation and later releases the intercepted one; it also declares a
 * zero constant.
 */
package app.core;

public interface ContinuationInterceptor extends InterceptorHandle {
    public static final int flag = 0;

    Continuation interceptContinuation(Continuation wrapped);

    void releaseInterceptedContinuation(Continuation continuation);
}
