/*
 * Static holder for the default dispatcher and codec singletons, both assigned once during class
 * initialization.
 */
package app.core;

public abstract class SharedDefaults {
    public static final DefaultDispatcher defaultPolicy = DefaultDispatcher.instance;
    public static final DefaultCodec defaultCodec;

    static {
        int i = RuntimeConfig.level;
        defaultCodec = DefaultCodec.INSTANCE;
    }
}
