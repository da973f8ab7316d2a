package app.core;

/**
 * Listener type lib3c_drop_down.setOnItemDeletedListener takes.
 */
public interface OnItemDeletedListener {
}
