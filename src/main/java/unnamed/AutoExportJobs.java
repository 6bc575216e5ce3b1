/*
 * Runs a daily CSV export of usage data through android-job, with a one-time fallback job for days
 * the daily run cannot export. createDailyJob and scheduleOneTimeJob both go through isJobAllowed
 * first, which also cancels a found job of that tag when auto export is switched off. Both job
 * types end in runDailyExport. It checks folder access, skips a run within six hours of the last
 * success, catches up on missed days, exports yesterday into a dated folder and prunes surplus
 * folders. A daily run that fails or finds the import/export service busy schedules the fallback;
 * a failing fallback run only logs.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.lorsaza.gphone.uninstaller.io.ImportExportSrvc;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.lorsaza.gphone.uninstaller.wnd.RuntimePermissionsWnd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Self-scheduling daily (periodic) + fallback (one-time, backoff-retrying) CSV
 * auto-export jobs.
 */
public final class AutoExportJobs extends DailyJob {

    /**
     * Schedules daily auto export job, logging any error.
     */
    public static void scheduleDailyJob(Context context) {
        // Any throwable from scheduling is caught and logged, so it never reaches the caller.
        try {
            createDailyJob(context);
        } catch (Throwable t) {
            CommonUtils.logError(context, "AutoExportDailyJob schedule err", t);
        }
    }
    /**
     * Returns how many jobs JobUtils finds under the daily tag.
     */
    public static int countDailyJobs(Context context) {
        return JobUtils.getJobsByTag(context, "AutoExportDailyJob").size();
    }

    /**
     * Schedules daily auto export job.
     */
    public static void createDailyJob(Context context) {
        JobRequest first = JobUtils.getFirstJobByTag(context, "AutoExportDailyJob");
        // The allow check comes before the existing-job test so that a disabled option still
        // cancels an already scheduled job.
        if (!isJobAllowed(context, "AutoExportDailyJob", first)) {
            return;
        }
        // A job found under the tag is left as it is, so a new one is only posted when none
        // exists.
        if (first != null) {
            return;
        }

        JobRequest.Builder builder = new JobRequest.Builder("AutoExportDailyJob");
        // Window offsets in ms: 2 h = 7,200,000 and 5 h = 18,000,000. The notification divides by
        // 1000 because formatElapsedTime takes seconds, which shows 2:00:00 - 5:00:00.
        final long windowStart = 1000 * 60 * 60 * 2;// 2 hours
        final long windowEnd = 1000 * 60 * 60 * 5;// 5 hours
        JobUtils.postTimedJob(builder, "AutoExportDailyJob", windowStart, windowEnd);
        CommonUtils.postNotification(context, "AutoExportDailyJob schedule job " + DateUtils.formatElapsedTime(windowStart / 1000)
                + " - " + DateUtils.formatElapsedTime(windowEnd / 1000));
    }

    public static boolean isJobAllowed(Context context, String tag, JobRequest job) {
        ProcessGuard guard = ProcessGuard.getInstance();
        // While the main process is not ready yet this returns false without cancelling anything,
        // so early calls do nothing.
        if (guard.isMainProcess(context) && !guard.isReady) {
            return false;
        }

        // With the option off, a cancel is posted only when a job was found; false is returned
        // either way.
        if (!PrefWnd.isAutoExportEnabled(context)) {
            if (job != null) {
                CommonUtils.postNotification(context, tag + " cancel job as option is unchecked");
                JobUtils.postCancelByTag(tag);
            }
            return false;
        }
        return true;
    }

    /**
     * One-time JobService fallback for daily export failures.
     */
    public static final class AutoExportOneTimeJob extends Job {

