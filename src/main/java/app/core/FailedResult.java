/*
 * Result marker whose only behavior is printing as the text Failed.
 */
package app.core;

public class FailedResult {
    public String toString() {
        return "Failed";
    }
}
