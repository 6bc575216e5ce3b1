/*
 * A ClassCastException subtype that carries only a detail message.
 */
package unnamed;

public class InvalidCastError extends ClassCastException {
    public InvalidCastError(String detailMessage) {
        super(detailMessage);
    }
}