        /**
         * Schedules --one-time-- auto export job in case daily job failed.
         */
        public static void scheduleOneTimeJob(Context context) {
            JobRequest request = JobUtils.getFirstJobByTag(context, "AutoExportOneTimeJob");
            if (!isJobAllowed(context, "AutoExportOneTimeJob", request)) {
                return;
            }
            final long now = System.currentTimeMillis();
            if (request != null) {
                PersistableBundleCompat sceb = request.getExtras();
                if (sceb != null) {
                    // Missing extras read as 0. A job without a stored window then fails the end >
                    // start test and a new window is scheduled.
                    long startTimeMs = sceb.getLong("st", 0);
                    long endTimeMs = sceb.getLong("et", 0);
                    // an already scheduled job whose window is still ahead is kept
                    if ((startTimeMs >= now || endTimeMs >= now) && endTimeMs > startTimeMs) {
                        return;
                    }
                }
            }

            // Example: at now = T the window runs from T + 2,700,000 to T + 9,900,000 ms. The
            // absolute times go into the extras for the check above, while the builder takes
            // offsets from now.
            final long windowStart = now + 1000 * 60 * 45;// 45 mins from now
            final long windowEnd = windowStart + 1000 * 60 * 60 * 2;// 2 hours after start
            PersistableBundleCompat extras = new PersistableBundleCompat();
            extras.putLong("st", windowStart);
            extras.putLong("et", windowEnd);
            JobRequest.Builder builder = new JobRequest.Builder("AutoExportOneTimeJob");
            builder.setExecutionWindow(windowStart - now, windowEnd - now);
            // Retries start 600,000 ms apart and grow under the library's exponential backoff.
            builder.setBackoffCriteria(1000 * 60 * 10, JobRequest.BackoffPolicy.EXPONENTIAL);// 10 mins
            builder.setExtras(extras);
            // android-job 1.4 persists every job, so there is no flag to set.

            JobUtils.postScheduleJob(builder, "AutoExportOneTimeJob");
            CommonUtils.postNotification(context, "AutoExportOneTimeJob schedule job " + DateHelper.formatDateAndTime(context, windowStart)
                    + " - " + DateHelper.formatDateAndTime(context, windowEnd));
        }

        /**
         * Fallback scheduling with error catching.
         */
        public static void scheduleOneTimeJobSafely(Context context) {
            try {
                // Lets runDailyExport request a fallback without an exception escaping the running
                // job.
                scheduleOneTimeJob(context);
            } catch (Throwable t) {
                CommonUtils.logError(context, "AutoExportOneTimeJob schedule err", t);
            }
        }
        public static int countOneTimeJobs(Context context) {
            return JobUtils.getJobsByTag(context, "AutoExportOneTimeJob").size();
        }

        @Override
        public void onCancel() {
            CommonUtils.postNotification(AppContext2.getInstance(), "AutoExportOneTimeJob job canceled");
        }

        @Override
        public Job.Result onRunJob(Job.Params params) {
            Context context = AppContext2.getInstance();
            String tag = params.getTag();
            CommonUtils.postNotification(context, tag + " run job #" + params.getId());

            DailyJob.DailyJobResult status;

            // An exception is logged and treated as SUCCESS, so it does not count as a failed run.
            try {
                status = runDailyExport(context, tag);
            } catch (Exception e) {
                CommonUtils.logError(context, tag + " run job error", e);
                status = DailyJob.DailyJobResult.SUCCESS;
            }

            // runDailyExport returns only SUCCESS or CANCEL, so CANCEL is the only value that
            // becomes FAILURE here.
            Job.Result result = status == DailyJob.DailyJobResult.SUCCESS ? Job.Result.SUCCESS : Job.Result.FAILURE;
            CommonUtils.postNotification(context, tag + " run job done, " + result + ", #" + params.getId());
            return result;
        }

        @Override
        public void onReschedule(int newJobId) {
            CommonUtils.postNotification(AppContext2.getInstance(), "AutoExportOneTimeJob reschedule job #" + newJobId);
        }
    }

    @Override
    public void onCancel() {
        AppContext2 ctx = AppContext2.getInstance();
        CommonUtils.postNotification(ctx, "AutoExportDailyJob job canceled, #" + getParams().getId());
    }

    @Override
    public DailyJob.DailyJobResult onRunDailyJob(Job.Params params) {
        Context context = AppContext2.getInstance();
        String tag = params.getTag();
        CommonUtils.postNotification(context, tag + " run job #" + params.getId());

        DailyJob.DailyJobResult status;

        try {
            status = runDailyExport(context, tag);
        } catch (Exception e) {
            // Errors are logged through AppContext here, unlike the fallback job, and the run
            // still reports SUCCESS.
            AppContext.logError(e, tag + " run job error", true);
            status = DailyJob.DailyJobResult.SUCCESS;
        }

        CommonUtils.postNotification(context, tag + " run job done, " + status + ", #" + params.getId());
        return status;
    }

