/*
 * Builds and posts the app's notifications and keeps the queue of emailed usage reports.
 * ensureChannel makes each of its known channels once and hands back the id that the builders use.
 * ongoingBuilder gives the shared ongoing look, whose tap opens the launch activity. A queued
 * report is four entries in one PrefStore that share a key from reportKey: addPendingReport writes
 * them, getPendingKeys finds them by their _t entry, sendEmail builds and sends the mail, and
 * updateSummaryStamp removes them and records the period as the last one sent.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.bg.BgSrvc;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The app's notifications (channels, posting, the services' foreground notifications, the usage
 * notification and the most-used-apps notification) and the emailed usage report: the reports
 * waiting to be sent (the summary store), the Gmail client and the sending of one report.
 */
public final class AutoEmailHelper {
    /**
     * handleAutoEmailToggle cancels the most-used-apps notification under this id, with no tag.
     */
    public static final int NOTY_MUA = 102;
    /**
     * These ids are also the case labels of ensureChannel, which gives them their names and
     * importance.
     */
    public static final String CHANNEL_APP_INSTALL = "app_install";
    public static final String CHANNEL_USAGE = "usage";
    public static final String CHANNEL_IMPORT_EXPORT = "import_export";

    /** The Gmail access the report needs (GmailAuthFragment adds the labels check). */
    public static final ArrayList<String> SCOPES =
            new ArrayList<>(Collections.singletonList("https://www.googleapis.com/auth/gmail.send"));

    // ---- channels and posting

    /** Creates the channel once (from Android O on) and returns its id. */
    public static String ensureChannel(Context context, String channelId) {
        // Below API 26 there are no channels, so the id is returned and the builders still use it.
        // A channel already registered is not created again.
        if (Build.VERSION.SDK_INT < 26 || PermissionUtils.isMiscChannelRegistered(channelId)) {
            return channelId;
        }
        final int name;
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // high_usage_reminder is made with high importance, usage and import_export with low, and
        // the other known ids with default.
        switch (channelId) {
            case CHANNEL_APP_INSTALL:
                name = R.string.io_channel_app_install;
                break;
            case "daily_usage_digest":
                name = R.string.io_channel_daily_usage;
                break;
            case "high_usage_reminder":
                name = R.string.io_channel_usage_reminder;
                importance = NotificationManager.IMPORTANCE_HIGH;
                break;
            case CHANNEL_USAGE:
                name = R.string.io_channel_usage;
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            case CHANNEL_IMPORT_EXPORT:
                name = R.string.io_channel_import_export;
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            default:
                // Ids not listed here go to PermissionUtils, and the id it returns is used.
                return PermissionUtils.ensureNotificationChannel(context, channelId, null);
        }
        PermissionUtils.createNotificationChannelSafely(context,
                new NotificationChannel(channelId, context.getString(name), importance));
        // Registering after creation makes the next call for this id return at the check above.
        PermissionUtils.registerMiscChannel(channelId);
        return channelId;
    }

    public static String getAppInstallChannelId(Context context) {
        return ensureChannel(context, CHANNEL_APP_INSTALL);
    }

    /** Posts an install notification with the sound, vibration and light of the install settings. */
    public static void postNotification(Context context, NotificationCompat.Builder builder, int id, String tag) {
        // The sound, vibration and light come from the install settings; no group or delete intent
        // is set.
        postBuiltNotification(context, builder, id, PrefWnd.getNotyRingtone(context),
                PrefWnd.isNotyVibrate(context), PrefWnd.isNotyLight(context), tag, null, null);
    }

