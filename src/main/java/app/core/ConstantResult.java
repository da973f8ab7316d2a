/*
 * A result that is its own state, is always active and is never cancelled.
 */
package app.core;

public final class ConstantResult extends RemovedItem implements Toggleable {

	@Override
	public final ConstantResult getState() {
		return this;
	}

	@Override
	public final boolean isActive() {
		return true;
	}

	@Override
	public final String toString() {
		return super.toString();
	}

	@Override
	public final boolean getCancelled() {
		return false;
	}
}
