/*
 * Starts walking a Sequence for a coroutine. This object must be a SuspendingIterator, or the cast
 * throws ClassCastException. When the iterator has an element, it stores the iterator, state 2 and
 * the continuation on this object, checks the continuation is non-null, and returns
 * COROUTINE_SUSPENDED. An empty sequence returns Unit.INSTANCE at once.
 */
package app.core;

import java.util.Iterator;

public abstract class IterationSuspender {
    public final Object advance(Sequence iterable, Continuation continuation) {
        final Iterator<?> it = iterable.iterator();
        SuspendingIterator withSession = (SuspendingIterator) this;
        Boolean hasNext = it.hasNext();

        Unit unit = Unit.INSTANCE;
        Object suspendedUnlessReturned;

        if (hasNext) {
            withSession.iterator = it;
            withSession.state = 2;
            withSession.continuation = continuation;
            suspendedUnlessReturned = CoroutineSingletons.COROUTINE_SUSPENDED;
            Validator.checkNotNullParameter(continuation, "frame");
        } else {
            suspendedUnlessReturned = unit;
        }

        if (suspendedUnlessReturned == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return suspendedUnlessReturned;
        }
        return unit;
    }
}
