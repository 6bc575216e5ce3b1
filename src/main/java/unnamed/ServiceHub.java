package unnamed;

import android.content.Context;

/**
 * The app's background services set up with the Application: the scheduled jobs' creators are
 * registered with the job manager (JobCreatorRegistrar), off the main thread.
 */
public final class ServiceHub {
	public static final ServiceHub INSTANCE = new ServiceHub();

	public static ServiceHub getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		TaskExecutor.execute(new JobCreatorRegistrar());
	}
}
