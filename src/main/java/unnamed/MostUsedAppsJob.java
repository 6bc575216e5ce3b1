package unnamed;

import android.content.Context;

import com.lorsaza.gphone.uninstaller.widget41.mua.WidgetMUAProvider;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

/**
 * Hourly periodic job that refreshes the most-used-apps cache while usage tracking and at least
 * one MUA output are enabled.
 */
public final class MostUsedAppsJob extends idd {
	public static void scheduleJob(Context context) {
		// If the first job with this tag already holds the one-hour value of 3,600,000 ms, it is
		// left alone and not rescheduled.
		hwu request = JobUtils.getFirstJobByTag(context, "UpdateMostUsedAppsJob");
		if (null != request) {
			if (request.齃.攢 == 1000 * 3600) {
				return;
			}
		}
		hwu.iqu builder = new hwu.iqu("UpdateMostUsedAppsJob");
		flo.齃(1000 * 3600L, hwu.龤(), Long.MAX_VALUE, "intervalMs");
		// Interval and flex are both 3,600,000 ms, that is 1000 * 3600.
		builder.攢 = 1000 * 3600L;
		fxc.齃();
		flo.齃(1000 * 3600L, hwu.ス, builder.攢, "flexMs");
		builder.轤 = 1000 * 3600L;
		builder.孋 = true;
		JobUtils.postCancelJob(builder, "UpdateMostUsedAppsJob");
		CommonUtils.postNotification(context, "UpdateMostUsedAppsJob scheduled(1h)");
	}

	/**
	 * Schedules or cancels depending on isJobEnabled, then always updates MostUsedAppsRefresher.
	 * Errors are logged, not thrown.
	 */
	public static void updateSchedule(Context context) {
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
	public void 鰹() {
		idd.dgu params = 齃;
		CommonUtils.postNotification(AppContext2.getInstance(), params.軉()
				+ " job canceled, #" + params.齃());
	}

	@Override
	public idd.iqu 齃(idd.dgu params) {
		idd.iqu jobResult;
		AppContext2 context = AppContext2.getInstance();
		String tag = params.軉();
		try {
			// Settings are checked again at run time. If they were disabled since scheduling, the
			// job cancels itself and reports FAILURE.
			if (!isJobEnabled(context, tag, true)) {
				if ("UpdateMostUsedAppsJob".equals(tag)) {
					JobUtils.postCancelByTag(tag);
				}
				jobResult = idd.iqu.FAILURE;
			} else {
				MuaCache.getInstance().refreshIfNeeded(context, false);
				jobResult = idd.iqu.SUCCESS;
			}
			CommonUtils.postNotification(context, tag + " run job done, " + jobResult
					+ ", #" + params.齃());
		} catch (Exception e) {
			// Errors are logged and the result is still SUCCESS.
			AppContext.logError(e, tag + " run job error", true);
			jobResult = idd.iqu.SUCCESS;
		}
		return jobResult;
	}

	/**
	 * True only when app usage is on and at least one of notification, widgets (non-null ids) or
	 * bubble is on. The tag is used only for logging, so it may be null when log is false.
	 */
	public static boolean isJobEnabled(Context context, String tag, boolean log) {
		if (!PrefWnd.isAppUsageEnabled(context)) {
			if (log) StringUtils2.logAbort(tag, " run abort, App/Device usage option is disabled", context);
			return false;
		}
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
	public void 齃(int newJobId) {
		idd.dgu params = 齃;
		CommonUtils.postNotification(AppContext2.getInstance(), params.軉()
				+ " reschedule job #" + newJobId);
	}
}
