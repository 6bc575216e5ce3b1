/*
 * Schedules and runs automatic backups through the android-job library, using a daily job and a
 * one-time retry job that both call performBackup. Each scheduling path first asks shouldRunJob,
 * which cancels pending jobs of that tag when auto backup is turned off. performBackup checks
 * storage access, skips runs within six hours of the last recorded backup, exports into a "daily"
 * folder and trims that folder to the configured maximum. When the export service is busy, the
 * daily job queues a one-time job to retry. State shared between runs (enabled flag, last-sent
 * time, keep count, folder) lives in PrefWnd preferences.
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
import java.util.Arrays;

public final class AutoBackupJobs extends DailyJob {
    /**
     * Wraps schedule so that any Throwable, including errors from the job manager, is logged under
     * the daily tag instead of reaching the caller.
     */
    public static void scheduleSafely(Context ctx) {
        try {
            schedule(ctx);
        } catch (Throwable t) {
            CommonUtils.logError(ctx, "AutoBackupDailyJob schedule err", t);
        }
    }

    public static void schedule(Context ctx) {
        JobRequest current = JobUtils.getFirstJobByTag(ctx, "AutoBackupDailyJob");
        // shouldRunJob may also cancel the existing job as a side effect when the option is off.
        if (shouldRunJob(ctx, "AutoBackupDailyJob", current))  {
            //window from 3.5h to 6.5h
            if (current == null) {
                JobRequest.Builder builder = new JobRequest.Builder("AutoBackupDailyJob");
                // android-job 1.4 persists every job, so there is no flag to set.
                builder.setUpdateCurrent(true);
                // Both bounds are in milliseconds: 3.5h is 12,600,000 and 6.5h is 23,400,000,
                // which the notification shows as 3:30:00 and 6:30:00.
                long st = (long)(3.5f * 3600 * 1000);
                long et = (long)(6.5f * 3600 * 1000);
                JobUtils.postTimedJob(builder, "AutoBackupDailyJob", st, et);
                CommonUtils.postNotification(ctx, "AutoBackupDailyJob schedule job "
                    + DateUtils.formatElapsedTime(st / 1000)
                    + " - "
                    + DateUtils.formatElapsedTime(et / 1000));
            }
        }
    }

    /**
     * Returns whether a job with the given tag may be scheduled, and cancels the pending job of
     * that tag when auto backup is disabled.
     */
    public static boolean shouldRunJob(Context ctx, String tag, JobRequest current) {
        ProcessGuard manager = ProcessGuard.getInstance();
        // In the main process nothing is scheduled until ProcessGuard reports ready; other
        // processes skip this wait.
        if (manager.isMainProcess(ctx) && !manager.isReady) return false;
        if (!PrefWnd.isAutoBackupEnabled(ctx)) {
            if (current != null) {
                CommonUtils.postNotification(ctx, tag + " cancel job as option is unchecked");
                JobUtils.postCancelByTag(tag);
            } //if
            return false;
        } //if
        return true;
    }

    /**
     * Runs one backup pass for either job and returns CANCEL only when the signature check fails
     * or storage access is missing; every other path, including a skipped or failed export,
     * returns SUCCESS.
     */
    public static DailyJob.DailyJobResult performBackup(Context ctx, String tag) {
        // When the check is enabled, a mismatch between the hashCode of the signature's SHA-1 hex
        // string and the expected constant ends the run before any file work.
        if (DumpWriter.isCheckEnabled()) {
            String hexSignature = CommonUtils.sha1Hex(DumpWriter.getSignatureBytes(ctx));
            if (559284713 != hexSignature.hashCode()) return DailyJob.DailyJobResult.CANCEL;
        } //if
        boolean hasPerm = false;
        if (!PrefWnd.isAutoBackupEnabled(ctx)) {
            StringUtils2.logJob(tag, " run abort, Auto backup is disabled", ctx);
        } else {
            if (PrefWnd.isAndroidQOrLater()) {
                DocFile fs = PrefWnd.getBackupRestoreFolder(ctx);
                // On Android Q and later the chosen folder must exist and be writable, and must be
                // either a tree root or readable.
                if (null != fs && (fs.isTreeRoot() || fs.canRead()) && fs.canWrite()) {
                    hasPerm = true;
                } //if
            } else {
                if (RuntimePermissionsWnd.hasStoragePermissions(ctx)) {
                    hasPerm = true;
                } //if
            }

            if (!hasPerm) {
                StringUtils2.logJob(tag, " permissions not granted", ctx);
            }
        } //if

        // hasPerm also stays false when auto backup is disabled, so that case ends here too.
        if (!hasPerm) return DailyJob.DailyJobResult.CANCEL;

        // The "auto_backup_daily" preference defaults to true when it has never been set.
        boolean dailyEnabled = PrefWnd.PrefWndFragment.getPrefs().getBoolean("auto_backup_daily", true);
        if (dailyEnabled) {
            //sent in less than 6 hours
            long lastTime = PrefWnd.getAutoBackupLastSent(ctx);
            long curTime = System.currentTimeMillis();
            // A last-sent time of 0 means never sent. Example: last sent at 01:00 and now 05:00 is
            // inside the 21,600,000 ms window, so nothing runs; a clock set back before lastTime
            // falls outside the window and lets the backup run.
            if (lastTime != 0 &&
                curTime >= lastTime
                && curTime < lastTime + 6 * 3600 * 1000) {
            } else {
                boolean backuped = true;
                // backuped ends up false either when the export service is busy or when the export
                // itself fails; both lead to the retry branch below.
                if (ImportExportSrvc.isBusy(ctx)) { //busy now, try again later
                    backuped = false;
                } else {
                    backuped = BackupExporter.performBackup(ctx, "daily");
                    StringUtils2.appendAndLog(StringUtils2.newBuilder(tag),
                        (backuped ? " success" : " fail"), ctx);
                } //if

                if (backuped) {
                    // The timestamp is stored only after a successful export, so a failed run is
                    // not held back by the six-hour window.
                    PrefWnd.setAutoBackupLastSent(ctx, System.currentTimeMillis());

                    DocFile fs = PrefWnd.getBackupRestoreFolder(ctx);
                    DocFile dir = null;
                    if (null != fs) {
                        dir = fs.findChild("daily");
                    } //if

                    if (null != dir) {
                        int max_keep = PrefWnd.getAutoBackupMax(ctx);
                        if (dir.canRead() && dir.canWrite()) {
                            DocFile[] children = dir.listFiles();
                            // Example: with max_keep 5 and 8 files, the first 3 entries in
                            // FileAgeComparator order are deleted, and the notification counts
                            // only the deletes that returned true.
                            if (children.length > max_keep) {
                                Arrays.sort(children, new FileAgeComparator());
                                int num_delete = children.length - max_keep;
                                int num_deleted = 0;
                                for (int i = 0; i < num_delete; ++i) {
                                    DocFile child = children[i];
                                    if (child.delete()) ++num_deleted;
                                }
                                CommonUtils.postNotification(ctx, tag + " del " + num_deleted
                                    + " files from " + dir.getFilePath());
                            } //if
                        } else {
                            CommonUtils.postNotification(ctx, tag + " failed to cleanup "
                                + dir.getFilePath() + " as it cannot be read or written");
                        }
                    }
                } else {
                    // Only the daily tag queues a retry; the one-time job runs with its own tag
                    // and ends here, so retries do not chain.
                    if ("AutoBackupDailyJob".equalsIgnoreCase(tag)) { //run one time job
                        CommonUtils.postNotification(ctx, tag
                            + " app is backup/restore/exporting, reschedule a new job");
                        //backup it up one time later
                        AutoBackupOneTimeJob.scheduleOneTimeSafely(ctx);
                    } else {
                        StringUtils2.logJob(tag, " app is backup/restore/exporting, cancel the job", ctx);
                    } //if
                } //if
            } // if
        } //if

        if (!dailyEnabled) { //daily backup is disabled
            CommonUtils.postNotification(ctx, "check why daily is disabled!");
        } //if
        return DailyJob.DailyJobResult.SUCCESS;
    }

    public static int countJobs(Context ctx) {
        return JobUtils.getJobsByTag(ctx, "AutoBackupDailyJob").size();
    }

    @Override
    public void onCancel() {
        CommonUtils.postNotification(AppContext2.getInstance(), "AutoBackupDailyJob job canceled, #"
            + getParams().getId());
    }

    @Override
    public void onReschedule(int job_id) {
        CommonUtils.postNotification(AppContext2.getInstance(), "AutoBackupDailyJob reschedule job #" + job_id);
    }

    @Override
    public DailyJob.DailyJobResult onRunDailyJob(Job.Params params) {
        Context ctx = AppContext2.getInstance();
        String tag = params.getTag();
        CommonUtils.postNotification(ctx, tag + " run job #" + params.getId());
        DailyJob.DailyJobResult status = DailyJob.DailyJobResult.SUCCESS;
        try {
            status = performBackup(ctx, tag);
        } catch (Exception ex) {
            AppContext.logError(ex, tag + " run job error", true);
        }
        CommonUtils.postNotification(ctx, tag + " run job done, " + status + ", #"
            + params.getId());
        return status;
    }

    /**
     * Returns the "daily" child of the backup folder, or null when no folder is set or findChild
     * finds nothing.
     */
    public static DocFile dailyDirectory(Context ctx) {
        DocFile root = PrefWnd.getBackupRestoreFolder(ctx);
        if (null == root) {
            return null;
        } //if

        final String dir_name = "daily";
        return root.findChild(dir_name);
    }

    public static String dailyBackupPath(Context ctx) {
        // With Android Q or later, or storage permission, this returns the backup root's path
        // rather than its "daily" child; otherwise it joins the stored path string with "daily".
        if (PrefWnd.isAndroidQOrLater() || RuntimePermissionsWnd.hasStoragePermissions(ctx)) {
            DocFile root = PrefWnd.getBackupRestoreFolder(ctx);
            return null == root ? null : root.getFilePath();
        } else {
            String root = PrefWnd.getBackupRestorePath(ctx);
            File dir = new File(root,"daily");
            return dir.getAbsolutePath();
        } //if
    }

    /**
     * One-time job that retries a backup the daily run could not make because the export service
     * was busy.
     */
    public static final class AutoBackupOneTimeJob extends Job {
        public static void scheduleOneTimeSafely(Context ctx) {
            try {
                scheduleOneTime(ctx);
            } catch (Throwable t) {
                CommonUtils.logError(ctx, "AutoBackupOneTimeJob schedule err", t);
            } //try
        }

        public static int countOneTimeJobs(Context ctx) {
            return JobUtils.getJobsByTag(ctx, "AutoBackupOneTimeJob").size();
        }

        /**
         * Posts at most one pending retry: a stored job whose window is still valid is kept, and
         * otherwise a new request replaces it.
         */
        public static void scheduleOneTime(Context ctx) {
            JobRequest current = JobUtils.getFirstJobByTag(ctx, "AutoBackupOneTimeJob");
            if (shouldRunJob(ctx, "AutoBackupOneTimeJob", current)) {
                long curTime = System.currentTimeMillis();
                if (null != current) {
                    PersistableBundleCompat extras = current.getExtras();
                    if (null != extras) {
                        long st = extras.getLong("st", 0);
                        long et = extras.getLong("et", 0);
                        //skip for run time is in the future
                        if ((st >= curTime || et >= curTime) && et > st) {
                            return; //do nothing
                        } //if
                    } //if
                } //if

                // The retry window opens 1,800,000 ms from now and closes 7,200,000 ms after that,
                // so the execution window passed below is 1,800,000 to 9,000,000 ms from now.
                long st = curTime + 30 * 60 * 1000; //30 mins later
                long et = st + 120 * 60 * 1000; //run within 2 hours

                PersistableBundleCompat extras = new PersistableBundleCompat();
                extras.putLong("st", st);
                extras.putLong("et", et);

                JobRequest.Builder builder = new JobRequest.Builder("AutoBackupOneTimeJob");
                // android-job 1.4 persists every job, so there is no flag to set.
                builder.setUpdateCurrent(true);
                builder.setExecutionWindow(st - curTime, et - curTime);
                //exponential backoff, starting at ten mins
                builder.setBackoffCriteria(10 * 60 * 1000, JobRequest.BackoffPolicy.EXPONENTIAL);

                builder.setExtras(extras);
                builder.setUpdateCurrent(true);
                JobUtils.postScheduleJob(builder, "AutoBackupOneTimeJob");

                CommonUtils.postNotification(ctx, "AutoBackupOneTimeJob schedule job "
                    + DateHelper.formatDateAndTime(ctx, st)
                    + " - "
                    + DateHelper.formatDateAndTime(ctx, et));
            } //if
        }

        @Override
        public Job.Result onRunJob(Job.Params params) {
            Context ctx = AppContext2.getInstance();
            String tag = params.getTag();
            CommonUtils.postNotification(ctx, tag + " run job #" + params.getId());
            DailyJob.DailyJobResult status = DailyJob.DailyJobResult.SUCCESS;
            try {
                status = performBackup(ctx, tag);
            } catch (Exception ex) {
                CommonUtils.logError(ctx, tag + " run job error", ex);
            }
            Job.Result result = Job.Result.FAILURE;
            if (status == DailyJob.DailyJobResult.SUCCESS) result = Job.Result.SUCCESS;
            CommonUtils.postNotification(ctx, tag + " run job done, " + result + ", #"
                + params.getId());
            return result;
        }

        @Override
        public void onCancel() {
            CommonUtils.postNotification(AppContext2.getInstance(), "AutoBackupOneTimeJob job canceled");
        }

        @Override
        public void onReschedule(int job_id) {
            CommonUtils.postNotification(AppContext2.getInstance(), "AutoBackupOneTimeJob reschedule job #" + job_id);
        }
    }
}
