/*
 * Two-argument function whose behavior is fixed by its kind, exposed through three shared
 * constants.
 */
package app.core;

public final class SimpleFunction extends BaseLambda implements TwoArgFunction {
    public static final SimpleFunction IDENTITY = new SimpleFunction(0);
    public static final SimpleFunction EMPTY = new SimpleFunction(1);
    public static final SimpleFunction RETURN_ARG = new SimpleFunction(2);

    public final int kind;

    public SimpleFunction(int kind) {
        super(2);
        this.kind = kind;
    }

    @Override
    public Object invoke(Object arg1, Object arg2) {
        // Kind 0 returns the first argument. Kind 1 passes it to StringUtils.checkValue and
        // returns null. Any other kind returns the first argument as a ContextState. Each case
        // casts the second argument to ContextElement, so an argument of another type throws
        // ClassCastException.
        switch (kind) {
            case 0:
                ContextElement element = (ContextElement) arg2;
                return arg1;
            case 1:
                StringUtils.checkValue(arg1);
                ContextElement ignoredElement = (ContextElement) arg2;
                return null;
            default:
                ContextState state = (ContextState) arg1;
                ContextElement stateElement = (ContextElement) arg2;
                return state;
        }
    }
}
