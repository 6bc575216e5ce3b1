/*
 * Wraps a callback so it runs on either outcome: apply runs it and returns KotlinUnit.INSTANCE,
 * and onError runs it as well.
 */
package unnamed;

public final class DisposeOnCancel extends BaseFragmentHost {
	public final Callback disposable;

	public DisposeOnCancel(final Callback disposable) {
		this.disposable = disposable;
	}

	@Override
	public String toString() {
		return StringUtils2.newBuilder("DisposeOnCancel[").append(disposable).append(']').toString();
	}

	@Override
	public Object apply(final Object obj) {
		disposable.run();
		return KotlinUnit.INSTANCE;
	}

	@Override
	public void onError(final Throwable t) {
		disposable.run();
	}
}
