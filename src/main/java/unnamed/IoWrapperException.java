/*
 * Unchecked wrapper for an IOException; cause and error both hold the wrapped exception.
 */
package unnamed;

import java.io.IOException;

public final class IoWrapperException extends RuntimeException {
    public IOException cause;
    public IOException error;

    public IoWrapperException(IOException e) {
        super(e);
        this.cause = e;
        this.error = e;
    }
}