    /** Posts the notification under tag and id; a null sound is silent. */
    public static void postBuiltNotification(Context context, NotificationCompat.Builder builder, int id,
                                             Uri sound, boolean vibrate, boolean light, String tag,
                                             String group, PendingIntent deleteIntent) {
        // The defaults are a bit mask: vibrate and light together give DEFAULT_VIBRATE |
        // DEFAULT_LIGHTS, and neither gives 0. The sound is not part of the mask and is set only
        // when it is not null.
        int defaults = 0;
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (light) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaults);
        if (sound != null) {
            builder.setSound(sound);
        }
        if (group != null) {
            builder.setGroup(group);
        }
        if (deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }
        // A failed post is logged rather than thrown, so the caller goes on.
        try {
            NotificationManagerCompat.from(context).notify(tag, id, builder.build());
        } catch (Exception e) {
            CommonUtils.logError(context, "post notification " + id, e);
        }
    }

    public static void notifyById(Context context, int id, Notification notification) {
        try {
            NotificationManagerCompat.from(context).notify(id, notification);
        } catch (Exception e) {
            CommonUtils.logError(context, "post notification " + id, e);
        }
    }

    public static PendingIntent openAppIntent(Context context) {
        final Intent intent = new Intent(context, AppContext2.getInstance().launchClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 23 on the intent is immutable. Every call uses request code 0 with the same
        // intent, so every call gets the same PendingIntent.
        return PendingIntent.getActivity(context, 0, intent,
                Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    public static NotificationCompat.Builder ongoingBuilder(Context context, String channelId, int textId) {
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_noty)
                .setContentTitle(AppContext2.getInstance().getAppName())
                .setContentText(context.getString(textId))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(openAppIntent(context));
    }

    // ---- the services' foreground notifications

    public static Notification buildImportExportNotification(Context context) {
        return ongoingBuilder(context, ensureChannel(context, CHANNEL_IMPORT_EXPORT), R.string.io_noty_import_export)
                .build();
    }

    public static Notification buildMiscNotification(Context context) {
        // This and the reminder notification share the bl_run_job channel and differ only in their
        // text.
        return ongoingBuilder(context, PermissionUtils.ensureNotificationChannel(context, "bl_run_job", null),
                R.string.io_noty_pkg_init).build();
    }

    public static Notification buildReminderNotification(Context context) {
        return ongoingBuilder(context, PermissionUtils.ensureNotificationChannel(context, "bl_run_job", null),
                R.string.io_noty_pkg_update).build();
    }

    /** The usage service's plain notification; without alert it never sounds again on updates. */
    public static Notification buildTypedNotification(Context context, int id, boolean alert) {
        final NotificationCompat.Builder builder =
                ongoingBuilder(context, ensureChannel(context, CHANNEL_USAGE), R.string.io_noty_tracking);
        // Overrides the alert-once setting of ongoingBuilder, so with alert set every update can
        // sound again.
        builder.setOnlyAlertOnce(!alert);
        return builder.build();
    }

    /** Today's usage time and the number of apps used, as the usage service's notification. */
    public static Notification buildTodayUsageNotification(Context context) {
        // now is passed as both times of both queries.
        final long now = System.currentTimeMillis();
        final long usage = UsageDao.getTotalUsageTime(context, now, now);
        final int checks = UsageDao.countAccessBetween(context, now, now);
        final String text = context.getString(R.string.io_noty_today_usage,
                DateHelper.formatDuration(context, usage, 1, 2), checks);
        return ongoingBuilder(context, ensureChannel(context, CHANNEL_USAGE), R.string.io_noty_tracking)
                .setContentText(text)
                .setPriority(PrefWnd.getTodayUsageNotyPriority(context))
                .build();
    }

    /** The most-used-apps bar; null while the list of apps is not loaded. */
    public static Notification buildUsageNotification(Context context) {
        final MuaCache cache = MuaCache.getInstance();
        // The caller has to handle the null while MuaCache has no apps.
        if (!cache.hasApps()) {
            return null;
        }
        final RemoteViews views = UsageDao.buildWidgetViews(context, R.layout.noty_mua,
                cache.getLastUpdate(context), false);
        // The chosen maximum is passed as both counts.
        final int maxApps = PrefWnd.getMuaNotyMaxApps(context);
        UsageDao.fillTopAppsViews(context, cache, views, null, maxApps, maxApps);
        return ongoingBuilder(context, ensureChannel(context, CHANNEL_USAGE), R.string.io_noty_tracking)
                .setSmallIcon(getMuaIcon(context))
                .setCustomContentView(views)
                .setPriority(PrefWnd.getMuaNotyPriority(context))
                .build();
    }

    /** The icon of the icon theme picked for the bar, as the theme list (IconStyleFragment) shows it. */
    private static int getMuaIcon(Context context) {
        // An unknown or unset theme falls back to the default notification icon.
        switch (PrefWnd.getMuaNotyIconTheme(context)) {
            case "white":
                return R.drawable.ic_noty_style_white;
            case "blue":
                return R.drawable.ic_noty_style_color;
            case "transparent":
                return R.drawable.ic_noty_style_none;
            default:
                return R.drawable.ic_noty;
        }
    }

    /**
     * The usage service shows today's usage when show is set; when it is in the foreground it
     * picks its notification again.
     */
    public static void updateUsageNotification(Context context, boolean show) {
        final BgSrvc service = BgSrvc.sThis;
        // Nothing happens when show is off and the service is not running or has no notification.
        if (show || (service != null && service.notification != null)) {
            BgSrvc.enterForeground(context);
        }
    }

    /** Updates the usage notification off the main thread. */
    public static void scheduleEmailJob(boolean show) {
        // Hands the update, with its show flag, to TaskExecutor as a UsageNotificationCallback.
        TaskExecutor.execute(new UsageNotificationCallback(show));
    }

    /** Shows (built off the main thread) or removes the most-used-apps notification. */
    public static void handleAutoEmailToggle(Context context, boolean enable) {
        if (enable) {
            // The notification is built on the background pool and handed on to the main thread by
            // NotificationForwarder.
            ThreadPool.submit(new ResultCallable(), ThreadPool.BACKGROUND)
                    .then(new NotificationForwarder(), ThreadPool.MAIN, null);
        } else {
            NotificationManagerCompat.from(context).cancel(NOTY_MUA);
        }
    }

    // ---- the emailed report

    /** Reports waiting to be sent: for each key, key_t start, key_d days, key_a activity, key_b address. */
    public static PrefStore getSummaryPrefs(Context context) {
        return new PrefStore(context, "jpref", "auto_email");
    }

    public static String reportKey(long startTime, int duration, boolean isActivity) {
        // The key is the type, the duration and the start day. For a 7-day usage report whose day
        // index is 100 it is u7_100. Locale.US keeps the digits ASCII, so keys match on any device
        // locale.
        return String.format(Locale.US, "%s%d_%d", isActivity ? "a" : "u", duration,
                DateHelper.toDayIndex(startTime));
    }

    /** Null when no report is waiting. */
    public static Set<String> getPendingKeys(Context context) {
        final Set<String> keys = new HashSet<>();
        for (String name : getSummaryPrefs(context).getKeys()) {
            // Only the _t entry marks a report, and cutting its last two characters gives the key
            // back, e.g. u7_100_t becomes u7_100.
            if (name.endsWith("_t")) {
                keys.add(name.substring(0, name.length() - 2));
            }
        }
        // Returns null instead of an empty set, so callers must check for null, as
        // appendEmailSettings does.
        return keys.isEmpty() ? null : keys;
    }

    /** Queues a report; one already waiting for the same period is kept. */
    public static void addPendingReport(Context context, long startTime, int duration, boolean isActivity,
                                        String emailTo) {
        final String key = reportKey(startTime, duration, isActivity);
        final PrefStore prefs = getSummaryPrefs(context);
        // The same key means the same type, duration and start day. A second request for that
        // period therefore keeps the first request's address.
        if (prefs.contains(key + "_t")) {
            return;
        }
        final PrefStore.PrefEditor editor = prefs.edit();
        editor.putLong(key + "_t", startTime);
        editor.putInt(key + "_d", duration);
        editor.putBoolean(key + "_a", isActivity);
        editor.putString(key + "_b", emailTo);
        editor.apply();
    }

    /** The report was sent: it leaves the queue, and its period becomes the last one sent. */
    public static void updateSummaryStamp(Context context, long startTime, int duration, boolean isActivity) {
        final String key = reportKey(startTime, duration, isActivity);
        final PrefStore.PrefEditor editor = getSummaryPrefs(context).edit();
        editor.remove(key + "_t");
        editor.remove(key + "_d");
        editor.remove(key + "_a");
        editor.remove(key + "_b");
        // The last sent period is kept per type and duration, for example ls_u1 for daily usage
        // reports; lut is the time this was written.
        editor.putLong((isActivity ? "ls_a" : "ls_u") + duration, startTime);
        editor.putLong("lut", System.currentTimeMillis());
        editor.apply();
    }

    public static long getLastSent(Context context, int duration, boolean isActivity) {
        // 0 when no report of this type and duration was sent yet.
        return getSummaryPrefs(context).getLong((isActivity ? "ls_a" : "ls_u") + duration, 0L);
    }

    /** Null when no Gmail account is set. */
    public static GmailSender createEmailClient(Context context) {
        // Without a saved account there is no client, and callers get null.
        if (TextUtils.isEmpty(GmailSender.getSavedEmail(context))) {
            return null;
        }
        return new GmailSender(context, AppContext2.getInstance().getAppName(), SCOPES);
    }

    /**
     * Builds the usage report of the period (the daily report of its last day) as an HTML mail
     * from the account to emailTo and sends it. Returns null when sent, else the error.
     */
    public static String sendEmail(Context context, GmailSender client, long startTime, int duration,
                                   boolean isActivity, String emailTo) {
        // The report covers the last day of the period: with a 7-day period from day D it is D+6.
        // The duration is raised to at least 1, so a duration of 0 reports the start day.
        final long reportDay = DateHelper.addDays(startTime, Math.max(duration, 1) - 1);
        final String subject = context.getString(R.string.io_email_subject,
                AppContext2.getInstance().getAppName(), context.getString(R.string.report_title),
                DateUtils.formatDateRange(context, startTime, reportDay,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        try {
            final CharSequence html = UsageDao.buildDailyReportHtml(context, reportDay);
            // Without a saved account the recipient is also the sender.
            final String from = GmailSender.getSavedEmail(context);
            final ResultHolder message = GmailSender.createMessage(emailTo, from != null ? from : emailTo,
                    subject, html.toString(), false);
            // The result of sendMessage is returned as it is; null means sent.
            return client.sendMessage(context, message);
        } catch (Exception e) {
            // Errors in building or sending come back as the exception's class name and message
            // instead of being thrown.
            CommonUtils.logError(context, "auto email: build report", e);
            return e.getClass().getSimpleName() + "\n\n" + e.getMessage();
        }
    }

    /** Sends yesterday's report to the account now and shows the outcome. */
    public static void trySendTestEmail(final Activity activity) {
        final Context context = activity.getApplicationContext();
        final String email = GmailSender.getSavedEmail(context);
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(activity, R.string.io_email_no_account, Toast.LENGTH_LONG).show();
            return;
        }
        // The test is a one-day usage report for the day before now.
        final long yesterday = DateHelper.subtractDays(System.currentTimeMillis(), 1);
        ThreadPool.submit(() -> {
            final GmailSender client = createEmailClient(context);
            // The client is made again on the background thread, so an account removed in the
            // meantime gives the no-account text.
            return client == null ? context.getString(R.string.io_email_no_account)
                    : sendEmail(context, client, yesterday, 1, false, email);
        }, ThreadPool.BACKGROUND).then(task -> {
            // A thrown error and a returned error string both end up in error; only a null result
            // counts as sent.
            final String error = task.hasError() ? task.getError().toString() : task.getResult();
            final String text = error == null ? context.getString(R.string.io_email_sent, email)
                    : context.getString(R.string.io_email_failed, error);
            // The outcome is recorded through CommonUtils.postNotification and shown as a toast on
            // the main thread.
            CommonUtils.postNotification(context, "auto email: test, " + text);
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            return null;
        }, ThreadPool.MAIN, null);
    }

    public static void appendEmailSettings(Context context, StringBuilder sb) {
        DumpWriter.append(sb, "auto email");
        DumpWriter.append(sb, "enabled", PrefWnd.isAutoEmailEnabled(context));
        final Set<String> pending = getPendingKeys(context);
        // No pending reports (null) count as 0.
        DumpWriter.append(sb, "pending", pending == null ? 0 : pending.size());
        // Only the last sent daily usage report is written.
        DumpWriter.append(sb, "last sent", getLastSent(context, 1, false));
        DumpWriter.append(sb, "jobs", PendingEmailJob.countPendingJobs(context));
    }
}
