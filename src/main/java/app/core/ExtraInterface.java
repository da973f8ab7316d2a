/*
 * Subinterface of Listener2 that declares no members of its own.
 */
package app.core;

public interface ExtraInterface extends Listener2 {
}
