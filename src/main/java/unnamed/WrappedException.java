/*
 * A checked exception that keeps a NestedException in a public field rather than in getCause().
 */
package unnamed;

public final class WrappedException extends Exception {
    public final NestedException cause;

    public WrappedException(NestedException cause) {
        super();
        this.cause = cause;
    }
}
