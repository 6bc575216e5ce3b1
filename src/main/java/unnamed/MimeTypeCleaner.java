/*
 * Lets an optional class, named by a system property, rewrite MIME content types. The static
 * initializer looks that class up once and keeps its cleanContentType method. It tries the
 * thread's context class loader first, then the default loader. cleanContentType later calls the
 * kept method and returns the input string unchanged when no method was found or the call throws.
 */
package unnamed;

import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Optional hook: the class named by "mail.mime.contenttypehandler" may supply a static
 * cleanContentType(MessagePart, String).
 */
public class MimeTypeCleaner {

    public static Method cleanContentMethod;

    static {
        Method meth = null;
        try {
            String s = System.getProperty("mail.mime.contenttypehandler");
            if (s != null) {
                ClassLoader cld = getContextClassLoader2();
                Class<?> clazz = null;
                if (cld != null) {
                    try {
                        // Loads the class without initializing it; if this lookup fails,
                        // Class.forName below is tried.
                        clazz = Class.forName(s, false, cld);
                    } catch (ClassNotFoundException ex) {
                    }
                }
                if (clazz == null) {
                    clazz = Class.forName(s);
                }
                meth = clazz.getMethod("cleanContentType", MessagePart.class, String.class);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | RuntimeException ex) {
        } finally {
            // Runs in finally so the field is set exactly once, and to null on any lookup failure.
            cleanContentMethod = meth;
        }
    }

    public static String cleanContentType(MessagePart mp, String contentType) {
        if (cleanContentMethod != null) {
            try {
                // Invoked as a static method with a null receiver; any exception, including a
                // ClassCastException on a non-String result, returns the input unchanged.
                return (String) cleanContentMethod.invoke(null, mp, contentType);
            } catch (Exception ex) {
            }
        }
        return contentType;
    }

    public static ClassLoader getContextClassLoader2() {
        return (ClassLoader)
                AccessController.doPrivileged(
                        new PrivilegedAction() {
                            @Override
                            public Object run() {
                                ClassLoader cl = null;
                                try {
                                    // Read inside doPrivileged; a SecurityException yields null,
                                    // which sends the caller to plain Class.forName.
                                    cl = Thread.currentThread().getContextClassLoader();
                                } catch (SecurityException ex) {
                                }
                                return cl;
                            }
                        });
    }

}
