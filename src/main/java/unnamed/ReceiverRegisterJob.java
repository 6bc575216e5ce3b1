package unnamed;

import com.lorsaza.gphone.base.AndroidJob.blAddJobCreatorReceiver;

public final class ReceiverRegisterJob extends TaskExecutor.NoErrorListener {
	public final JobManager owner;
	public ReceiverRegisterJob(JobManager lanchJob) { 
		owner = lanchJob; 
	}

	@Override
	public void run () {
		// Does nothing while no creator is set. The static field is read into a local before use.
		if (blAddJobCreatorReceiver.creator != null) {
			blAddJobCreatorReceiver.Creator creator = blAddJobCreatorReceiver.creator;
			// Re-adding keeps a single entry for the creator
			owner.manager.creators.remove(creator);
			owner.manager.creators.add(creator);
		}
	}
}
