/*
 * Empty interface that only extends BaseMarker and adds nothing.
 */
package app.core;

public interface ExtendedMarker extends BaseMarker {}
