// Stand-in for the UMP consent SDK's FormError (renamed ConsentFormError in the first commit):
// why a consent form or a consent information update failed.
package app.core;

public final class ConsentFormError {
    public final int errorCode;
    public final String message;

    public ConsentFormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
