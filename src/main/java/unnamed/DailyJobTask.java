package unnamed;

public final class DailyJobTask extends TaskExecutor.NoErrorListener {
    public final String tag;
    public final long intervalMillis;
    public final long flexMillis;
    public final JobConfig.JobInfoBuilder jobSpec;

    public DailyJobTask(String tag, JobConfig.JobInfoBuilder jobSpec, long intervalMillis, long flexMillis) {
        super();
        this.tag = tag;
        this.jobSpec = jobSpec;
        this.intervalMillis = intervalMillis;
        this.flexMillis = flexMillis;
    }

    @Override
    public void run() {
        AppContext appContext = AppContext.getInstance();

        JobConfig.JobInfoBuilder spec = this.jobSpec;
        String scheduleTag = this.tag;
        long intervalMs = this.intervalMillis;
        long flexMs = this.flexMillis;
        boolean isTagged = false;
        // Without a job manager the task returns quietly and schedules nothing.
        if(null == JobUtils.getJobManager(appContext)) {
            return;
        }

        try {
            // Always passes false for the tag flag. The tag appears only in the log message. Any
            // Throwable is logged, never rethrown.
            JobHandler.schedule(spec, true, intervalMs, flexMs, isTagged);
        }
        catch(Throwable e) {
            AppContext.logError(e, "failed to schedule a daily job, tag [" + scheduleTag + ']', true);
        }
    }
}
