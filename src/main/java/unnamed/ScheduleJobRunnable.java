package unnamed;

/**
 * Schedules one job; it does nothing without a job manager, and scheduling errors are logged with
 * the tag.
 */
public final class ScheduleJobRunnable extends TaskRunner.AbstractTask {
    public final String tag;
    public final JobScheduling.JobInfoBuilder jobBuilder;

    public ScheduleJobRunnable(String tag, JobScheduling.JobInfoBuilder jobBuilder) {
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
            jobBuilder
                    .build()
                    .schedule();
        } catch (Throwable e) {
            AppContext.logError(e, "failed to schedule a job, tag [" + tag + "]", true);
        }
    }
}
