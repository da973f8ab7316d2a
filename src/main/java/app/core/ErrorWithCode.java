/*
 * Unchecked exception carrying an integer code next to its message and optional cause;
 * constructors without a code set it to -1.
 */
package app.core;

final public class ErrorWithCode extends RuntimeException {
	public final int code;

	public ErrorWithCode(String message) {
		super(message);
		code = -1;
	}

	public ErrorWithCode(String message, int code) {
		super(message);
		this.code = code;
	}

	public ErrorWithCode(String message, Exception cause) {
		super(message, cause);
		code = -1;
	}

	public ErrorWithCode(String message, Exception cause, int code) {
		super(message, cause);
		this.code = code;
	}
}
