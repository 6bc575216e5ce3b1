/*
 * Adds a suppressed exception to a throwable through a reflectively found
 * Throwable.addSuppressed(Throwable), doing nothing where that method is not found, and rethrows
 * any failure unchecked; it also hands out ThreadSafeRandom instances.
 */
package unnamed;

import kotlin.random.Random;

import java.lang.reflect.Method;

public class ThrowableHelper {
    public void addSuppressedException(Throwable holder, Throwable e) {
        try {
            // Method.invoke wraps an exception thrown by addSuppressed in
            // InvocationTargetException, which is what gets rethrown.
            final Method method = SuppressedMethodHolder.addSuppressedMethod;
            if(method != null) {
                method.invoke(holder, e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public Random createTracker() {
        return new ThreadSafeRandom();
    }

    // Hack! Throws any exceptions, even checked ones, without them having to be declared
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    public static final class SuppressedMethodHolder {
        public static final Method addSuppressedMethod;

        static {
            Method tmp = null;
            for (final Method method : Throwable.class.getMethods()) {
                if (!ExceptionUtils.equalsNullSafe(method.getName(), "addSuppressed")) {
                    continue;
                }
                final Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length != 1) {
                    continue;
                }
                if (!ExceptionUtils.equalsNullSafe(parameterTypes[0], Throwable.class)) {
                    continue;
                }

                tmp = method;
                break;
            }
            addSuppressedMethod = tmp;
        }
    }
}
