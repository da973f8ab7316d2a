/*
 * A keyed set of context elements that can be looked up, folded over, reduced by key and combined.
 */
package app.core;

public interface CoroutineContext {
    ContextElement get(ContextKey key);

    Object fold(Object initial, TwoArgFunction operation);

    CoroutineContext minusKey(ContextKey key);

    CoroutineContext plus(CoroutineContext context);
}
