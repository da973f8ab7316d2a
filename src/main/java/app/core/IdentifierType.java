/*
 * Three ways to identify an item: by name, package or UID.
 */
package app.core;

public enum IdentifierType {
    Name, Package, UID
}
