package unnamed;

/**
 * A Consumer that a CallbackHandler runs off its own thread, on the thread pool. accept hands the
 * value to onResult.
 */
public abstract class ActionConsumer<T> implements Consumer<T> {
	@Override
	public void accept(T value) {
		onResult(value);
	}

	public void onResult(T value) {
	}
}
