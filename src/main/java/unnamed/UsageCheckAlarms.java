/*
 * Keeps one process-wide scheduler for high-usage checks on a single package. startChecker records
 * the package and, for each enabled limit (app, category, total), computes a delay and arms a
 * checker that fires an intent at BgRecv. With the app's exactAlarms flag the checker is an
 * AlarmManager alarm; otherwise the alarm and its callback go to DumpWriter.postAlarm on
 * MainThreadPoster. runAppCheck and runCategoryCheck either send the reminder or re-arm, and
 * scheduleAll cancels all three checkers and clears the package. The synchronized methods share
 * pendingAction and cachedAlarmIndex.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lorsaza.gphone.uninstaller.bg.BgRecv;
import com.lorsaza.gphone.uninstaller.srvc.MainRecv;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

/**
 * Schedules and cancels the checker alarms that watch the app, category and
 * total usage limits.
 */
public final class UsageCheckAlarms {
    /**
     * Lazily created with double-checked locking; volatile makes the fully built instance visible
     * to other threads.
     */
    public static volatile UsageCheckAlarms instance;

    public static UsageCheckAlarms getInstance() {
        if (instance == null) {
            synchronized (UsageCheckAlarms.class) {
                if (instance == null) {
                    instance = new UsageCheckAlarms();
                }
            }
        }
        return instance;
    }

    // Package whose usage is being checked (null when none).
    public String pendingAction = null;

    // Cached category of the pending package, Integer.MIN_VALUE when not resolved yet.
    public int cachedAlarmIndex = Integer.MIN_VALUE;

    /**
     * Cancels the app, category and total usage checker alarms and forgets the
     * pending package.
     */
    public synchronized void scheduleAll(Context context) {
        // Clearing the package makes later app and category delay lookups return -1 until
        // startChecker sets a new one.
        pendingAction = null;
        cachedAlarmIndex = Integer.MIN_VALUE;
        CheckerAlarm pendingAlarm = createAlarm(context, "com.lorsaza.gphone.uninstaller.ActionCheckHighAppUsage");
        cancelAlarm(context, pendingAlarm, "high app usage");
        pendingAlarm = createAlarm(context, "com.lorsaza.gphone.uninstaller.ActionCheckHighCategoryUsage");
        cancelAlarm(context, pendingAlarm, "high category usage");
        pendingAlarm = createAlarm(context, "com.lorsaza.gphone.uninstaller.ActionCheckHighTotalUsage");
        cancelAlarm(context, pendingAlarm, "high total usage");
    }

    /**
     * Schedules alarms to check whether the given app exceeds its usage limits.
     */
    public synchronized void startChecker(Context context, String pkgName) {
        // A null or empty name leaves the current package and alarms untouched.
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        pendingAction = pkgName;
        // Reset so the category is resolved again for the new package.
        cachedAlarmIndex = Integer.MIN_VALUE;

        // A delay of -1 means the check is off or has no stored time. Each kind is scheduled on
        // its own.
        long delay = getAppUsageDelay(context);
        if (delay >= 0) {
            scheduleAppUsage(context, delay);
        }

        delay = getCategoryUsageDelay(context);
        if (delay >= 0) {
            scheduleCategoryUsage(context, delay);
        }

        delay = getTotalUsageDelay(context);
        if (delay >= 0) {
            scheduleTotalUsage(context, delay);
        }
    }

