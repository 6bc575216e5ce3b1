package unnamed;

import java.io.IOException;

/**
 * An IOException built from a message alone, with no cause attached.
 */
public class WrappedIOException extends IOException {
    public WrappedIOException( String message ) {
        super( message );
    }
}
