/*
 * Broadcast receiver for the app's own actions: usage reminders, the daily install and usage
 * digests, boot and init, widget refreshes, background-service state changes and a few UI proxies.
 * onReceive picks a branch from the action string. The static send and create helpers build the
 * matching intents, most of them limited to this package, and send them through
 * PermissionUtils.sendBroadcastSafely, so sender and handler must agree on the extra keys declared
 * in this class. At boot, work is deferred through scheduleInitApp to ACTION_INIT_APP. That init
 * branch arms the daily usage (05:00) and install (09:00) alarms, which come back here as
 * ACTION_DAILY_USAGE and ACTION_DAILY_INSTALL.
 */
package com.lorsaza.gphone.uninstaller.srvc;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.bg.BgRecv;
import com.lorsaza.gphone.uninstaller.dash.DashboardWnd;
import com.lorsaza.gphone.uninstaller.db.DataProvider;
import com.lorsaza.gphone.uninstaller.widget41.mua.WidgetMUAProvider;
import com.lorsaza.gphone.uninstaller.widget41.usage.WidgetUsageProvider;
import com.lorsaza.gphone.uninstaller.wnd.InstallLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.lorsaza.gphone.uninstaller.wnd.ShowDlgProxyWnd;

import java.util.Calendar;

import unnamed.AppContext;
import unnamed.AppContext2;
import unnamed.AppEventBus;
import unnamed.AppThemeUtils;
import unnamed.AutoBackupJobs;
import unnamed.AutoEmailHelper;
import unnamed.AutoExportJobs;
import unnamed.CommonUtils;
import unnamed.DateHelper;
import unnamed.DumpWriter;
import unnamed.InstallTable;
import unnamed.JobCounter;
import unnamed.LocalAlarmManager;
import unnamed.MostUsedAppsJob;
import unnamed.MuaCache;
import unnamed.NotificationListenerServiceConnectionChanged;
import unnamed.PermissionUtils;
import unnamed.StartupActivity;
import unnamed.StringUtils2;
import unnamed.UsageDao;
import unnamed.UsageIgnoredApps;
import unnamed.UsageMonitor;

/**
 * The receiver has no instance fields, so each delivery is handled only from its intent, the
 * preferences and shared singletons such as MuaCache.
 */
