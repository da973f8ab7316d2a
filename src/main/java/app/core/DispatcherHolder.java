/*
 * Publishes one shared dispatcher function, checked at class load to accept three arguments.
 */
package app.core;

public abstract class DispatcherHolder {
    public static final ExtendedSpec DEFAULT_DISPATCHER;

    static {
        DispatcherFunction function = DispatcherFunction.INSTANCE;
        FileFactory.checkArity(3, function);
        DEFAULT_DISPATCHER = function;
    }
}
