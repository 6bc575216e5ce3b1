package unnamed;

/**
 * An {@link Error} which wraps another throwable as its underlying cause.
 *
 */
public final class WrappedError extends Error {

	/**
	 * Constructs a new wrapped error.
	 *
	 * @param msg the message
	 * @param cause the underlying cause
	 */
	public WrappedError(String msg, Throwable cause) {
		// Message and cause pass unchanged to Error, so getCause returns the wrapped throwable.
		super(msg, cause);
	}
}
