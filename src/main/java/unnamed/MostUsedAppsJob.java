/*
 * Hourly job under the tag UpdateMostUsedAppsJob that refreshes the most-used-apps cache.
 * updateSchedule asks isJobEnabled whether to schedule or cancel the job, then updates
 * MostUsedAppsRefresher. isJobEnabled requires the app usage option plus at least one of the
 * notification, a widget or the bubble. Each run checks again, cancels its own tag when disabled,
 * and otherwise asks MuaCache to refresh if needed.
 */
package unnamed;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import com.lorsaza.gphone.uninstaller.widget41.mua.WidgetMUAProvider;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

public final class MostUsedAppsJob extends Job {
	public static void scheduleJob(Context context) {
		JobRequest request = JobUtils.getFirstJobByTag(context, "UpdateMostUsedAppsJob");
		if (null != request) {
			// A request whose interval is already one hour (3,600,000 ms) is kept as is; any other
			// interval gets a new request built with setUpdateCurrent(true).
			if (request.getIntervalMs() == 1000 * 3600) {
				return;
			}
		}
		JobRequest.Builder builder = new JobRequest.Builder("UpdateMostUsedAppsJob");
		// Interval and flex are both one hour.
		builder.setPeriodic(1000 * 3600L, 1000 * 3600L);
		builder.setUpdateCurrent(true);
		JobUtils.postScheduleJob(builder, "UpdateMostUsedAppsJob");
		CommonUtils.postNotification(context, "UpdateMostUsedAppsJob scheduled(1h)");
	}

	public static void updateSchedule(Context context) {
		// Schedule and cancel errors are only logged, so MostUsedAppsRefresher.update below still
		// runs after either one fails.
		if (isJobEnabled(context, null, false)) {
			try {
				scheduleJob(context);
			} catch (Throwable e) {
				CommonUtils.logError(context, "UpdateMostUsedAppsJob schedule err", e);
			}
		} else {
			try {
				JobUtils.postCancelByTag("UpdateMostUsedAppsJob");
				CommonUtils.postNotification(context, "UpdateMostUsedAppsJob cancelled");
			} catch (Throwable e) {
				CommonUtils.logError(context, "UpdateMostUsedAppsJob cancel err", e);
			}
		}

		MostUsedAppsRefresher.update(context);
	}

	public static void cancelJob(Context context) {
		try {
			JobUtils.postCancelByTag("UpdateMostUsedAppsJob");
			CommonUtils.postNotification(context, "UpdateMostUsedAppsJob cancelled");
		} catch (Throwable e) {
			CommonUtils.logError(context, "UpdateMostUsedAppsJob cancel err", e);
		}
		MostUsedAppsRefresher.cancel(context);
	}

	@Override
	public void onCancel() {
		Job.Params params = getParams();
		CommonUtils.postNotification(AppContext2.getInstance(), params.getTag()
				+ " job canceled, #" + params.getId());
	}

	@Override
	public Job.Result onRunJob(Job.Params params) {
		Job.Result jobResult;
		AppContext2 context = AppContext2.getInstance();
		String tag = params.getTag();
		try {
			if (!isJobEnabled(context, tag, true)) {
				// Only this job's own tag is cancelled; a run under any other tag just returns
				// FAILURE.
				if ("UpdateMostUsedAppsJob".equals(tag)) {
					JobUtils.postCancelByTag(tag);
				}
				jobResult = Job.Result.FAILURE;
			} else {
				MuaCache.getInstance().refreshIfNeeded(context, false);
				jobResult = Job.Result.SUCCESS;
			}
			CommonUtils.postNotification(context, tag + " run job done, " + jobResult
					+ ", #" + params.getId());
		} catch (Exception e) {
			AppContext.logError(e, tag + " run job error", true);
			jobResult = Job.Result.SUCCESS;
		}
		return jobResult;
	}

	/**
	 * tag and log feed only the abort message; with log false nothing is written.
	 */
	public static boolean isJobEnabled(Context context, String tag, boolean log) {
		if (!PrefWnd.isAppUsageEnabled(context)) {
			if (log) StringUtils2.logAbort(tag, " run abort, App/Device usage option is disabled", context);
			return false;
		}
		// A null widget id array counts as no widgets.
		if (!PrefWnd.isMuaNotificationEnabled(context)
				&& WidgetMUAProvider.getWidgetIds(context) == null
				&& !PrefWnd.isMuaBubbleEnabled(context)) {
			if (log) {
				StringUtils2.logAbort(tag, " run abort, MUA notification, widgets and bubble are disabled",
						context);
			}
			return false;
		}
		return true;
	}

	@Override
	public void onReschedule(int newJobId) {
		Job.Params params = getParams();
		CommonUtils.postNotification(AppContext2.getInstance(), params.getTag()
				+ " reschedule job #" + newJobId);
	}
}
