/*
 * Single-instance enum holding one process-wide AtomicReference, which stays null until something
 * stores into it.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReference;

public enum SharedReference {
    INSTANCE;
    
    public static final AtomicReference holder = new AtomicReference<>(null);

    SharedReference() {
    }
}
