/*
 * Predicate that joins two others according to a numeric action. Action 0 tests them with
 * Predicates.testOr and action 1 with Predicates.testAnd. Any other value passes a stored Class,
 * the first predicate and the tested object to IntentSanitizer.Builder.e. The and, negate and or
 * methods wrap this instance through the Predicates helpers, so results can be combined further.
 */
package app.core;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class CombinedPredicate implements Predicate {
    public final int action;
    public final Predicate first;
    public final Object second;

    public CombinedPredicate(Predicate p1, Predicate p2, int action) {
        this.action = action;
        first = p1;
        second = p2;
    }

    /**
     * Sets action 2 so test takes its default branch; second then holds a Class rather than a
     * Predicate.
     */
    public CombinedPredicate(Class targetClass, Predicate predicate) {
        action = 2;
        second = targetClass;
        first = predicate;
    }

    @Override
    public final Predicate and(Predicate predicate) {
        return Predicates.andPredicate(this, predicate);
    }

    @Override
    public final Predicate negate() {
        return Predicates.negatePredicate(this);
    }

    @Override
    public final Predicate or(Predicate predicate) {
        return Predicates.orPredicate(this, predicate);
    }

    @Override
    public final boolean test(Object object) {
        switch (action) {
            case 0:
                // For actions 0 and 1, second must be a Predicate, or the cast throws
                // ClassCastException.
                return Predicates.testOr(first, (Predicate)second, object);
            case 1:
                return Predicates.testAnd(first, (Predicate)second, object);
            default:
                return IntentSanitizer.Builder.e((Class)second, first, object);
        }
    }
}
