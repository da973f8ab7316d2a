/*
 * Single-method contract for deferred work that returns an untyped result, implemented here by
 * DeferredQuery.
 */
package app.core;

public interface Executable {

    Object execute();
}
