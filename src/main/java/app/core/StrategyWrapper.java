/*
 * Passes its coroutine context and local flag to BaseSession and adds no members.
 */
package app.core;

public class StrategyWrapper extends BaseSession implements Decorator {

    public StrategyWrapper(CoroutineContext coroutineContext, boolean isLocal) {
        super(coroutineContext, isLocal);
    }
}
