package app.core;

/**
 * Base type of toggle widgets; widget refreshes can be limited to toggles of one class.
 */
public interface ToggleWidget {
}
