/*
 * Its close and flush do nothing, giving callers a Closeable and Flushable that holds no resource.
 */
package unnamed;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public final class NullStream implements Closeable, Flushable {

    @Override
    public void close() throws IOException {
    }

    @Override
    public void flush() throws IOException {
    }
}
