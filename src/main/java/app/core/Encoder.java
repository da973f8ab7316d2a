/*
 * Marker interface naming an IoBiConsumer as an encoder; it adds no members.
 */
package app.core;

public interface Encoder extends IoBiConsumer {
}
