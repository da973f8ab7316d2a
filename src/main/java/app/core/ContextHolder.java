/*
 * Exposes one getter returning the holder's coroutine context.
 */
package app.core;

import app.core.A3;

public interface ContextHolder {
    A3 getCoroutineContext();
}
