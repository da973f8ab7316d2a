/*
 * declares an empty interface with no methods to implement.
 */
package app.core;

public interface MapSource {
}
