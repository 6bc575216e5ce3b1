/*
 * Unchecked exception that only carries a message to RuntimeException.
 */
package unnamed;

public class AppRuntimeException extends RuntimeException {
	public AppRuntimeException(String message) {
		super(message);
	}
}
