/*
 * Checked exception carrying only a message string.
 */
package unnamed;

public class ValidationException extends Exception {
    public ValidationException(String msg) {
        super(msg);
    }
}
