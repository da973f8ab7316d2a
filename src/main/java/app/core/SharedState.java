package app.core;

import java.util.concurrent.atomic.AtomicReference;

public abstract class SharedState {
    /**
     * Process-wide slot that starts as null; atomic so threads can swap it safely.
     */
    public static final AtomicReference sCurrent = new AtomicReference<>(null);
}
