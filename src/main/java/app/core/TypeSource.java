/*
 * Extends ClassSource with one accessor that returns a Class object.
 */
package app.core;

public interface TypeSource extends ClassSource {
    Class getDeclaredClass();
}
