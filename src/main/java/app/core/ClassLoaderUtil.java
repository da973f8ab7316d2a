/*
 * Static helper that builds a DelegateLastClassLoader, which searches its own class path before
 * delegating to the given parent.
 */
package app.core;

import dalvik.system.DelegateLastClassLoader;

public abstract class ClassLoaderUtil {
    public static DelegateLastClassLoader createClassLoader(String classPath, ClassLoader classLoader) {
        return new DelegateLastClassLoader(classPath, classLoader);
    }

    // Intentionally empty.
    public static void noOp() {}
}
