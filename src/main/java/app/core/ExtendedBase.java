/*
 * Abstract BaseComponent subclass that adds no members of its own.
 */
package app.core;

public abstract class ExtendedBase extends BaseComponent {
}
