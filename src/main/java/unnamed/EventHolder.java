package unnamed;

/** Event posted on the app event bus. */
public final class EventHolder
{
	public static EventHolder instance;

	/**
	 * Creates the shared instance once, then posts that same instance on every call.
	 */
	public static void register ()
	{
		if (instance == null) synchronized (EventHolder.class)
		{
			if (instance == null) instance = new EventHolder();
		}
		AppEventBus.post(instance);
	}
}
