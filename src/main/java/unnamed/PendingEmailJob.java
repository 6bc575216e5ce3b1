/*
 * Schedules, runs and reports a one-off job that sends stored summary emails which were not sent
 * on time. scheduleJob checks the auto-email option and the pending keys. It then cancels the
 * tagged jobs and clears the summary prefs, keeps a still-valid request, or replaces it with a
 * networked one whose window opens after an hour and lasts 48 hours. onRunJob hands
 * sendPendingEmails to a one-thread executor and waits at most two minutes. sendPendingEmails
 * sends each stored summary in turn and stops at the first failure.
 */
package unnamed;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Periodical job to check and send missed auto emails.
 */
public final class PendingEmailJob extends Job {
	/**
	 * delay before the job may start.
	 */
	private static final long JOB_SCHEDULE_DALAY = 3600000L/*1hr*/;

	/**
	 * length of the job's execution window, counted from its start time.
	 */
	private static final long MIN_JOB_SCHEDULE_DELAY = 172800000L/*48hr*/;

	/**
	 * jobs extra
	 */
	private static final String EXTRAS_START_TIME = "st";
	private static final String EXTRAS_END_TIME = "et";

	/**
	 * create and schedule a job to check and send missed email.
	 */
	public static void scheduleJob(final Context context) {
		// looking for existing ones
		final JobRequest firstJob = JobUtils.getFirstJobByTag(context, "SendPendingEmailsJob");
		// run only if auto sending email option is checked and there is pending item
		final boolean pendingComingEnabled = PrefWnd.isAutoEmailEnabled(context);
		// Only null counts as no pending work; an empty key set still passes this test and leads
		// to scheduling.
		final boolean pendingHasItem = (null != AutoEmailHelper.getPendingKeys(context));

		if (!pendingComingEnabled) {
			if (null != firstJob) {
				CommonUtils.postNotification(context, "SendPendingEmailsJob cancel job as option is unchecked");
				JobUtils.postCancelByTag("SendPendingEmailsJob");
			}
			if (pendingHasItem) {
				// drop pending summaries and store the update time
				PrefStore.PrefEditor editor = AutoEmailHelper.getSummaryPrefs(context).edit();
				editor.clear();
				editor.putLong("lut", System.currentTimeMillis());
				editor.apply();
			}
			return;
		}
		// nothing to do
		if (!pendingHasItem) {
			return;
		}

		final long currentTime = System.currentTimeMillis();
		if (null != firstJob) {
			final PersistableBundleCompat extras = firstJob.getExtras();
			// A request without extras, or with either key missing and so read as 0, fails the
			// check below and is replaced.
			if (null != extras) {
				final long startTime = extras.getLong(EXTRAS_START_TIME, 0L);
				final long endTime = extras.getLong(EXTRAS_END_TIME, 0L);
				// sanity check: if it's valid, no need to change
				if ((startTime >= currentTime || endTime >= currentTime) && endTime > startTime) {
					// The request is kept when its window has not fully passed and is not
					// inverted. With st in the past but et an hour ahead it stays; with st and et
					// both in the past a new request is built.
					return;
				}
			}
		}

		final long startTime = currentTime + JOB_SCHEDULE_DALAY;
		// Example: with the current time T, start is T + 3,600,000 ms and end is start +
		// 172,800,000 ms, which is T + 176,400,000 ms.
		final long endTime = startTime + MIN_JOB_SCHEDULE_DELAY;
		final PersistableBundleCompat extras = new PersistableBundleCompat();
		extras.putLong(EXTRAS_START_TIME, startTime);
		extras.putLong(EXTRAS_END_TIME, endTime);
		final JobRequest.Builder builder = new JobRequest.Builder("SendPendingEmailsJob");
		// The window is given as offsets from now, so with the values above it opens after
		// 3,600,000 ms and closes after 176,400,000 ms.
		builder.setExecutionWindow(startTime - currentTime, endTime - currentTime);
		builder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
		// android-job 1.4 persists every job, so there is no flag to set.
		// Backoff starts at 5 min, that is 300,000 ms, growing exponentially.
		builder.setBackoffCriteria(5/*min*/ * 60*1000, JobRequest.BackoffPolicy.EXPONENTIAL);
		builder.setExtras(extras);
		builder.setUpdateCurrent(true);
		JobUtils.postScheduleJob(builder, "SendPendingEmailsJob");
		CommonUtils.postNotification(context, "SendPendingEmailsJob schedule job "
				+ DateHelper.formatDateAndTime(context, startTime) + " - " + DateHelper.formatDateAndTime(context, endTime));
	}

