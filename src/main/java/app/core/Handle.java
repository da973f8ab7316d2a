/*
 * Marker subtype of Listener2 that adds no members of its own.
 */
package app.core;

public interface Handle extends Listener2 {
}
