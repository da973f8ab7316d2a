package app.core;

/**
 * Continuation with an empty context that ignores the result it is resumed with.
 */
public final class EmptyContinuation2 implements Continuation {
	public static final EmptyContinuation2 INSTANCE = new EmptyContinuation2();

	/**
	 * Default constructor
	 */
	public EmptyContinuation2() {

		super();
	}

	@Override
	public final CoroutineContext getContext()
	{
		return EmptyContext.INSTANCE;
	}

	@Override
	public final void resumeWith(Object arg0) {
	}
}
