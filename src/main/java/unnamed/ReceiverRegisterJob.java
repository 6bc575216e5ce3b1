/*
 * Re-registers the static job creator held by blAddJobCreatorReceiver with a JobManager, and does
 * nothing while that creator is null.
 */
package unnamed;

import com.evernote.android.job.JobManager;
import com.lorsaza.gphone.base.AndroidJob.blAddJobCreatorReceiver;

public final class ReceiverRegisterJob extends TaskExecutor.NoErrorListener {
	public final JobManager owner;
	public ReceiverRegisterJob(JobManager lanchJob) { 
		owner = lanchJob; 
	}

	@Override
	public void run () {
		if (blAddJobCreatorReceiver.creator != null) {
			blAddJobCreatorReceiver.JobCreator creator = blAddJobCreatorReceiver.creator;
			// Re-adding keeps a single entry for the creator
			owner.removeJobCreator(creator);
			owner.addJobCreator(creator);
		}
	}
}