public final class MainRecv extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Resources are checked as well as the context because several branches read strings from
        // them; any missing piece drops the broadcast without logging.
        if (null == context || null == context.getResources() || null == intent) {
            return;
        }

        final String action = intent.getAction();
        // A null or empty action matches no branch, so it is dropped here before any comparison.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (ACTION_SHOW_HIGH_USAGE_REMINDER.equals(action)) {
            // The flag defaults to true, so only sendUsageCheckReminder, which puts false, reaches
            // the phone-check branch below.
            boolean show = intent.getBooleanExtra(EXTRA_USAGE_WARN_SHOW, true);
            if (show) {
                String pkgName = intent.getStringExtra(EXTRA_USAGE_WARN_PKG);
                // Integer.MIN_VALUE means no category; sendHighUsageReminder and
                // sendTotalUsageReminder put it explicitly, and a missing extra falls back to the
                // same value.
                int categoryId = intent.getIntExtra(EXTRA_CATEGORY_ID, Integer.MIN_VALUE);
                if (null == pkgName) { // total apps
                    // Missing numbers read as -1; only the usage figure reaches the reminder,
                    // while the bound appears only in the text given to
                    // CommonUtils.postNotification.
                    final long highBound = intent.getLongExtra(EXTRA_USAGE_WARN_HIGH_BOUND, -1);
                    final long usage = intent.getLongExtra(EXTRA_USAGE_WARN_USAGE, -1);
                    CommonUtils.postNotification(context, "remind total usage:" + usage + "/" + highBound);
                    UsageMonitor.showTotalUsageReminder(context, usage);
                } else {
                    final UsageIgnoredApps svc = UsageIgnoredApps.getInstance(context);
                    // The ignore list filters app and category reminders only; the total-usage
                    // branch above is never filtered.
                    if (!svc.isIgnored(pkgName)) {
                        if (Integer.MIN_VALUE == categoryId) {
                            final long highBound = intent.getLongExtra(EXTRA_USAGE_WARN_HIGH_BOUND, -1);
                            final long usage = intent.getLongExtra(EXTRA_USAGE_WARN_USAGE, -1);
                            CommonUtils.postNotification(context, "remind app:" + pkgName + "," + usage + "/" + highBound);
                            UsageMonitor.showAppReminder(context, pkgName, usage);
                            // Only the per-app reminder refreshes the most-used-apps widgets; the
                            // category reminder does not.
                            refreshWidgets(context);
                        } else {
                            final long highBound = intent.getLongExtra(EXTRA_USAGE_WARN_HIGH_BOUND, -1);
                            final long usage = intent.getLongExtra(EXTRA_USAGE_WARN_USAGE, -1);
                            CommonUtils.postNotification(context, "remind category #" + categoryId + "," + usage + "/" + highBound);
                            UsageMonitor.showCategoryReminder(context, pkgName, categoryId, usage);
                        }
                    }
                }
            } else {
                // Both counts default to -1 when the sender left them out; only usageChecks is
                // passed to the reminder.
                final int phoneChecks = intent.getIntExtra(EXTRA_PHONE_CHECKS, -1);
                final int usageChecks = intent.getIntExtra(EXTRA_USAGE_CHECKS, -1);
                CommonUtils.postNotification(context, "remind check:" + usageChecks + "/" + phoneChecks);
                UsageMonitor.showPhoneCheckReminder(context, usageChecks);
            }
        } else if (ACTION_BATTERY_LEVEL_CHANGED.equals(action)) {
            // The battery level extra is not read here; the MuaCache flags are recomputed only
            // while the icon theme preference is empty, the same check sendBatteryLevel makes
            // before sending.
            if (PrefWnd.isMuaIconThemeEmpty(context)) {
                MuaCache.getInstance().updateFlags(context);
            }
        } else if (ACTION_SHOW_TODAY_USAGE.equals(action)) {
            // A missing extra counts as false; the usage widget is asked to update in both cases.
            boolean show = intent.getBooleanExtra(EXTRA_SHOW, false);
            AutoEmailHelper.scheduleEmailJob(show);
            WidgetUsageProvider.sendUpdateBroadcast(context);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            CommonUtils.postNotification(context, "boot completed");
            // goAsync keeps the broadcast alive past onReceive; scheduleInitApp must finish the
            // PendingResult, either directly on old platforms or through LocalAlarmManager.
            scheduleInitApp(context, true, goAsync());
        } else if (ACTION_INIT_APP.equals(action)) {
            // Runs on every ACTION_INIT_APP delivery; both alarm schedulers in this class cancel
            // before re-arming, and PkgChangedRecv.register guards against a second runtime
            // registration, so repeated init does not stack those.
            scheduleDailyInstallCheck(context);
            scheduleDailyUsageCheck(context);
            PkgChangedRecv.register(context);
            BgRecv.startBgServiceIfEnabled(context);
            JobCounter.init(context);
            AutoExportJobs.scheduleDailyJob(context);
            AutoBackupJobs.scheduleSafely(context);
        } else if (ACTION_DAILY_INSTALL.equals(action)) {
            if (PrefWnd.isNotyDailyInstall(context)) {
                // The window is all of yesterday: endDate is today at 00:00 and beginDate is the
                // same calendar stepped back one day; at 09:00 on day D this gives [D-1 00:00, D
                // 00:00).
                long endDate;
                Calendar cal = DateHelper.getCalendar();
                cal.setTimeInMillis(System.currentTimeMillis());
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                endDate = StringUtils2.toMillis(cal, Calendar.SECOND, 0, Calendar.MILLISECOND, 0);
                cal.add(Calendar.DAY_OF_YEAR, -1);
                long beginDate = cal.getTimeInMillis();
                int count;
                // the install log is only read when not debuggable or when the hash matches
                if (!DumpWriter.isDebuggable() || DataProvider.computeHash(context) == 559284713) {
                    // Starting at 0 means a null cursor still yields no notification.
                    count = 0;
                    try {
                        // Half-open on time, so an install at exactly midnight counts for the day
                        // it starts; rows of type 2 are left out.
                        final String INSTALL_WHERE = "i.type!=2 AND i.time>=? AND i.time<?";
                        final String[] args = new String[] {Long.toString(beginDate), Long.toString(endDate)};

                        ContentResolver cr = context.getContentResolver();
                        Cursor cursor = cr.query(InstallTable.CONTENT_URI, InstallTable.PROJECTION, INSTALL_WHERE, args, null);
                        if (null != cursor) {
                            // Only the row count is used, so the cursor is closed as soon as it is
                            // read.
                            count = cursor.getCount();
                            cursor.close();
                        }
                    } catch (Exception ex) {
                        CommonUtils.logError(context, "", ex);
                        // A failed query is logged and treated as zero installs, so no
                        // notification is posted.
                        count = 0;
                    }
                } else {
                    count = 0;
                }
                // The digest is posted only when at least one install was found in the window.
                if (count > 0) {
                    Intent intent2 = new Intent(context, AppContext2.getInstance().launchClass);
                    intent2.putExtra(StartupActivity.EXTRA_TYPE, 1);
                    // The same window is passed to the install log, so tapping the notification
                    // opens the range that was counted.
                    intent2.putExtra(InstallLogWnd.EXTRA_BEGIN_TIME, beginDate);
                    intent2.putExtra(InstallLogWnd.EXTRA_END_TIME, endDate);
                    StringUtils2.putIntentExtra(intent2, StartupActivity.srcExtraKey, 3, 1);
                    // Request code 200 is also the notification id; FLAG_UPDATE_CURRENT puts the
                    // newest window's extras into any earlier pending intent with that code.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 200, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

                    Resources res = context.getResources();

                    String sDate;
                    try {
                        // A formatting failure falls back to an empty date so the title can still
                        // be built.
                        sDate = DateUtils.formatDateTime(context, beginDate, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    } catch (Exception ignored) {
                        sDate = "";
                    }

                    NotificationCompat.Builder bdr = new NotificationCompat.Builder(context, AutoEmailHelper.getAppInstallChannelId(context));
                    bdr.setColor(AppThemeUtils.getAccentColor(context));
                    bdr.setSmallIcon(R.drawable.ic_launcher_app_light);
                    bdr.setAutoCancel(true);
                    bdr.setOnlyAlertOnce(true);
                    bdr.setContentTitle(res.getString(R.string.shared_installed_apps_, count, sDate));
                    bdr.setContentText(res.getString(R.string.shared_installed_apps_all_znt));
                    bdr.setContentIntent(pendingIntent);
                    bdr.setWhen(0);
                    // Notification groups exist from API 24; the separate group keys keep the
                    // install and usage digests apart.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        final String NOTIFY_GROUP = "daily_install";
                        bdr.setGroup(NOTIFY_GROUP);
                    }
                    AutoEmailHelper.postNotification(context, bdr, 200, null);
                }
            }
        } else if (ACTION_DAILY_USAGE.equals(action)) {
            if (PrefWnd.isDailyUsageReminder(context)) {
                // The same value is passed as both begin and end to both UsageDao queries and as
                // the dashboard's time extra.
                final long timeMs = DateHelper.subtractDays(System.currentTimeMillis(), 1);
                final long usage = UsageDao.getTotalUsageTime(context, timeMs, timeMs);
                final int appCount = UsageDao.countAccessBetween(context, timeMs, timeMs);

                Intent intent2 = new Intent(context, AppContext2.getInstance().launchClass);
                intent2.putExtra(StartupActivity.EXTRA_TYPE, 8);
                intent2.putExtra(DashboardWnd.TIME_EXTRA, timeMs);
                StringUtils2.putIntentExtra(intent2, StartupActivity.srcExtraKey, 7, 1);
                // Request code 203 matches the notification id passed to postBuiltNotification
                // below.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 203, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

                Resources res = context.getResources();

                String sDate;
                try {
                    sDate = DateUtils.formatDateTime(context, timeMs, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                } catch (Exception ignored) {
                    sDate = "";
                }

                NotificationCompat.Builder bdr = new NotificationCompat.Builder(context,
                        AutoEmailHelper.ensureChannel(context, "daily_usage_digest"));
                bdr.setColor(AppThemeUtils.getAccentColor(context));
                bdr.setSmallIcon(R.drawable.ic_launcher_report);
                bdr.setAutoCancel(true);
                bdr.setOnlyAlertOnce(true);
                bdr.setContentTitle(res.getString(R.string.ttl_daily_usage_noti, sDate));
                bdr.setContentText(res.getString(R.string.desc_daily_usage_noti, DateHelper.formatDuration(context, usage, 1, 2), appCount));
                bdr.setContentIntent(pendingIntent);
                bdr.setWhen(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    final String NOTIFY_GROUP = "daily_usage";
                    bdr.setGroup(NOTIFY_GROUP);
                }
                // Sound, vibration and LED come from the daily-usage preferences, while the
                // install digest above goes through AutoEmailHelper.postNotification with no such
                // settings.
                AutoEmailHelper.postBuiltNotification(context, bdr, 203, PrefWnd.getDailyUsageNotySound(context),
                        PrefWnd.getDailyUsageNotyVibration(context), PrefWnd.getDailyUsageNotyLed(context), null, null, null);
            }
        } else if (ACTION_MUA_CONTENT_CHANGED.equals(action)) {
            // A change in most-used-apps content refreshes both widget kinds; a high-usage change
            // below refreshes only the MUA widgets, and only when that feature is on.
            refreshWidgets(context);
            WidgetUsageProvider.sendUpdateBroadcast(context);
        } else if (ACTION_HIGH_USAGE_APPS_CONTENT_CHANGED.equals(action)) {
            if (PrefWnd.isHighAppUsageEnabled(context)) {
                refreshWidgets(context);
            }
        } else if (ACTION_BG_SRVC_STATE_CHANGED.equals(action)) {
            // Two senders share this action: sendBgServiceState puts EXTRA_START and
            // sendBgServiceForeground puts EXTRA_FOREGROUND, and the extra that is present picks
            // the branch.
            if (intent.hasExtra(EXTRA_START)) {
                boolean isStarted = intent.getBooleanExtra(EXTRA_START, true);
                CommonUtils.postNotification(context, isStarted ? "bg srvc created" : "bg srvc stopped");
                AutoEmailHelper.scheduleEmailJob(PrefWnd.canShowTodayUsageReminder(context));
                // A start schedules MostUsedAppsJob and a stop cancels it; both branches
                // re-evaluate the email job and the MuaCache flags.
                if (isStarted) {
                    MostUsedAppsJob.updateSchedule(context);
                } else {
                    MostUsedAppsJob.cancelJob(context);
                }
                MuaCache.getInstance().updateFlags(context);
            } else if (intent.hasExtra(EXTRA_FOREGROUND)) {
                boolean foreground = intent.getBooleanExtra(EXTRA_FOREGROUND, true);
                CommonUtils.postNotification(context, foreground ? "bg srvc foreground set" : "bg srvc non-foreground set");
                AutoEmailHelper.scheduleEmailJob(PrefWnd.canShowTodayUsageReminder(context));
                MuaCache.getInstance().updateFlags(context);
            }
        } else if (ACTION_DEVICE_ROTATED.equals(action)) {
            MuaCache.getInstance().updateFlags(context);
        } else if (ACTION_SHOW_HIGH_BUBBLE_REMOVED_DLG.equals(action)) {
            ShowDlgProxyWnd.launch(context, 1);
        } else if (ACTION_MANUALLY_ENABLE_TRACK_OPTION.equals(action)) {
            boolean enabled = intent.getBooleanExtra(EXTRA_ENABLED, false);
            // The option is applied only when it differs from the current setting, so repeated
            // taps with the same value do nothing.
            if (PrefWnd.isAppUsageV2(context) != enabled) {
                PrefWnd.applyUsageEnabled(context, enabled, true);
            }
        } else if (ACTION_NOTY_LISTENER_SRVC_CONN_CHANGED.equals(action)) {
            // Converts the broadcast into an AppEventBus event for in-process listeners.
            AppEventBus.post(new NotificationListenerServiceConnectionChanged());
        }
    }

    /**
     * Action strings carry the package prefix to keep them distinct from other apps' actions;
     * extras use short keys that need only be unique within one action's intent.
     */
    public static final String ACTION_SHOW_HIGH_USAGE_REMINDER = "com.lorsaza.gphone.uninstaller.ActionShowHighUsageReminder";
    public static final String ACTION_MUA_CONTENT_CHANGED = "com.lorsaza.gphone.uninstaller.ActionMUAContentChanged";
    public static final String ACTION_HIGH_USAGE_APPS_CONTENT_CHANGED = "com.lorsaza.gphone.uninstaller.ActionHighUsageAppsContentChanged";
    public static final String EXTRA_USAGE_WARN_SHOW = "sw";
    public static final String EXTRA_USAGE_WARN_PKG = "p";
    public static final String EXTRA_USAGE_WARN_HIGH_BOUND = "h";
    public static final String EXTRA_USAGE_WARN_USAGE = "u";
    public static final String EXTRA_USAGE_CHECKS = "pu";
    public static final String EXTRA_PHONE_CHECKS = "ph";
    public static final String ACTION_BATTERY_LEVEL_CHANGED = "com.lorsaza.gphone.uninstaller.ActionBatteryLevelChanged";
    public static final String EXTRA_BATTERY_LEVEL = "bl";
    public static final String ACTION_SHOW_TODAY_USAGE = "com.lorsaza.gphone.uninstaller.ActionShowTodayUsage";
    /**
     * Private, since only sendShowTodayUsage writes it and onReceive reads it.
     */
    private static final String EXTRA_SHOW = "sh";
    public static final String ACTION_INIT_APP = "com.lorsaza.gphone.uninstaller.ActionInit";
    public static final String ACTION_DAILY_INSTALL = "com.lorsaza.gphone.uninstaller.ActionCheckDailyInstall";
    public static final String ACTION_DAILY_USAGE = "com.lorsaza.gphone.uninstaller.ActionCheckDailyUsage";
    public static final String ACTION_BG_SRVC_STATE_CHANGED = "com.lorsaza.gphone.uninstaller.ActionBgSrvcStateChanged";
    public static final String EXTRA_START = "c";
    public static final String EXTRA_FOREGROUND = "fg";
    public static final String ACTION_DEVICE_ROTATED = "com.lorsaza.gphone.uninstaller.ActionDeviceRotated";
    public static final String ACTION_SHOW_HIGH_BUBBLE_REMOVED_DLG = "com.lorsaza.gphone.uninstaller.ActionShowHighBubbleRemovedDlg";
    public static final String ACTION_MANUALLY_ENABLE_TRACK_OPTION = "com.lorsaza.gphone.uninstaller.ManuallyEnableTrackUsageOption";
    public static final String EXTRA_ENABLED = "eb";
    public static final String ACTION_NOTY_LISTENER_SRVC_CONN_CHANGED = "com.lorsaza.gphone.uninstaller.NotificationListenerServiceConnectionChanged";
    /**
     * Shares the key "c" with EXTRA_START; they never meet because EXTRA_START is used only with
     * ACTION_BG_SRVC_STATE_CHANGED and this one only with ACTION_SHOW_HIGH_USAGE_REMINDER.
     */
    public static final String EXTRA_CATEGORY_ID = "c";

    /**
     * Limited to this package, so only this app's receivers get the state change.
     */
    public static void sendBgServiceState(Context ctx, boolean start) {
        final Intent intent = new Intent(MainRecv.ACTION_BG_SRVC_STATE_CHANGED);
        intent.setPackage(ctx.getPackageName());
        intent.putExtra(MainRecv.EXTRA_START, start);
        PermissionUtils.sendBroadcastSafely(ctx, intent);
    }

    public static void sendBgServiceForeground(Context ctx, boolean foreground) {
        final Intent intent = new Intent(MainRecv.ACTION_BG_SRVC_STATE_CHANGED);
        intent.setPackage(ctx.getPackageName());
        intent.putExtra(MainRecv.EXTRA_FOREGROUND, foreground);
        PermissionUtils.sendBroadcastSafely(ctx, intent);
    }

    /**
     * Cancels first, then re-arms only if the preference is on, so calling this after turning the
     * preference off removes the alarm. Request code 0 is shared with the install and init pending
     * intents; they stay distinct because their actions differ.
     */
    public static void scheduleDailyUsageCheck(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }

        Intent checkUsageIntent = new Intent(context, MainRecv.class);
        checkUsageIntent.setAction(ACTION_DAILY_USAGE);
        PendingIntent checkUsagePendingIntent = PendingIntent.getBroadcast(context, 0, checkUsageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            am.cancel(checkUsagePendingIntent);
        } catch (Exception ex) {
            CommonUtils.postNotification(context, "failed to cancel daily usage checking alarm");
        }

        if (!PrefWnd.isDailyUsageReminder(context)) {
            return;
        }

        long now = System.currentTimeMillis();
        Calendar cal = DateHelper.getCalendar();

        cal.setTimeInMillis(now);
        // Targets 05:00 today, or tomorrow if that has passed: at 07:30 the first alarm is at
        // 05:00 next day, at 03:00 it is at 05:00 today.
        cal.set(Calendar.HOUR_OF_DAY, 5);
        cal.set(Calendar.MINUTE, 0);
        long dailyUsageTime = StringUtils2.toMillis(cal, Calendar.SECOND, 0, Calendar.MILLISECOND, 0);

        if (dailyUsageTime < now) {
            dailyUsageTime += DateUtils.DAY_IN_MILLIS;
        }
        try {
            // RTC alarms do not wake the device and inexact repeats may be delayed and batched, so
            // the check can arrive later than 05:00.
            am.setInexactRepeating(AlarmManager.RTC, dailyUsageTime, DateUtils.DAY_IN_MILLIS, checkUsagePendingIntent);
        } catch (Exception ex) {
            CommonUtils.postNotification(context, "failed to submit daily usage checking alarm");
        }
    }

    /**
     * Same cancel-then-rearm pattern as scheduleDailyUsageCheck, gated by the daily install
     * preference and targeting 09:00.
     */
    public static void scheduleDailyInstallCheck(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }

        Intent checkInstallIntent = new Intent(context, MainRecv.class);
        checkInstallIntent.setAction(ACTION_DAILY_INSTALL);
        PendingIntent checkInstallPendingIntent = PendingIntent.getBroadcast(context, 0, checkInstallIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            am.cancel(checkInstallPendingIntent);
        } catch (Exception ex) {
            CommonUtils.postNotification(context, "failed to cancel daily install checking alarm");
        }

        if (!PrefWnd.isNotyDailyInstall(context)) {
            return;
        }

        long now = System.currentTimeMillis();
        Calendar cal = DateHelper.getCalendar();

        cal.setTimeInMillis(now);
        cal.set(Calendar.HOUR_OF_DAY, 9);
        cal.set(Calendar.MINUTE, 0);
        long dailyInstallTime = StringUtils2.toMillis(cal, Calendar.SECOND, 0, Calendar.MILLISECOND, 0);

        if (dailyInstallTime < now) {
            dailyInstallTime += DateUtils.DAY_IN_MILLIS;
        }
        try {
            am.setInexactRepeating(AlarmManager.RTC, dailyInstallTime, DateUtils.DAY_IN_MILLIS, checkInstallPendingIntent);
        } catch (Exception ex) {
            CommonUtils.postNotification(context, "failed to submit daily install checking alarm");
        }
    }

    public static void sendHighUsageReminder(Context context, String packageName, long highBound, long usage) {
        Intent intent = new Intent(ACTION_SHOW_HIGH_USAGE_REMINDER);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_USAGE_WARN_SHOW, true);
        intent.putExtra(EXTRA_USAGE_WARN_PKG, packageName);
        // Integer.MIN_VALUE routes the receiver to the per-app branch instead of the category
        // branch.
        intent.putExtra(EXTRA_CATEGORY_ID, Integer.MIN_VALUE);
        intent.putExtra(EXTRA_USAGE_WARN_HIGH_BOUND, highBound);
        intent.putExtra(EXTRA_USAGE_WARN_USAGE, usage);
        PermissionUtils.sendBroadcastSafely(context, intent);
    }

    /**
     * A real category id routes to the category reminder; the package is still checked against the
     * ignore list first.
     */
    public static void sendHighUsageReminderForCategory(Context context, String packageName, int categoryId, long highBound, long usage) {
        Intent intent = new Intent(ACTION_SHOW_HIGH_USAGE_REMINDER);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_USAGE_WARN_SHOW, true);
        intent.putExtra(EXTRA_USAGE_WARN_PKG, packageName);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        intent.putExtra(EXTRA_USAGE_WARN_HIGH_BOUND, highBound);
        intent.putExtra(EXTRA_USAGE_WARN_USAGE, usage);
        PermissionUtils.sendBroadcastSafely(context, intent);
    }

    public static void sendTotalUsageReminder(Context context, long highBound, long usage) {
        Intent intent = new Intent(ACTION_SHOW_HIGH_USAGE_REMINDER);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_USAGE_WARN_SHOW, true);
        // The cast picks the String overload of putExtra; the resulting null package is what sends
        // the receiver to the total-usage branch.
        intent.putExtra(EXTRA_USAGE_WARN_PKG, (String) null);
        intent.putExtra(EXTRA_CATEGORY_ID, Integer.MIN_VALUE);
        intent.putExtra(EXTRA_USAGE_WARN_HIGH_BOUND, highBound);
        intent.putExtra(EXTRA_USAGE_WARN_USAGE, usage);
        PermissionUtils.sendBroadcastSafely(context, intent);
    }

    public static void sendUsageCheckReminder(Context context, int phoneChecks, int usageChecks) {
        Intent intent = new Intent(ACTION_SHOW_HIGH_USAGE_REMINDER);
        intent.setPackage(context.getPackageName());
        // False here selects the phone-check branch; the package and usage extras are not set.
        intent.putExtra(EXTRA_USAGE_WARN_SHOW, false);
        intent.putExtra(EXTRA_PHONE_CHECKS, phoneChecks);
        intent.putExtra(EXTRA_USAGE_CHECKS, usageChecks);
        PermissionUtils.sendBroadcastSafely(context, intent);
    }

    /**
     * Updates the MuaCache flags, then asks every MUA widget to redraw.
     */
    public final void refreshWidgets(Context context) {
        MuaCache.getInstance().updateFlags(context);
        WidgetMUAProvider.requestUpdateAll(context);
    }

    public static void sendNotificationListenerConnectionChanged(Context context) {
        // Addressed to this class directly rather than by package, so it reaches MainRecv even
        // without a matching intent filter.
        Intent intent = new Intent(context, MainRecv.class);
        intent.setAction(ACTION_NOTY_LISTENER_SRVC_CONN_CHANGED);
        PermissionUtils.sendBroadcastSafely(context, intent);
    }

    public static void sendBubbleRemovedDialog(Context context) {
        final Intent intent = new Intent(MainRecv.ACTION_SHOW_HIGH_BUBBLE_REMOVED_DLG);
        intent.setPackage(context.getPackageName());
        PermissionUtils.sendBroadcastSafely(context, intent);
    }

    public static void sendBatteryLevel(Context context, int level) {
        // All three preferences must hold before anything is sent; the receiver still checks the
        // icon-theme preference again.
        if (PrefWnd.isMuaIconThemeEmpty(context) &&
            PrefWnd.isAppUsageV2(context) &
                PrefWnd.isMuaNoty(context)) {
            Intent intent = new Intent(MainRecv.ACTION_BATTERY_LEVEL_CHANGED);
            intent.setPackage(context.getPackageName());
            intent.putExtra(MainRecv.EXTRA_BATTERY_LEVEL, level);
            PermissionUtils.sendBroadcastSafely(context, intent);
        }
    }

    public static void sendShowTodayUsage(Context context, boolean show) {
        Intent intent = new Intent(MainRecv.ACTION_SHOW_TODAY_USAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_SHOW, show);
        PermissionUtils.sendBroadcastSafely(context, intent);
    }

    /**
     * Returns the intent unsent; the caller wraps or sends it, and it names this class explicitly
     * with the chosen value and the source widget id.
     */
    public static Intent createTrackUsageOptionIntent(Context context, boolean enabled, int srcWidgetId) {
        Intent intent = new Intent(context, MainRecv.class);
        intent.setAction(MainRecv.ACTION_MANUALLY_ENABLE_TRACK_OPTION);
        intent.putExtra(MainRecv.EXTRA_ENABLED, enabled);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, srcWidgetId);
        return intent;
    }

    /**
     * Below API 21 the init alarm is armed with AlarmManager and the PendingResult is finished
     * right away. From API 21 the PendingResult is handed to LocalAlarmManager.schedule, which
     * then owns finishing it. Both paths cancel any pending init first.
     */
    public static void scheduleInitApp(Context context, boolean now, PendingResult pendingResult) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                Intent initIntent = new Intent(context, MainRecv.class);
                initIntent.setAction(ACTION_INIT_APP);
                PendingIntent initPendingIntent = PendingIntent.getBroadcast(context, 0, initIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    am.cancel(initPendingIntent);
                } catch (Exception ex) {
                    CommonUtils.postNotification(context, "failed to cancel init app alarm");
                }
                try {
                    // Below API 21 a now request fires after 10 s and any other after 2 s, counted
                    // from elapsed realtime so wall-clock changes do not move it.
                    long triggerAt = SystemClock.elapsedRealtime() + (!now ? 2000L : 10000L);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, triggerAt, initPendingIntent);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            am.setExact(AlarmManager.ELAPSED_REALTIME, triggerAt, initPendingIntent);
                        } else {
                            am.set(AlarmManager.ELAPSED_REALTIME, triggerAt, initPendingIntent);
                        }
                    } catch (Throwable ex) {
                        // A failure from the set call is logged here, so the outer catch only
                        // handles errors raised before it.
                        AppContext.logError(ex, "SetExactAndAllowWhileIdle", true);
                    }
                } catch (Exception ex) {
                    CommonUtils.postNotification(context, "failed to submit init app alarm");
                }
            }
            // Finishing here ends the goAsync window opened by the boot branch; a null result is
            // allowed for other callers.
            if (pendingResult != null) {
                pendingResult.finish();
            }
        } else {
            LocalAlarmManager bgAmgr = LocalAlarmManager.InstanceHolder.INSTANCE;
            Intent initIntent = new Intent(context, MainRecv.class);
            initIntent.setAction(ACTION_INIT_APP);
            PendingIntent initPendingIntent = PendingIntent.getBroadcast(context, 0, initIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            bgAmgr.cancel(initPendingIntent);
            // From API 21 a now request uses no delay and any other 2 s: booting at time T
            // schedules init at T, other callers at T + 2000 ms.
            long delay = 10000L;
            if (now) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    delay = 0L;
                }
            } else {
                delay = 2000L;
            }
            bgAmgr.schedule(System.currentTimeMillis() + delay, initPendingIntent, pendingResult);
        }
    }
}
