package unnamed;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * The app's JobCreator: makes the job that runs each tag the app schedules; null for other tags.
 */
public final class JobCreatorImpl implements JobCreator {
	public JobCreatorImpl(JobCreatorToken token) {
	}

	@Override
	public Job create(String tag) {
		switch (tag) {
			case "AutoBackupDailyJob":
				return new AutoBackupJobs();
			case "AutoBackupOneTimeJob":
				return new AutoBackupJobs.AutoBackupOneTimeJob();
			case "AutoExportDailyJob":
				return new AutoExportJobs();
			case "AutoExportOneTimeJob":
				return new AutoExportJobs.AutoExportOneTimeJob();
			case "SendPendingEmailsJob":
				return new PendingEmailJob();
			case "UpdateMostUsedAppsJob":
				return new MostUsedAppsJob();
			default:
				return null;
		}
	}
}
