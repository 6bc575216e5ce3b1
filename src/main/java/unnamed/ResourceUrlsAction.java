/*
 * Collects every URL the given class loader reports for one resource name, in the loader's
 * enumeration order, as a PrivilegedAction that can be run through AccessController.doPrivileged.
 */
package unnamed;

import java.io.IOException;
import java.net.URL;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.List;

/**
 * Looks up all resources with the given name through the class loader.
 */
public final class ResourceUrlsAction implements PrivilegedAction<URL[]> {
    public final ClassLoader loader;
    public final String resourceName;

    public ResourceUrlsAction(ClassLoader loader, String name) {
        this.loader = loader;
        resourceName = name;
    }

    @Override
    public URL[] run() {
        URL[] result = null;
        try {
            List<URL> list = Collections.list(loader.getResources(resourceName));
            // No matches, an IOException or a SecurityException all leave result null, so callers
            // get null rather than an empty array.
            if (!list.isEmpty()) {
                result = new URL[list.size()];
                list.toArray(result);
            }
        } catch (IOException ex) {
        } catch (SecurityException se) {
        }
        return result;
    }
}
