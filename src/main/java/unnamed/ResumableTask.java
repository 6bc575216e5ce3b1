package unnamed;

public abstract class ResumableTask extends CoroutineImpl implements Prioritized<Object> {
	public final int resumeMode;

	public ResumableTask(int i, ResultCallback<Object> resultCallback) {
		super(resultCallback);
		this.resumeMode = i;
	}

	@Override
	public String toString() {
		// With no completion, the text comes from Reflection.factory instead of the
		// superclass.
		if (this.completion == null) {
			return Reflection.factory.function(this);
		}
		return super.toString();
	}

	/**
	 * resumeMode also serves as the priority.
	 */
	@Override
	public int getPriority() {
		return this.resumeMode;
	}
}
