/*
 * Marker interface that adds no members of its own to what Listener2 declares.
 */
package app.core;

public interface ChainedMarker extends Listener2 {
}