	/**
	 * number of scheduled jobs to send missed email.
	 */
	public static int countPendingJobs(final Context context) {
		return JobUtils.getJobsByTag(context, "SendPendingEmailsJob").size();
	}

	/**
	 * {@link #scheduleJob}
	 */
	public static void scheduleSafely(final Context context) {
		// Any Throwable from scheduling is logged here, so it does not reach the caller.
		try {
			scheduleJob(context);
		} catch (final Throwable e) {
			CommonUtils.logError(context, "SendPendingEmailsJob schedule err", e);
		}
	}

	/**
	 * Called when the job was canceled.
	 */
	@Override
	public void onCancel() {
		AppContext2 appContext = AppContext2.getAppContext();
		CommonUtils.postNotification(appContext, "SendPendingEmailsJob job canceled");
	}

	/**
	 * Sends the pending emails on a worker thread, waiting at most two minutes for the result.
	 */
	@Override
	public Job.Result onRunJob(final Job.Params job) {
		final AppContext2 c = AppContext2.getAppContext();
		final String tag = job.getTag();
		final boolean connected = AppThemeUtils.isNetworkConnected(c);
		CommonUtils.postNotification(c, StringUtils2.concatBuilder(tag, " run job #").append(job.getId())
				.append(", network connected:").append(connected).toString());
		// send in a worker thread with a time limit
		ExecutorService service = Executors.newSingleThreadExecutor();
		// Sending runs on a separate thread so the wait below can be bounded; exceptions inside it
		// are logged and reported as SUCCESS.
		Future<Job.Result> future = service.submit(new Callable<Job.Result>() {
				@Override
				public Job.Result call() {
					Job.Result ret;
					final AppContext2 c = AppContext2.getAppContext();
					try {
						ret = sendPendingEmails(PendingEmailJob.this, c, tag);
					} catch (final Exception e) {
						AppContext.logError(e, tag + " run job error", true);
						ret = Job.Result.SUCCESS;
					}
					return ret;
				}
			});
		// shutdown lets the submitted task finish but accepts no more, so the executor's thread
		// ends after this one task.
		service.shutdown();

		Job.Result result;
		try {
			// All three failure paths below also yield SUCCESS, so only sendPendingEmails can lead
			// to FAILURE or RESCHEDULE.
			result = future.get(2L, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			AppContext.logError(e, tag + " get job result error", true);
			result = Job.Result.SUCCESS;
		} catch (ExecutionException e) {
			AppContext.logError(e.getCause(), tag + " get job result error", true);
			result = Job.Result.SUCCESS;
		} catch (TimeoutException e) {
			// cancel(true) interrupts the worker; sendPendingEmails checks the interrupt flag
			// before each key and stops there.
			future.cancel(true);
			CommonUtils.logError(c, tag + " get job result out of time", e);
			result = Job.Result.SUCCESS;
		}
		try {
			// The worker gets two more seconds to end before shutdownNow interrupts it again;
			// exceptions from the wait are ignored.
			if (!service.awaitTermination(2L, TimeUnit.SECONDS)) {
				service.shutdownNow();
			}
		} catch (Exception e) {
		}
		CommonUtils.postNotification(c, tag + " run job done, " + result + ", #" + job.getId());
		return result;
	}

	/**
	 * Called when the job with the given id is rescheduled.
	 */
	@Override
	public void onReschedule(int jobId) {
		AppContext2 appContext = AppContext2.getAppContext();
		CommonUtils.postNotification(appContext, "SendPendingEmailsJob reschedule job #" + jobId);
	}

	/**
	 * send pending summary email.
	 */
	public static Job.Result sendPendingEmails(final PendingEmailJob job, final Context c, final String tag) {
		// This check comes first: when the counter disallows the job, FAILURE is returned without
		// touching the network or prefs.
		if (!JobCounter.isJobAllowed(c)) {
			return Job.Result.FAILURE;
		}

		Job.Result ret = Job.Result.SUCCESS;
		if (!AppThemeUtils.isNetworkConnected(c)) {
			StringUtils2.logWithContext(tag, " reschedule as no network connection", c);
			// RESCHEDULE lets the library retry with the backoff set in scheduleJob, starting at
			// five minutes.
			return Job.Result.RESCHEDULE;
		}
		// With a null client nothing is sent and the result stays SUCCESS, with zero emails
		// reported.
		final GmailSender emailCli = AutoEmailHelper.createEmailClient(c);
		int n = 0;
		StringBuilder e = new StringBuilder();
		if (null != emailCli) {
			final Set<String> pendingKeys = AutoEmailHelper.getPendingKeys(c);
			if (null != pendingKeys) {
				final StringBuilder keyBuf = new StringBuilder();
				final PrefStore summaryPrefs = AutoEmailHelper.getSummaryPrefs(c);
				for (final String key : pendingKeys) {
					if (Thread.interrupted()) {
						CommonUtils.postNotification(c, "stop to send pending emails as interrupted");
						if (e.length() > 0) {
							e.append('\n');
						}
						e.append("thread interrupted");
						break;
					}
					final long startTime = summaryPrefs.getLong(StringUtils2.buildKey(keyBuf, 0, key, "_t"), 0L);
					final int duration = summaryPrefs.getInt(StringUtils2.buildKey(keyBuf, 0, key, "_d"), 0);
					final boolean isActivity = summaryPrefs.getBoolean(StringUtils2.buildKey(keyBuf, 0, key, "_a"), false);
					final String emailTo = summaryPrefs.getString(StringUtils2.buildKey(keyBuf, 0, key, "_b"), null);
					// Entries with no start time, a duration of zero or less, or no recipient are
					// skipped without counting as an error.
					if (startTime != 0
							&& duration > 0/*sanity check*/ && null != emailTo) {
						if (!AppThemeUtils.isNetworkConnected(c)) {
							CommonUtils.postNotification(c, "stop to send pending emails as network is disconnected");
							if (e.length() > 0) {
								e.append('\n');
							}
							e.append("network is disconnected");
							break;
						}
						if (0 != n) {
							// pause between two emails
							try {
								Thread.sleep(1000);
							} catch (InterruptedException ie) {
							}
						}
						final String msg = AutoEmailHelper.sendEmail(c, emailCli, startTime, duration, isActivity, emailTo);
						// The logged range runs from the start of the start day to start plus
						// duration - 1 days, so a duration of 7 covers the start day and six more.
						StringUtils2.appendAndLog(StringUtils2.newBuilder("send ")
								.append(DateHelper.formatDateRangeAbbrev(c, DateHelper.startOfDay(startTime), DateHelper.addDays(startTime, duration - 1)))
								.append(" ")
								.append(isActivity ? "activity" : "usage")
								.append(" pending email "),
								null == msg ? "success" : "fail", c);
						if (null != msg) {
							// retry later
							if (e.length() > 0) {
								e.append('\n');
							}
							e.append(msg);
							// Stops at the first failed send, so later keys are not tried in this
							// run.
							break;
						}
						else {
							++n;
							AutoEmailHelper.updateSummaryStamp(c, startTime, duration, isActivity);
						}
					}
				}
			}
		}
		CommonUtils.postNotification(c, tag + " " + n + " pending emails sent");
		// Any recorded stop reason turns the result into FAILURE, even when some emails were
		// already sent.
		if (e.length() != 0) {
			CommonUtils.postNotification(c, tag + " error, " + e);
			ret = Job.Result.FAILURE;
		}
		return ret;
	}
}
