package unnamed;

/**
 * Detects whether WorkManager is on the classpath.
 */
public final class WorkManagerAvailability {
	public static final boolean hasWorkManager;

	static {
		// Any Throwable, linkage errors included, counts as absent; checked once at class load.
		boolean available;
		try {
			Class.forName("androidx.work.WorkManager");
			available = true;
		} catch(Throwable ignored) {
			available = false;
		}
		hasWorkManager = available;
	}
}
