/*
 * Interface that extends IoBiConsumer and declares no members of its own.
 */
package app.core;

public interface ItemWriter extends IoBiConsumer {
}