    /**
     * Not synchronized, as it reads no per-package state.
     */
    public final boolean scheduleTotalUsage(Context context, long delay) {
        if (delay < 0) {
            return false;
        }
        // Zero means the stored remind time has passed, so the wait becomes the total limit minus
        // today's usage. Example: 7,200,000 - 6,000,000 = 1,200,000 ms, plus the grace.
        if (delay <= 0) {
            long fetchedTotalDelay = UsageDao.getTodayUsageTime(context);
            delay = PrefWnd.getHighTotalUsageTime(context) - fetchedTotalDelay;
        }

        long defaultWait = getCheckGraceMs(context);
        long alarmDelay = delay + defaultWait;
        // Clamps to at least the grace. A negative remaining time, as when usage is already past
        // the limit, gives just 1,500 ms, or 200 ms while PinLock reports a lock.
        if (alarmDelay <= defaultWait) {
            alarmDelay = defaultWait;
        }
        CheckerAlarm totalPendingAlarm = createAlarm(context, "com.lorsaza.gphone.uninstaller.ActionCheckHighTotalUsage");
        return scheduleAlarm(context, totalPendingAlarm, alarmDelay, "high total usage");
    }

    /**
     * Sends the reminder when the pending app reached its limit, otherwise re-arms the checker.
     */
    public synchronized void runAppCheck(Context context) {
        // The delay is read first, so a disabled check or a cleared package ends the run without
        // re-arming.
        long delay = getAppUsageDelay(context);
        if (delay < 0) {
            return;
        }

        if (pendingAction == null) {
            return;
        }

        UsageMonitor mon = UsageMonitor.getInstance(context);
        long limitTime = mon.getAppLimit(context, pendingAction);
        long usedTime = AppUsageTracker.getInstance().getAppUsageTime(context, pendingAction);
        // Zero usage never triggers, even against a zero limit. After a reminder the checker is
        // not re-armed, and the app's time is stamped with now through UsageMonitor.
        if (usedTime > 0 && usedTime >= limitTime) {
            MainRecv.sendHighUsageReminder(context, pendingAction, limitTime, usedTime);
            mon.updateAppTime(context, pendingAction, System.currentTimeMillis());
        } else {
            scheduleAppUsage(context, delay);
        }
    }

    public final synchronized boolean scheduleAppUsage(Context context, long delay) {
        if (delay < 0) {
            return false;
        }
        if (pendingAction == null) {
            return false;
        }
        // A zero delay is recomputed as the app's limit minus its used time, so the alarm lands at
        // about the moment the limit is reached, plus the grace.
        if (delay <= 0) {
            long fetchedUsageDelay = AppUsageTracker.getInstance().getAppUsageTime(context, pendingAction);
            delay = UsageMonitor.getInstance(context).getAppLimit(context, pendingAction) - fetchedUsageDelay;
        }
        long defaultWait = getCheckGraceMs(context);
        long alarmDelay = delay + defaultWait;
        if (alarmDelay <= defaultWait) {
            alarmDelay = defaultWait;
        }
        CheckerAlarm appPendingAlarm = createAlarm(context, "com.lorsaza.gphone.uninstaller.ActionCheckHighAppUsage");
        return scheduleAlarm(context, appPendingAlarm, alarmDelay, "high app usage");
    }

    /**
     * Sends the reminder when the pending app's category reached its limit, otherwise re-arms the checker.
     */
    public synchronized void runCategoryCheck(Context context) {
        long delay = getCategoryUsageDelay(context);
        if (delay < 0) {
            return;
        }

        int alarmIndex = getAlarmIndex();
        // MIN_VALUE means no category is resolved for the package, so there is nothing to check.
        if (alarmIndex == Integer.MIN_VALUE) {
            return;
        }

        UsageMonitor mon = UsageMonitor.getInstance(context);
        long limitTime = mon.getUidLimit(context, alarmIndex);
        long usedTime = AppUsageTracker.getInstance().getUsageTimeSince(context, alarmIndex);
        // Same rule as the app check, using the category limit and the usage AppUsageTracker
        // reports for that category.
        if (usedTime > 0 && usedTime >= limitTime) {
            MainRecv.sendHighUsageReminderForCategory(context, pendingAction,
                    alarmIndex, limitTime, usedTime);
            mon.updateUidTime(context, alarmIndex, System.currentTimeMillis());
        } else {
            scheduleCategoryUsage(context, delay);
        }
    }

