/*
 * Carries a mutable response code and debug message, and toString renders both in one labelled
 * line.
 */
package app.core;

public final class ResponseInfo {
    public int responseCode;
    public String debugMessage;

    @Override
    public final String toString() {
        return StringUtils.concat("Response Code: ", this.responseCode, ", Debug Message: ", this.debugMessage);
    }
}
