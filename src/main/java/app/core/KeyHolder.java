/*
 * Extends BaseMarker with one untyped invoke that maps an object to an object.
 */
package app.core;

public interface KeyHolder extends BaseMarker {
    Object invoke(Object obj);
}
