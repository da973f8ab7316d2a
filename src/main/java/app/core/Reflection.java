/*
 * Holds one reflection factory chosen when the class loads: the full Kotlin reflection
 * implementation if it can be loaded and instantiated, otherwise DefaultReflectionFactory.
 */
package app.core;

public abstract class Reflection {

    public static final DefaultReflectionFactory factory;

    public static KClassImpl kotlinClassOf(Class<?> cls) {
        // Builds a new KClassImpl on each call without consulting factory.
        return new KClassImpl(cls);
    }

    static {
        DefaultReflectionFactory defaultReflectionFactory = null;
        try {
            defaultReflectionFactory = (DefaultReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException e) {
        } catch (ClassNotFoundException e2) {
        } catch (InstantiationException e3) {
        } catch (IllegalAccessException e4) {
        }
        // Each of the four caught exceptions leaves null here and triggers the fallback.
        if (defaultReflectionFactory == null) {
            defaultReflectionFactory = new DefaultReflectionFactory();
        }
        factory = defaultReflectionFactory;
    }
}
