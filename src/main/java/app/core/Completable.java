/*
 * Contract for something that can be cancelled with a cause, report whether it is active, take
 * listeners and be resumed with a value.
 */
package app.core;

import app.core.s3;

public interface Completable {
    void addListener(DispatchFunction dispatchFunction);

    boolean cancel(Throwable th);

    Object completeResume(Object item);

    boolean isActive();

    Object tryResume(Object item, s3 continuation);
}
