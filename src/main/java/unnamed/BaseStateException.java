/*
 * IllegalStateException subtype built from a message or from a cause.
 */
package unnamed;

public class BaseStateException extends IllegalStateException {
	public BaseStateException(String message) {
		super(message);
	}

	public BaseStateException(Throwable ex) {
		super(ex);
	}
}
