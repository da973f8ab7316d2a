/*
 * Passes the requested parallelism to ParallelismChecks, then returns this dispatcher unchanged.
 */
package app.core;

public abstract class AbstractDispatcher extends Dispatcher {
    @Override
    public Dispatcher limitedParallelism(final int i) {
        ParallelismChecks.checkParallelism(i);
        return this;
    }
}
