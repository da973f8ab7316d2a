/*
 * A shared two-argument function of arity 2 that returns its first argument's int value plus one
 * and ignores the key, so 4 gives 5.
 */
package app.core;

public final class IncrementFunction extends FunctionBase implements TwoArgFunction {

	public static final IncrementFunction INSTANCE;

	@Override
	public final Object invoke(Object totalFilter, Object key) {
		int count = ((Number) totalFilter).intValue();
		return count + 1;
	}

	static {
		INSTANCE = new IncrementFunction(2);
	}

	public IncrementFunction(int arity) {
		super(arity);
	}
}
