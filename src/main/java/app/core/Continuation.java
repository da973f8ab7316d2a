/*
 * Callback contract that exposes a coroutine context and accepts one resumed result object.
 */
package app.core;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
