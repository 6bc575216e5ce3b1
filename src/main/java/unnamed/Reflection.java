/*
 * Chooses a reflection factory once at class load, preferring
 * kotlin.reflect.jvm.internal.ReflectionFactoryImpl when it can be loaded and cast, else
 * ReflectionFactoryBase. getOrCreateKotlinClass wraps a Class in a new JavaClassReference, and
 * function returns its argument unchanged.
 */
package unnamed;

public class Reflection {
    public static final ReflectionFactoryBase factory;
    public static TypedHolder getOrCreateKotlinClass(Class cls) {
        if (factory == null) {
            throw null;
        }
        return new JavaClassReference(cls);
    }
    public static Mapper2 function(ChainedBase reference) {
        if (factory == null) {
            throw null;
        }
        return reference;
    }
    static {
        // Use the full reflection implementation when it is on the classpath.
        ReflectionFactoryBase loadedFactory = null;
        try {
            loadedFactory = (ReflectionFactoryBase)Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        }
        catch(ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignored) {
        }
        // Both branches give a non-null object, so factory is set by the time either static method
        // runs.
        factory = loadedFactory == null ? new ReflectionFactoryBase() : loadedFactory;
    }
}
