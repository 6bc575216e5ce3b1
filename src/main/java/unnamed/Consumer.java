package unnamed;

/**
 * Takes one value. Posted to a handler as a message callback, it receives the message's obj
 * (CallbackHandler, blBaseWnd); run alone, it receives null.
 */
public interface Consumer<T> extends Runnable {
	void accept(T value);

	@Override
	default void run() {
		accept(null);
	}
}
