/*
 * Cancels every job that has one tag through the android-job JobManager. Any failure is logged
 * instead of thrown.
 */
package unnamed;

import com.evernote.android.job.JobManager;

public final class CancelWorkAction extends TaskExecutor.NoErrorListener {
	public final String tag;

	public CancelWorkAction(final String tag) {
		super();
		this.tag = tag;
	}

	@Override
	public void run() {
		final AppContext ac = AppContext.getInstance();
		final String tag = this.tag;
		final JobManager jobMgr = JobUtils.getJobManager(ac);
		// With no manager there is nothing to cancel, so run ends quietly.
		if (null != jobMgr) {
			try {
				jobMgr.cancelAllForTag(tag);
			} catch (final Throwable t) {
				AppContext.logError(t, "failed to cancel all jobs, tag [" + tag + "]", true);
			}
		}
	}
}
