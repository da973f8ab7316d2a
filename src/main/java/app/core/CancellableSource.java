/*
 * Exposes an iterator over its items and a cancel call taking the cancellation cause.
 */
package app.core;

import java.util.concurrent.CancellationException;

public interface CancellableSource {
    void cancel(CancellationException cancellationException);

    CancellableIterator iterator();
}
