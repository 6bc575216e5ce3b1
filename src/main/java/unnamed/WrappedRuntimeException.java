/*
 * Unchecked exception carrying a message and the Throwable it wraps as its cause.
 */
package unnamed;

public final class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException(String errorMessage, final Throwable cause) {
        super(errorMessage, cause);
    }
}