    /**
     * Returns the folder path daily CSVs are exported to, or null when the export folder is unset.
     */
    public static String getDailyExportPath(Context context) {
        // Before Android Q without storage permission, the path is the stored export path plus a
        // daily subfolder. Otherwise it is the export document folder's own path, with no daily
        // suffix.
        if (!PrefWnd.isAndroidQOrLater() && !RuntimePermissionsWnd.hasStoragePermissions(context)) {
            String path = PrefWnd.getExportPath(context);
            return new File(path, "daily").getAbsolutePath();
        }
        DocFile dir = PrefWnd.getExportDir(context);
        if (dir == null) {
            return null;
        }
        return dir.getFilePath();
    }

    @Override
    public void onReschedule(int newJobId) {
        CommonUtils.postNotification(AppContext2.getInstance(), "AutoExportDailyJob reschedule job #" + newJobId);
    }

    /**
     * Returns CANCEL only for the identity check and for disabled export or missing folder access.
     * Every other path returns SUCCESS, failed exports included, and failures are handled by
     * scheduling the fallback below.
     */
    public static DailyJob.DailyJobResult runDailyExport(Context context, String tag) {
        // cancel when the app identity check does not match
        if (DumpWriter.isCheckEnabled() && CommonUtils.digest(DumpWriter.getSignature(context)).hashCode() != 559284713) {
            return DailyJob.DailyJobResult.CANCEL;
        }

        boolean ok = PrefWnd.isAutoExportEnabled(context);
        if (!ok) {
            StringUtils2.log(tag, " run abort, Auto export is disabled", context);
        } else {
            // On Q and later the chosen document folder must exist and be writable, and it must
            // also be readable unless it is a tree root. Earlier versions need the storage runtime
            // permission.
            if (PrefWnd.isAndroidQOrLater()) {
                DocFile dir = PrefWnd.getExportDir(context);
                ok = dir != null && (dir.isTreeRoot() || dir.canRead()) && dir.canWrite();
            } else {
                ok = RuntimePermissionsWnd.hasStoragePermissions(context);
            }
            if (!ok) {
                StringUtils2.log(tag, " permissions not granted", context);
            }
        }
        if (!ok) {
            return DailyJob.DailyJobResult.CANCEL;
        }

        // Defaults to true when the preference was never set. When false, nothing is exported and
        // a notification is posted at the end.
        boolean dailyCsvEnabled = PrefWnd.PrefWndFragment.getPrefs().getBoolean("auto_export_daily", true);
        if (dailyCsvEnabled) {
            long cmpTime = PrefWnd.getAutoExportLastSent(context);
            long nowTime;
            // Skips the export when the last success lies within the past six hours. Example: last
            // sent at 10:00 and now 14:00 gives 14:00 < 16:00, so nothing runs. A zero value, or a
            // last-sent time later than now, forces a new export.
            ok = cmpTime != 0 && (nowTime = System.currentTimeMillis()) >= cmpTime
                    && nowTime < cmpTime + (1000L * 60 * 60 * 6);// 6 hours
            if (!ok) {
                // A busy import/export service counts as a failure (ok = false below), so the
                // daily job hands over to the fallback.
                if (!ImportExportSrvc.isBusy(context)) {
                    int types = PrefWnd.getAutoExportTypesBits(context);
                    final long now2 = System.currentTimeMillis();
                    // Reread after the busy check; the catch-up only runs when an earlier success
                    // is recorded.
                    cmpTime = PrefWnd.getAutoExportLastSent(context);
                    if (cmpTime != 0) {
                        long fromTime = DateHelper.startOfDay(cmpTime);
                        final long threeDaysAgo = DateHelper.subtractDays(now2, 2);
                        // try to fix unhandled CSVs within 1 week
                        if (threeDaysAgo >= fromTime) {
                            boolean success;
                            long nextTime;
                            boolean exported;
                            final int autoExportMaxDays = 7;
                            CommonUtils.postNotification(context, tag + " export unhandled CSVs for " + DateHelper.formatDateRangeAbbrev(context, fromTime, threeDaysAgo));
                            // Walks day by day from the day of the last success up to
                            // threeDaysAgo, at most 7 days, and stops at the first day without
                            // usage. Each day is written to the folder named after the following
                            // day. Example: last success Monday and a run on Friday gives
                            // threeDaysAgo on Wednesday. Monday, Tuesday and Wednesday go to the
                            // Tuesday, Wednesday and Thursday folders, and Thursday is left for
                            // the main export.
                            for (int xp = 0; xp < autoExportMaxDays && fromTime <= threeDaysAgo; ++xp, fromTime = nextTime) {
                                success = UsageDao.hasUsageBetween(context, fromTime, fromTime);
                                if (!success) {
                                    CommonUtils.postNotification(context, tag
                                            + " stop export unhandled CSVs as no activity on "
                                            + DateHelper.formatDate(context, fromTime));
                                    break;
                                } else {
                                    nextTime = DateHelper.addDays(fromTime, 1);
                                    exported = CsvExporter.exportSelected(context, types, fromTime, fromTime, getDailyFolderName(nextTime), nextTime);
                                    CommonUtils.postNotification(context, tag + " export " + DateHelper.formatDate(context, fromTime)
                                            + " unhandled CSV " + (exported ? "success" : "fail"));
                                }
                            }
                            // Moves last sent to one day before now even when days failed or the
                            // loop stopped early. The export below overwrites it with now on
                            // success.
                            PrefWnd.setAutoExportLastSent(context, DateHelper.subtractDays(now2, 1));
                        }
                    }
                    long yesterday = DateHelper.subtractDays(now2, 1);
                    // Yesterday's data goes into the folder named for today, the same offset the
                    // catch-up loop uses.
                    ok = CsvExporter.exportSelected(context, types, yesterday, yesterday, getDailyFolderName(now2), now2);
                    StringUtils2.log(new StringBuilder().append(tag).append(" auto export ")
                            .append(DateHelper.formatDate(context, yesterday)).append(" daily CSV "),
                            ok ? "success" : "fail", context);
                    if (ok) {
                        PrefWnd.setAutoExportLastSent(context, now2);
                        DocFile mainDir = PrefWnd.getExportDir(context);
                        // Pruning works on the daily child of the export document folder and needs
                        // both read and write access to it.
                        DocFile dir = mainDir == null ? null : mainDir.findChild("daily");
                        if (dir != null) {
                            int xportMaxDays = PrefWnd.getAutoExportMax(context);
                            boolean canDel = false;
                            if (dir.canRead()) {
                                canDel = dir.canWrite();
                            }
                            if (canDel) {
                                DocFile[] removals;
                                try {
                                    // Only the entries accepted by ScrollPredicate count towards
                                    // the limit.
                                    removals = dir.listFilesFiltered(new ScrollPredicate());
                                } catch (Throwable t) {
                                    CommonUtils.logError(context, tag + " error", t);
                                    // the export itself succeeded
                                    return DailyJob.DailyJobResult.SUCCESS;
                                }
                                int total = removals.length;
                                if (total > xportMaxDays) {
                                    // delete the oldest folders beyond the limit
                                    Arrays.sort(removals, new FolderNameComparator());
                                    // Example: 10 folders with a limit of 7 deletes the first 3 in
                                    // FolderNameComparator order. A delete that fails is simply
                                    // not counted.
                                    int removeFrom = total - xportMaxDays;
                                    int totalDeleted = 0;
                                    for (int xp = 0; xp < removeFrom; ++xp) {
                                        if (removals[xp].delete()) {
                                            ++totalDeleted;
                                        }
                                    }
                                    CommonUtils.postNotification(context, tag + " del " + totalDeleted + " folders from " + dir.getFilePath());
                                }
                            } else {
                                CommonUtils.postNotification(context, tag + " failed to cleanup " + dir.getFilePath() + " as it cannot be read or written");
                            }
                        }
                    }
                } else {
                    ok = false;
                }
                if (!ok) {
                    // Only the daily job schedules a fallback, so a failed fallback run does not
                    // schedule another one.
                    if ("AutoExportDailyJob".equalsIgnoreCase(tag)) {
                        CommonUtils.postNotification(context, tag + " fail or backing up/restoring/exporting, reschedule a new job");
                        AutoExportOneTimeJob.scheduleOneTimeJobSafely(context);
                    } else {
                        StringUtils2.log(tag, " fail or backing up/restoring/exporting, cancel the job", context);
                    }
                }
            }
        }

        if (!dailyCsvEnabled) {
            CommonUtils.postNotification(context, "check why export daily CSV option is disabled!");
        }
        return DailyJob.DailyJobResult.SUCCESS;
    }

    /**
     * Formats the day in the default time zone as yyyy-MM-dd and puts the daily folder and the
     * platform separator in front. With '/' as separator this gives a relative path such as daily/
     * followed by the date.
     */
    public static String getDailyFolderName(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getDefault());

        return String.format(Locale.US, "%s%c%s", "daily", File.separatorChar, sdf.format(time));
    }
}
