/*
 * A readable source with a current position that opens streams from an offset, limited by cap.
 */
package unnamed;

import java.io.InputStream;

public interface StreamSource {
    long getPosition();
    InputStream openRange(long offset, long cap);
}
