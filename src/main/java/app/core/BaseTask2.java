/*
 * Abstract lifecycle base that always passes null and zero to its BinderStub parent constructor.
 */
package app.core;

public abstract class BaseTask2 extends BinderStub implements Lifecycle {
	public static final int NONE;

	static {
		NONE = 0;
	}

	protected BaseTask2() {
		super(null, 0);
	}

}
