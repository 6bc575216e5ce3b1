/*
 * Task that builds and schedules one android-job request under a tag. It skips the request when
 * JobUtils finds no JobManager, and logs any failure with the tag instead of throwing it.
 */
package unnamed;

import com.evernote.android.job.JobRequest;

public final class ScheduleJobRunnable extends TaskExecutor.NoErrorListener {
    public final String tag;
    public final JobRequest.Builder jobBuilder;

    public ScheduleJobRunnable(String tag, JobRequest.Builder jobBuilder) {
        this.tag = tag;
        this.jobBuilder = jobBuilder;
    }

    @Override
    public void run() {
        final AppContext context = AppContext.getInstance();
        if (null == JobUtils.getJobManager(context)) {
            return;
        }

        try {
            // build() sits inside the try as well, so an error while building is logged the same
            // way as an error while scheduling.
            jobBuilder
                    .build()
                    .schedule();
        } catch (Throwable e) {
            AppContext.logError(e, "failed to schedule a job, tag [" + tag + "]", true);
        }
    }
}
