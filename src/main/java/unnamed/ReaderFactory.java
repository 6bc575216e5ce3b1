/*
 * Single-method callback that wraps an InputStream in a Reader.
 */
package unnamed;

import java.io.InputStream;
import java.io.Reader;

public interface ReaderFactory {
    Reader createReader(final InputStream inputStream);
}
