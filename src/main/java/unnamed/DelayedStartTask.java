package unnamed;

/**
 * The delayed part of a {@link DelayedStarter}: once its delay has passed, the starter is posted
 * on the app's event bus, as {@link AppEventBus#postDelayed} does for other events.
 */
public final class DelayedStartTask extends TaskExecutor.NoErrorListener {
	private final DelayedStarter starter;

	public DelayedStartTask(DelayedStarter starter) {
		this.starter = starter;
	}

	@Override
	public void run() {
		AppEventBus.post(starter);
	}
}
