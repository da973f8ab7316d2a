/*
 * Marker subinterface of Scope that adds no members of its own.
 */
package app.core;

public interface ScopeMarker extends Scope {
}
