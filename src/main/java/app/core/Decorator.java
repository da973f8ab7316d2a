/*
 * Interface that adds no members to Scope.
 */
package app.core;

public interface Decorator extends Scope {
}
