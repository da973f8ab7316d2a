/*
 * Abstract class with no members of its own, usable only as a common supertype.
 */
package app.core;

public abstract class ResultBase {
}
