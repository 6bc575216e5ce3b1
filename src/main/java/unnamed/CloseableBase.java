package unnamed;

import java.io.Closeable;

/**
 * Adds Closeable to BaseResource, so subclasses can be used in try-with-resources.
 */
public abstract class CloseableBase extends BaseResource implements Closeable {
}
