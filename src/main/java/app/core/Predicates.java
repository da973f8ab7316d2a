/*
 * Static helpers for androidx Predicate values: factories that wrap predicates in
 * CombinedPredicate or PredicateWrapper, and plain AND, OR and NOT test functions that
 * short-circuit like the Java operators.
 */
package app.core;

import androidx.core.util.Predicate;

import java.util.Objects;

public abstract class Predicates {
    /**
     * Only the second predicate is checked for null here; andPredicate and orPredicate build the
     * same CombinedPredicate type and differ only in the mode argument.
     */
    public static Predicate andPredicate(Predicate predicate, Predicate predicate2) {
        Objects.requireNonNull(predicate2);
        return new CombinedPredicate(predicate, predicate2, 1);
    }

    /**
     * Calls equals on the first argument, so a null first argument throws NullPointerException.
     */
    public static boolean equalObjects(Object obj, Object obj2) {
        return obj.equals(obj2);
    }

    /**
     * A null target gets a separate predicate object, so the wrapper built here never holds null.
     */
    public static Predicate equalTo(Object obj) {
        return obj == null ? new MultiLambda(11) : new PredicateWrapper(obj, 0);
    }

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    /**
     * Delegates to the interface's own negate, unlike negatePredicate, which wraps the predicate
     * in a PredicateWrapper.
     */
    public static Predicate negate(Predicate predicate) {
        Objects.requireNonNull(predicate);
        return predicate.negate();
    }

    public static Predicate negatePredicate(Predicate predicate) {
        return new PredicateWrapper(predicate, 1);
    }

    public static Predicate orPredicate(Predicate predicate, Predicate predicate2) {
        Objects.requireNonNull(predicate2);
        return new CombinedPredicate(predicate, predicate2, 0);
    }

    /**
     * predicate2 is not evaluated when predicate returns false; testOr likewise skips it when
     * predicate returns true.
     */
    public static boolean testAnd(Predicate predicate, Predicate predicate2, Object obj) {
        return predicate.test(obj) && predicate2.test(obj);
    }

    public static boolean testNot(Predicate predicate, Object obj) {
        return !predicate.test(obj);
    }

    public static boolean testOr(Predicate predicate, Predicate predicate2, Object obj) {
        return predicate.test(obj) || predicate2.test(obj);
    }
}
