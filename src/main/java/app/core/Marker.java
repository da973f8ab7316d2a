package app.core;

/**
 * Empty type, used only as a marker.
 */
public interface Marker {
}