    public final synchronized boolean scheduleCategoryUsage(Context context, long delay) {
        // Resolving the category here may call UsageDao the first time after a package change.
        int alarmIndex = getAlarmIndex();
        if (delay < 0) {
            return false;
        }
        if (alarmIndex == Integer.MIN_VALUE) {
            return false;
        }
        if (delay <= 0) {
            long fetchedUsageDelay = AppUsageTracker.getInstance().getUsageTimeSince(context, alarmIndex);
            delay = UsageMonitor.getInstance(context).getUidLimit(context, alarmIndex) - fetchedUsageDelay;
        }
        long defaultWait = getCheckGraceMs(context);
        long alarmDelay = delay + defaultWait;
        if (alarmDelay <= defaultWait) {
            alarmDelay = defaultWait;
        }
        CheckerAlarm categoryPendingAlarm = createAlarm(context, "com.lorsaza.gphone.uninstaller.ActionCheckHighCategoryUsage");
        return scheduleAlarm(context, categoryPendingAlarm, alarmDelay, "high category usage");
    }

    public final CheckerAlarm createAlarm(Context context, String action) {
        Intent intent = new Intent(context, BgRecv.class);
        intent.setAction(action);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent for the same
        // action, so a freshly built CheckerAlarm can cancel one armed earlier. Different actions
        // stay separate because the action takes part in intent matching.
        PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new CheckerAlarm(pintent, action);
    }

