/*
 * Single-argument function object whose invoke returns its argument unchanged; IDENTITY is a
 * shared instance.
 */
package app.core;

public final class IdentityFunction extends LambdaBase implements KeyHolder {

    public static final IdentityFunction IDENTITY = new IdentityFunction(1);

    final public Object invoke(Object p1) {
        return p1;
    }

    public IdentityFunction(int arity) {
        super(arity);
    }
}
