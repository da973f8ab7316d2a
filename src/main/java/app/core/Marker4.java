package app.core;

/**
 * Marker type of the progress tasks handed to the settings provider.
 */
public interface Marker4 {}
