/*
 * A NoSuchElementException subtype that only passes its message through.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class EmptyResultException extends NoSuchElementException {

    public EmptyResultException(String message) {
        super(message);
    }

}
