/*
 * Marker interface with no members; it only tags implementing types.
 */
package app.core;

public interface EmptyHook {
}
