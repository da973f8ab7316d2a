/*
 * Marker interface that adds no members of its own to BaseMarker.
 */
package app.core;

public interface ContextProvider extends BaseMarker {
}
