/*
 * declares a source of objects with a single no-argument get method.
 */
package app.core;

public interface Provider {
    Object get();
}
