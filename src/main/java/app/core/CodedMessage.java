/*
 * Carries two integer codes, a time and a label; the message argument goes to the superclass,
 * while this class's message field holds the label.
 */
package app.core;

public final class CodedMessage extends TaggedValue {
    public final int code2;
    public final long time;
    public final String message;

    public CodedMessage(int code1, String message, int code2, long time, String label) {
        super(code1, message);
        this.code2 = code2;
        this.time = time;
	    this.message = label;
    }
}
