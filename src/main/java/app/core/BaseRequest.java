/*
 * Abstract subtype of AbstractOperation that declares no members of its own.
 */
package app.core;

public abstract class BaseRequest extends AbstractOperation {
}
