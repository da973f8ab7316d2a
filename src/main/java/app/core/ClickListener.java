/*
 * Declares an empty interface, so implementing it adds no methods to any class.
 */
package app.core;

public interface ClickListener {
}
