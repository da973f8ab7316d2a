/*
 * Immutable status record. It adds a second code, a timestamp, a title and a message to the code
 * and value that TaggedValue holds.
 */
package app.core;

public final class StatusEntry extends TaggedValue {
    public final long timestamp;
    public final int code3;
    public final String message;
    public final String title;

    public StatusEntry(final int code, final String value, final int code3, final long timestamp, String title, final String message) {
        super(code, value);
        this.code3 = code3;
        this.timestamp = timestamp;
        this.title = title;
        this.message = message;
    }
}
