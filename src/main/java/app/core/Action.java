/*
 * Single-method callback interface whose run takes nothing and returns nothing.
 */
package app.core;

public interface Action {
	/**
	 * Runs a procedure.
	 */
	void run();
}
