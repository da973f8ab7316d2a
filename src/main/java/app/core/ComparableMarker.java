/*
 * Marker interface that adds no members to InterceptorHandle's contract.
 */
package app.core;

public interface ComparableMarker extends InterceptorHandle {

}
