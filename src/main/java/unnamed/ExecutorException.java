/*
 * Unchecked wrapper that carries an executor failure as its cause, with a fixed message.
 */
package unnamed;

@SuppressWarnings("serial")
public class ExecutorException extends RuntimeException {

    public ExecutorException(Exception cause) {
        super("An exception was thrown by an Executor", cause);
    }

}
