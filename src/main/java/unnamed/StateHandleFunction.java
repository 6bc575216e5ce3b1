package unnamed;

import androidx.lifecycle.SavedStateHandle;

public final class StateHandleFunction extends LambdaBase implements Function1 {
	public StateHandleFunction(final SavedStateHandle savedStateHandle, final Object defValue, final String key) {
		super(1);
		this.handle = savedStateHandle;
		this.value = defValue;
		this.key = key;
	}

	/**
	 * Stores {@code value} under the given {@code key} in the underlying {@link SavedStateHandle} if no value
	 * is present yet, then creates a property accessor for {@link #key}.
	 *
	 * @param key the key with which query the value
	 * @return created accessor
	 */
	@Override
	public Object apply(final Object key) {
		// An existing entry is never overwritten; the default is stored only when the argument key
		// is absent.
		if (!handle.contains((String) key)) {
			handle.set((String) key, this.value);
		}
		final SavedStateHandle handle1 = this.handle;
		final String key1 = this.key;
		// The default is stored under the argument key, but the accessor is bound to the field
		// key; each call builds a new accessor.
		return new SavedStateProperty<>(handle1, key1);
	}

	/**
	 * {@link SavedStateHandle} to query value in {@link #apply(Object)}.
	 */
	public final SavedStateHandle handle;

	/**
	 * Property name in {@code handle}.
	 */
	public final String key;

	/**
	 * Default value to set in apply when no current value associated with this key in the handle.
	 */
	public final Object value;
}
