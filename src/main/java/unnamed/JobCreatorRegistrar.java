/*
 * Registers a new job creator with the job manager for the app context and logs any failure to add
 * it instead of letting it propagate. It then either re-adds the receiver's existing creator, or
 * schedules a task to register one 500 ms later on the shared thread pool.
 */
package unnamed;

import com.evernote.android.job.JobManager;
import com.lorsaza.gphone.base.AndroidJob.blAddJobCreatorReceiver;

public final class JobCreatorRegistrar extends TaskExecutor.NoErrorListener {
	@Override
	public void run() {
		AppContext2 c = AppContext2.getAppContext();
		JobCreatorImpl creator = new JobCreatorImpl(null);
		JobManager manager = JobUtils.getJobManager(c);

		// A null manager skips all registration.
		if (null != manager) {
			try {
				manager.addJobCreator(creator);
			} catch (final Throwable e) {
				AppContext.logError(e, "failed to add job creator", true);
			}
			if (null != blAddJobCreatorReceiver.creator) {
				// move the receiver's creator to the end of the list
				blAddJobCreatorReceiver.JobCreator blCreator = blAddJobCreatorReceiver.creator;
				manager.removeJobCreator(blCreator);
				manager.addJobCreator(blCreator);
			} else {
				ReceiverRegisterJob task = new ReceiverRegisterJob(manager);
				TaskExecutor.executeAfterDelay(task, ThreadPool.executor, 500L);
			}
		}
	}
}
