/*
 * One-argument function whose behaviour is chosen by kind, which is fixed at construction together
 * with the captured target. Kind 0 renders an element for a collection's text, 1 appends a line
 * through PathStringUtil, and 2 cuts a substring by an index range. Kind 4 recreates a throwable
 * through a factory. Kind 3 or any other value runs a completion action on the target and returns
 * the unit value.
 */
package app.core;

public final class DispatchFunction extends ArityLambda implements UnaryFunction {
    public final int kind;
    public final Object target;

    @Override
    public final Object invoke(Object obj) {
        UnitValue unit = UnitValue.instance;
        int i = this.kind;
        Object obj2 = this.target;
        switch (i) {
            case 0: {
                String text;
                // Identity comparison, so an element that is the target collection itself prints
                // as a placeholder rather than through its own string form.
                if (obj == ((BaseCollection) obj2)) {
                    text = "(this Collection)";
                } else {
                    text = String.valueOf(obj);
                }
                return text;
            }
            case 1: {
                String line = (String) obj;
                Validator.checkNotNull(line, "line");
                return PathStringUtil.append(new StringBuilder(), (String) obj2, line);
            }
            case 2: {
                IndexProgression range = (IndexRange) obj;
                Validator.checkNotNull(range, "it");
                CharSequence charSequence = (CharSequence) obj2;
                Validator.checkNotNull(charSequence, "<this>");
                // The range's last index is inclusive, hence the +1 for subSequence's exclusive
                // end; for first 2 and last 4, the characters at 2, 3 and 4 are returned.
                return charSequence.subSequence(range.first, range.last + 1).toString();
            }
            case 3: {
                Throwable th = (Throwable) obj;
                // Inside this case i is always 3, so only resumeWith runs; the throwable argument
                // is not used.
                switch (i) {
                    case 3:
                        ((ContinuationHandle) obj2).resumeWith(unit);
                        break;
                    default:
                        ((ReleaseHandle) obj2).release();
                        break;
                }
                return unit;
            }
            case 4: {
                Throwable th = (Throwable) obj;
                UnaryFunction factory = (UnaryFunction) obj2;
                Object result;
                try {
                    // Keep the recreated exception only if its message matches the original
                    Throwable copy = (Throwable) factory.invoke(th);
                    result = copy;
                    // A copy is also kept when its message equals the original's toString(). A
                    // factory that throws yields null too, because the failure wrapper is mapped
                    // to null below.
                    if (!Validator.areEqual(th.getMessage(), copy.getMessage()) && !Validator.areEqual(copy.getMessage(), th.toString())) {
                        result = null;
                    }
                } catch (Throwable failure) {
                    result = Validator.toFailure(failure);
                }
                return (Throwable) (!(result instanceof FailureResult) ? result : null);
            }
            default: {
                Throwable th = (Throwable) obj;
                switch (i) {
                    case 3:
                        ((ContinuationHandle) obj2).resumeWith(unit);
                        break;
                    // Here i is never 3, so the target is released rather than resumed.
                    default:
                        ((ReleaseHandle) obj2).release();
                        break;
                }
                return unit;
            }
        }
    }

    public DispatchFunction(Object obj, int i) {
        super(1);
        this.kind = i;
        this.target = obj;
    }
}
