/*
 * Callable base class that carries an untyped argument array for subclasses.
 */
package app.core;

import java.util.concurrent.Callable;

public abstract class ArgumentsCallable implements Callable {


    public Object[] args;
}
