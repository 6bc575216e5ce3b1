/*
 * Helpers around the android-job JobManager: finding requests by tag, writing a text dump of
 * stored job results and pending requests, and posting schedule and cancel tasks. getJobManager is
 * the shared entry point. It yields null for a null context or a failed creation, so the tag
 * lookups fall back to an empty set and the dump writes a marker line instead. The three post
 * methods only queue a task on the library's executor service through TaskExecutor, so they return
 * before the job is actually scheduled or cancelled.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.SparseArray;

import androidx.collection.ArraySet;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public final class JobUtils {
    /**
     * Returns null when no request carries the tag; with several, the one returned depends on the
     * set's iteration order.
     */
    public static JobRequest getFirstJobByTag(Context context, String tag) {
        Set<JobRequest> jobSet = getJobsByTag(context, tag);
        if (jobSet.size() == 0) {
            return null;
        } else {
            return jobSet.iterator().next();
        }
    }

    /**
     * Library errors are logged and answered with an empty set, so a caller can iterate the result
     * without a try block.
     */
    public static Set<JobRequest> getJobsByTag(Context context, String tag) {
        JobManager jobMgr = getJobManager(context);
        if (null != jobMgr) {
            try {
                return jobMgr.getAllJobRequestsForTag(tag);
            } catch (Throwable e) {
                AppContext.logError(e, "failed to get all job requests, tag [" + tag + "]", true);
            }
        }
        return new ArraySet<>(0);
    }

    /**
     * Writes a "jobs" section to sb: the default job API, every stored result keyed by job id,
     * then each request sorted by tag and id with its timing details.
     */
    public static void dumpJobs(Context context, StringBuilder sb) {
        DumpWriter.write(sb, "jobs");
        JobManager jobMgr = JobUtils.getJobManager(context);
        if (null == jobMgr) {
            sb.append("*no job mgr$\n");
            return;
        }
        // A failure while resolving the default API is swallowed so that the results and requests
        // are still dumped.
        try {
            DumpWriter.write(sb, "default job api", JobApi.getDefault(context).name());
        } catch (Exception e) {
        }

        // SparseArray entries are walked by index; keyAt gives the job id, which labels each
        // result as "#id".
        final SparseArray<Job.Result> cfs = jobMgr.getAllJobResults();
        final int cc = cfs.size();
        int i;
        int key;
        Job.Result cf;
        for (i = 0; i < cc; ++i) {
            key = cfs.keyAt(i);
            cf = cfs.get(key);
            DumpWriter.write(sb, "#" + key, cf);
        }

        final Set<JobRequest> jobs = jobMgr.getAllJobRequests();
        if (jobs.size() >= 1) {
            List<JobRequest> jobList = new ArrayList<>(jobs);
            // Sorts by tag, then by ascending job id; comparing the ids directly rather than
            // subtracting them cannot overflow.
            Collections.sort(jobList, new Comparator<JobRequest>() {
                @Override
                public int compare(JobRequest lhs, JobRequest rhs) {
                    int result = lhs.getTag().compareTo(rhs.getTag());
                    if (0 == result) {
                        if (lhs.getJobId() < rhs.getJobId()) {
                            result = -1;
                        } else if (lhs.getJobId() == rhs.getJobId()) {
                            result = 0;
                        } else {
                            result = 1;
                        }
                    }
                    return result;
                }
            });
            final SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            final char prefix = '#';
            final String exec_window = "  exec window";
            long s;
            long e;
            long sms;
            long ems;
            PersistableBundleCompat extras;
            long hms;
            double hm;
            for (final JobRequest job : jobList) {
                DumpWriter.write(sb, job.getTag(), new Object[]{prefix, job.getJobId()});
                if (!job.isPeriodic()) {
                    s = job.getScheduledAt();
                    extras = job.getExtras();
                    if (null != extras) {
                        // Long.MIN_VALUE marks an absent extra, so the daily line is written only
                        // when both bounds exist. The milliseconds are cut to seconds for
                        // formatElapsedTime, e.g. 28800000 ms becomes 28800 s, shown as 8:00:00.
                        sms = extras.getLong("EXTRA_START_MS", Long.MIN_VALUE);
                        ems = extras.getLong("EXTRA_END_MS", Long.MIN_VALUE);
                        if (Long.MIN_VALUE != sms && Long.MIN_VALUE != ems) {
                            DumpWriter.write(sb, "  daily", DateUtils.formatElapsedTime(sms / 1000) + " - " + DateUtils.formatElapsedTime(ems / 1000));
                        }
                    }
                    // Start and end are offsets from the scheduled time, so the window prints as
                    // absolute times, e.g. scheduled at T with start 60000 shows T plus one
                    // minute. A negative value on either side skips the line.
                    sms = job.getStartMs();
                    ems = job.getEndMs();
                    if (sms >= 0 && ems >= 0) {
                        DumpWriter.write(sb, exec_window, fmt.format(s + sms) + " - " + fmt.format(s + ems));
                    }
                    DumpWriter.write(sb, "  scheduled", fmt.format(job.getScheduledAt()));
                    DumpWriter.write(sb, "  fail count", job.getFailureCount());
                } else {
                    // Picks a unit from the interval's size: under a minute it prints seconds,
                    // under an hour minutes, otherwise hours. For example, 30000 gives 30.0s,
                    // 900000 gives 15.0m and 5400000 gives 1.5h.
                    hms = job.getIntervalMs();
                    String duration;
                    if (hms < 60000) {
                        hm = (double) hms;
                        duration = (hm / 1000) + "s";
                    } else if (hms < 3600000) {
                        hm = (double) hms;
                        duration = (hm / 60000) + "m";
                    } else {
                        hm = (double) hms;
                        duration = (hm / (60000 * 60)) + "h";
                    }
                    DumpWriter.write(sb, "  periodic", duration);
                }
                s = job.getLastRun();
                // A last-run time of 0 is written as a null value rather than as a formatted date.
                DumpWriter.write(sb, "  last run", 0 == s ? null : fmt.format(s));
            }
        }
    }

    /**
     * Returns null for a null context or whenever JobManager.create throws.
     */
    public static JobManager getJobManager(Context context) {
        if (null == context) {
            return null;
        }
        try {
            return JobManager.create(context);
        } catch (Throwable e) {
            // A failure whose message starts with "All APIs are disabled" returns null without
            // being logged; every other failure, including one with no message, is logged.
            if (null == e.getMessage() || !e.getMessage().startsWith("All APIs are disabled")) {
                AppContext.logError(e, "failed to create JobManager", true);
            }
            return null;
        }
    }

    /**
     * Queues a ScheduleJobRunnable for the builder and tag on the library's executor.
     */
    public static void postScheduleJob(JobRequest.Builder builder, String tag) {
        final ExecutorService es = JobConfig.getExecutorService();
        TaskExecutor.executeOn(new ScheduleJobRunnable(tag, builder), es);
    }

    /**
     * Like postScheduleJob, but the queued DailyJobTask also receives the start and end values.
     */
    public static void postTimedJob(JobRequest.Builder builder, String tag, long start, long end) {
        final ExecutorService es = JobConfig.getExecutorService();
        TaskExecutor.executeOn(new DailyJobTask(tag, builder, start, end), es);
    }

    /**
     * Queues a CancelWorkAction for the tag on the same executor.
     */
    public static void postCancelByTag(String tag) {
        final ExecutorService es = JobConfig.getExecutorService();
        TaskExecutor.executeOn(new CancelWorkAction(tag), es);
    }
}
