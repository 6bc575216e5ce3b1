/*
 * A Runnable subtype that declares no methods of its own.
 */
package unnamed;

public interface CallbackRunnable extends Runnable {}
