package app.core;

/**
 * Standard base implementation for {@link Base} implementations.
 */
public abstract class AbstractBase2 extends Base {
}
