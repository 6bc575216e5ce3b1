/*
 * Lets an Action serve as a TaskExecutor.NoErrorListener by running the action whenever run is
 * called.
 */
package unnamed;

public final class CallbackAdapter extends TaskExecutor.NoErrorListener
{
	public final Action callback;

	public CallbackAdapter(Action callback)
	{
		this.callback = callback;
	}

	@Override
	public void run()
	{
		callback.run();
	}
}
