/*
 * Abstract base class with no members, used only through its subclasses.
 */
package app.core;

public abstract class EmptyBase {
}
