/*
 * Marker interface that extends Listener2 and declares no members of its own.
 */
package app.core;

public interface Callback2 extends Listener2 {
}
