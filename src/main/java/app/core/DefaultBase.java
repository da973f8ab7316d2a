/*
 * Abstract AbstractBase subclass exposing DEFAULT_FLAG, which is set to 0 during class
 * initialization.
 */
package app.core;

public abstract class DefaultBase extends AbstractBase {
    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }
}
