/*
 * Runnable task that schedules a recurring daily job with the android-job library from settings
 * fixed at construction. It does nothing when no job manager is available. Otherwise it passes the
 * builder and the two stored millisecond values unchanged to DailyJob.schedule, logging any
 * failure instead of letting it escape run.
 */
package unnamed;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobRequest;

public final class DailyJobTask extends TaskExecutor.NoErrorListener {
    public final String tag;
    public final long intervalMillis;
    public final long flexMillis;
    public final JobRequest.Builder jobSpec;

    public DailyJobTask(String tag, JobRequest.Builder jobSpec, long intervalMillis, long flexMillis) {
        super();
        this.tag = tag;
        this.jobSpec = jobSpec;
        this.intervalMillis = intervalMillis;
        this.flexMillis = flexMillis;
    }

    @Override
    public void run() {
        AppContext appContext = AppContext.getInstance();

        JobRequest.Builder spec = this.jobSpec;
        String scheduleTag = this.tag;
        long intervalMs = this.intervalMillis;
        long flexMs = this.flexMillis;
        // With no job manager, scheduling is skipped silently and nothing is logged.
        if(null == JobUtils.getJobManager(appContext)) {
            return;
        }

        try {
            // The tag appears only in the log message. Any Throwable is logged, never rethrown.
            DailyJob.schedule(spec, intervalMs, flexMs);
        }
        catch(Throwable e) {
            AppContext.logError(e, "failed to schedule a daily job, tag [" + scheduleTag + ']', true);
        }
    }
}
