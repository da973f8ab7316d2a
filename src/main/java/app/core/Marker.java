package app.core;

/**
 * Empty type, used only as a marker.
 * Marker interface with no members.
 */
public interface Marker {}