    public final boolean scheduleAlarm(Context context, CheckerAlarm alarm, long delay, String tag) {
        // Cancelling first keeps at most one pending checker per action, in either mode.
        cancelAlarm(context, alarm, tag);

        if (AppContext2.getInstance().exactAlarms) {
            try {
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (mgr != null) {
                    // ELAPSED_REALTIME counts from boot, including sleep, and does not wake the
                    // device. A null AlarmManager still returns true.
                    mgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay,
                            alarm.pendingIntent);
                }
                return true;
            } catch (Exception se) {
                CommonUtils.postNotification(context, "failed to start " + tag + " checker alarm");
                return false;
            }
        }
        // The callback comes from a fixed field, so cancelAlarm removes the same object that was
        // posted.
        return DumpWriter.postAlarm(MainThreadPoster.instance, alarm.getCallback(this), alarm, delay);
    }

    public final void cancelAlarm(Context context, CheckerAlarm alarm, String tag) {
        if (!AppContext2.getInstance().exactAlarms) {
            // The AlarmManager alarm below is cancelled in both modes, so an alarm set under the
            // other mode is cleared too.
            MainThreadPoster.instance.removeCallbacks(alarm.getCallback(this));
        }

        try {
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (mgr != null) {
                mgr.cancel(alarm.pendingIntent);
            }
        } catch (Exception se) {
            CommonUtils.postNotification(context, "failed to stop " + tag + " checker alarm");
        }
    }

    /**
     * Returns -1 when the check is disabled or no remind time is stored. Otherwise it returns the
     * ms until the stored time, clamped to 0 once that time has passed.
     */
    public final long getTotalUsageDelay(Context context) {
        if (!PrefWnd.isHighTotalUsageEnabled(context)) {
            return -1;
        }

        long ret = PrefWnd.getLastHighTotalUsageRemindTime(context);
        if (ret == -1) {
            return -1;
        }
        ret = ret - System.currentTimeMillis();
        return ret > 0 ? ret : 0;
    }

    /**
     * Same shape as the total delay, but keyed by the pending package's last time in UsageMonitor.
     */
    public final synchronized long getAppUsageDelay(Context context) {
        if (pendingAction == null) {
            return -1;
        }

        if (!PrefWnd.isHighAppUsageEnabled(context)) {
            return -1;
        }
        UsageMonitor mon = UsageMonitor.getInstance(context);
        long ret = mon.getLastTime(pendingAction);
        if (ret == -1) {
            return -1;
        }
        ret = ret - System.currentTimeMillis();
        return ret > 0 ? ret : 0;
    }

    /**
     * Same shape again, keyed by the resolved category's last time.
     */
    public final synchronized long getCategoryUsageDelay(Context context) {
        if (pendingAction == null) {
            return -1;
        }

        if (!PrefWnd.isHighCatUsageEnabled(context)) {
            return -1;
        }
        int alarmIndex = getAlarmIndex();
        if (alarmIndex == Integer.MIN_VALUE) {
            return -1;
        }
        UsageMonitor mon = UsageMonitor.getInstance(context);
        long ret = mon.getUidLastTime(alarmIndex);
        if (ret == -1) {
            return -1;
        }
        ret = ret - System.currentTimeMillis();
        return ret > 0 ? ret : 0;
    }

    /**
     * Returns the category of the pending package, resolving and caching it on first use.
     */
    public final int getAlarmIndex() {
        // Resolves only while the value is uncached and a package is set. If UsageDao itself
        // returns MIN_VALUE, the lookup repeats on the next call.
        if (cachedAlarmIndex == Integer.MIN_VALUE && !TextUtils.isEmpty(pendingAction)) {
            AppContext2 app = AppContext2.getInstance();
            cachedAlarmIndex = UsageDao.getResolvedCategory(app, pendingAction);
        }
        return cachedAlarmIndex;
    }

    public static class CheckerAlarm {
        public final PendingIntent pendingIntent;
        public final String action;

        public CheckerAlarm(PendingIntent pendingIntent, String action) {
            this.pendingIntent = pendingIntent;
            this.action = action;
        }

        public Consumer<CheckerAlarm> getCallback(UsageCheckAlarms self) {
            // Maps each known action to its own callback field and any other action to
            // sendCallback. Each of these callbacks ends in sending the PendingIntent.
            switch (action) {
                case "com.lorsaza.gphone.uninstaller.ActionCheckHighAppUsage":
                    return self.appUsageCallback;
                case "com.lorsaza.gphone.uninstaller.ActionCheckHighCategoryUsage":
                    return self.categoryUsageCallback;
                case "com.lorsaza.gphone.uninstaller.ActionCheckHighTotalUsage":
                    return self.totalUsageCallback;
                case "com.lorsaza.gphone.uninstaller.ActionCheckHighPhoneCheck":
                    return self.phoneCheckCallback;
                default:
                    return self.sendCallback;
            }
        }
    }

    /**
     * Ignores a null alarm and swallows send failures, such as a cancelled PendingIntent.
     */
    public final Consumer<CheckerAlarm> sendCallback = action -> {
        if (action == null) {
            return;
        }
        try {
            action.pendingIntent.send();
        } catch (Exception se) {
            // ignore
        }
    };
    public final Consumer<CheckerAlarm> appUsageCallback = action -> sendCallback.accept(action);
    public final Consumer<CheckerAlarm> categoryUsageCallback = action -> sendCallback.accept(action);
    public final Consumer<CheckerAlarm> totalUsageCallback = action -> sendCallback.accept(action);
    public final Consumer<CheckerAlarm> phoneCheckCallback = action -> sendCallback.accept(action);

    /**
     * Returns 0 when the phone check reminder is due, -1 when it is disabled,
     * invalid or not due yet.
     */
    public final long getPhoneCheckRemindDelay(Context context) {
        if (!PrefWnd.isHighPhoneCheckEnabled(context)) {
            return -1;
        }

        // The default 0 lies in the past, so an unset time counts as due. A future time returns -1
        // rather than the remaining wait.
        long remindTime = PrefWnd.PrefWndFragment.getPrefs().getLong("last_phone_check_remind_time", 0L);
        if (remindTime == -1) {
            return -1;
        }

        long timeDiff = remindTime - System.currentTimeMillis();
        return timeDiff > 0 ? -1 : 0;
    }

    /**
     * Extra delay added to every checker alarm.
     */
    public final long getCheckGraceMs(Context context) {
        // 200 ms when PinLock reports a lock, else 1,500 ms.
        return PinLock.isLocked(context) ? 200 : 1500;
    }
}
