/*
 * Empty interface with no members, with unused-declaration warnings suppressed.
 */
package app.core;

@SuppressWarnings("UnusedDeclaration")
public interface ConfigMarker {

}
