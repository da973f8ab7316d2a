/*
 * Holds one mutable enabled flag that code can change in place.
 */
package app.core;

public final class ToggleState {
    public boolean isEnabled;
}
