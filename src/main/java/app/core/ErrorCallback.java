package app.core;

/**
 * A failure that reports itself (the review request's failure, see DialogOkListener).
 */
public interface ErrorCallback {
    void onError();
}
