/*
 * androidx Predicate whose test depends on kind. Kind 0 checks the input against operand through
 * PredicateHelper.matchesValue. Any other kind treats operand as a Predicate and goes through
 * PredicateHelper.matchesPredicate. and, or and negate combine predicates through PredicateHelper
 * whatever the kind.
 */
package app.core;

import androidx.core.util.Predicate;

final public class PredicateWrapper implements Predicate {
    public final int kind;
    public final Object operand;

    public PredicateWrapper(Object operand, int kind) {
        this.kind = kind;
        this.operand = operand;
    }

    public Predicate and(Predicate predicate) {
        switch (this.kind) {
            default:
                return PredicateHelper.and(this, predicate);
        }
    }

    public Predicate negate() {
        return PredicateHelper.negate(this);
    }

    public Predicate or(Predicate predicate) {
        switch (this.kind) {
            default:
                return PredicateHelper.or(this, predicate);
        }
    }

    public boolean test(Object value) {
        switch (this.kind) {
            case 0:
                return PredicateHelper.matchesValue(this.operand, value);
            default:
                // operand must be a Predicate for any kind other than 0, or the cast throws
                // ClassCastException.
                return PredicateHelper.matchesPredicate((Predicate) this.operand, value);
        }
    }
}
