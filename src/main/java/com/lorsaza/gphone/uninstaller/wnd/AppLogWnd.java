/*
 * Builds a plain-text diagnostic report and hosts a paged screen that shows the app's main and
 * background logs. writeLogFile is the entry point. It appends package, permission and
 * background-restriction facts to one StringBuilder, then calls appendRootStatus, appendSettings,
 * appendSystemInfo, appendRunningServices and several external dump helpers in a fixed order;
 * every entry ends with "$\n". It then picks a log file through the billing-dependent handlers in
 * CommonUtils and writes a fresh root-status block plus the main, background, import and power
 * logs into it. LogPathProvider reads the main and background logs through those same two
 * handlers.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.collection.ArraySet;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.bg.BgSrvc;
import com.lorsaza.gphone.uninstaller.bg.noty.NotyListenerSrvc;
import com.lorsaza.gphone.uninstaller.widget41.EnableTrackUsage1x1WidgetProvider;
import com.lorsaza.gphone.uninstaller.widget41.mua.WidgetMUAProvider;
import com.lorsaza.gphone.uninstaller.widget41.usage.WidgetUsageProvider;
import com.google.android.gms.ads.MobileAds;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarFile;

import unnamed.ActivityLauncher;
import unnamed.ProcessGuard;
import unnamed.StorageUtils;
import unnamed.AppThemeUtils;
import unnamed.LicenseActivity;
import unnamed.JobUtils;
import unnamed.AppContext;
import unnamed.LicenseEntry;
import unnamed.AutoExportJobs;
import unnamed.BaseAdActivity;
import unnamed.PowerHistory;
import unnamed.DateHelper;
import unnamed.UsageIgnoredApps;
import unnamed.SharedDataCache;
import unnamed.AppInfoUtil;
import unnamed.Base64Decoder;
import unnamed.IgnoredAppsTracker;
import unnamed.RootChecker;
import unnamed.PinLock;
import unnamed.AppLogHost;
import unnamed.AppUsageStats;
import unnamed.ByteDecoder;
import unnamed.DumpWriter;
import unnamed.UsageMonitor;
import unnamed.PermissionUtils;
import unnamed.CommonUtils;
import unnamed.AutoEmailHelper;
import unnamed.ProcessHelper;
import unnamed.LocaleManager;
import unnamed.GmailSender;
import unnamed.SequenceState;
import unnamed.InterstitialAdManager;
import unnamed.InviteListener;
import unnamed.ColorHelper;
import unnamed.ValidationException;
import unnamed.AppContext2;
import unnamed.ExcludedApps;
import unnamed.StringUtils2;
import unnamed.WidgetSettings;
import unnamed.StorageCheck;
import unnamed.UsageDao;
import unnamed.AdManager;
import unnamed.AdsConsentHelper;
import unnamed.MmkvManager;
import unnamed.AutoBackupJobs;
import unnamed.ImportLog;
import unnamed.LabeledEntry;
import unnamed.ForegroundUtils;
import unnamed.WidgetUsageStore;
import unnamed.PermissionHelper2;

/**
 * Shows the log pager and its send action. The ad callback methods onAdDismissed and setPendingAd
 * are empty, and onDestroy unregisters this instance from ActivityLauncher.
 */
public final class AppLogWnd extends BaseAdActivity implements InterstitialAdManager.AdCallback {
    /**
     * Set in onCreate. onOptionsItemSelected reads its activity to start the send task, so the
     * menu depends on onCreate having run first.
     */
    public LogTabAdapter adapter;

    /**
     * Has no members of its own. onOptionsItemSelected passes its Class object to SendLogTask.show
     * as the page type to open.
     */
    public static final class LogPage extends AppLogHost.SendLogTask {
    }

    /**
     * Adapter used by this activity. Each page fragment is a LogPathProvider, and the layout is
     * always reported as dual pane.
     */
    public static final class LogTabAdapter extends AppLogHost {
        public LogTabAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public AppLogHost.AppLogFragment createLogFragment() {
            // Returns a new LogPathProvider on every call, so pages share no fragment state; they
            // read logs only through the CommonUtils handlers.
            return new LogPathProvider();
        }

        @Override
        public boolean isDualPane() {
            // Returns true unconditionally, whatever the screen size or orientation.
            return true;
        }
    }

    /**
     * Starts this activity with an explicit intent from the given context. A non-activity context
     * would need FLAG_ACTIVITY_NEW_TASK, which is not added here.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, AppLogWnd.class));
    }

    /**
     * Appends the "settings" section and then three widget sections to sb. Values come from
     * PrefWnd preferences and a few stores. Root, PIN, auto-export and auto-backup details are
     * added only when their main switch is on, so the number of lines depends on configuration.
     */
    public static void appendSettings(Context context, StringBuilder sb) {
        DumpWriter.writeHeader(sb, "settings");
        LocaleManager locales = LocaleManager.instance;
        // LocaleManager.instance may not exist yet. In that case, or when the user chose no
        // locale, the lang entry is left out instead of written as null.
        Locale locale = locales == null ? null : locales.userLocale;
        if (locale != null) {
            DumpWriter.writeEntry(sb, "lang", LocaleManager.toLocaleTag(locale));
        }
        DumpWriter.writeEntry(sb, "theme", Integer.valueOf(PrefWnd.getAppTheme(context)));
        int weekStart = PrefWnd.getWeekStart(context);
        sb.append("week_starts:");
        // A stored value of 0 means the locale's own first weekday. Any other value is printed as
        // a name plus the raw number; for example, 2 gives "week_starts:<name>(2)$\n".
        if (weekStart != 0) {
            sb.append(DateHelper.getWeekdayName(weekStart));
            sb.append('(');
            sb.append(weekStart);
            sb.append(")$\n");
        } else {
            sb.append("default$\n");
        }
        // Inverts the pending flag, so true here means the package database has already been
        // initialised.
        DumpWriter.writeEntry(sb, "pkg_db_init", !PrefWnd.isInitPkgDbPending(context));
        DumpWriter.writeEntry(sb, "act_db_init", PrefWnd.isInitActDb(context));
        DumpWriter.writeEntry(sb, "top_wnd", Integer.valueOf(PrefWnd.getDefaultWndIndex(context)));
        DumpWriter.writeEntry(sb, "swipe_strikethrough", Boolean.valueOf(PrefWnd.PrefWndFragment.getPrefs().getBoolean("swipe_strikethrough", true)));
        DumpWriter.writeEntry(sb, "log_install", Boolean.valueOf(PrefWnd.PrefWndFragment.getPrefs().getBoolean("log_pkg", true)));
        boolean isRootUninstaller = PrefWnd.isRootUninstaller(context);
        DumpWriter.writeFlag(sb, "root_uninstaller", isRootUninstaller);
        DumpWriter.writeEntry(sb, "root_confirm", Boolean.valueOf(PrefWnd.PrefWndFragment.getPrefs().getBoolean("root_confirm", true)));
        // Root details are collected only when the root uninstaller mode is selected, which avoids
        // running root probes for other users.
        if (isRootUninstaller) {
            // The first checkRootPermission call is used only for its boolean result; its buffer
            // is thrown away.
            DumpWriter.writeEntry(sb, "root_user", Boolean.valueOf(RootChecker.checkRootPermission(new StringBuilder(128))));
            StringBuilder sb2 = new StringBuilder(128);
            // The second call runs only to fill sb2, whose text becomes root_env. Root is
            // therefore probed twice for one dump.
            RootChecker.checkRootPermission(sb2);
            DumpWriter.writeEntry(sb, "root_env", sb2.toString());
            // Writes the su version from getSuVersion(true), followed by getSuVersion(false) in
            // parentheses.
            DumpWriter.writeEntry(sb, "su_version", RootChecker.getSuVersion(true), Character.valueOf('('), RootChecker.getSuVersion(false), Character.valueOf(')'));
            // For an old SuperSU a fixed context string is written; otherwise the entry is written
            // with a null value.
            DumpWriter.writeEntry(sb, "su_cn", RootChecker.isOldSuperSu() ? "u:r:init:s0" : null);
        }
        DumpWriter.writeEntry(sb, "app_usage", PrefWnd.isAppUsageV2(context));
        DumpWriter.writeEntry(sb, "au_duration", new Object[]{Integer.valueOf(PrefWnd.getAppUsageDuration(context)), "day"});
        DumpWriter.writeEntry(sb, "au_oldest_record", DateHelper.formatTimestamp(UsageDao.getEarliestUsageTime(context)));
        DumpWriter.writeEntry(sb, "au_list_duration", new Object[]{Integer.valueOf(PrefWnd.getAppListUsageDuration(context)), "day"});
        DumpWriter.writeEntry(sb, "au_dont_track_apps", Integer.valueOf(UsageIgnoredApps.getInstance(context).countIgnored()), Integer.valueOf(0));
        DumpWriter.writeFlag(sb, "filter_app_events", !PrefWnd.isAppUsageTimeline(context));
        DumpWriter.writeFlag(sb, "filter_scr_events", !PrefWnd.isScrUsageTimeline(context));
        DumpWriter.writeFlag(sb, "filter_noty_events", !PrefWnd.isNotyUsageTimeline(context));
        // The background service counts as running if BgSrvc.sState is nonzero. Only when the
        // state is 0 does it fall back to scanning the system's running-service list for BgSrvc's
        // class name.
        boolean z = false;
        if (BgSrvc.sState.get() == 0) {
            String name = BgSrvc.class.getName();
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            List<ActivityManager.RunningServiceInfo> list = null;
            if (activityManager != null) {
                try {
                    // Integer.MAX_VALUE asks for every running service. Any exception leaves list
                    // null, and the service is then reported as not running.
                    list = activityManager.getRunningServices(Integer.MAX_VALUE);
                } catch (Exception unused) {
                }
            }
            if (list != null) {
                for (ActivityManager.RunningServiceInfo runningServiceInfo : list) {
                    if (runningServiceInfo == null) {
                        continue;
                    }
                    ComponentName service = runningServiceInfo.service;
                    // Entries with no component are skipped. The loop stops at the first
                    // class-name match.
                    if (service != null && name.equals(service.getClassName())) {
                        z = true;
                        break;
                    }
                }
            }
        } else {
            z = true;
        }
        DumpWriter.writeEntry(sb, "bg_srvc_running", z);
        DumpWriter.writeEntry(sb, "use_old_track_usage", Boolean.valueOf(PrefWnd.isUseProcPid(context)));
        DumpWriter.writeEntry(sb, "checky_when_scr_on", Boolean.valueOf(PrefWnd.isCheckyOnScreenOn(context)));
        DumpWriter.writeEntry(sb, "notification_log", PrefWnd.isNotyLogEnabled(context));
        HashSet<String> ignoredApps = IgnoredAppsTracker.getInstance(context).getIgnoredApps();
        // A null ignored-app set is counted as 0, so the entry is always numeric.
        DumpWriter.writeEntry(sb, "noty_dont_track_apps", Integer.valueOf(ignoredApps == null ? 0 : ignoredApps.size()), Integer.valueOf(0));
        boolean isPinEnabled = PinLock.isPinEnabled(context);
        DumpWriter.writeFlag(sb, "lock_with_pin", isPinEnabled);
        if (isPinEnabled) {
            // These two PIN sub-options are written only while PIN lock is on, because without it
            // they have no effect.
            DumpWriter.writeEntry(sb, "lock_app_settings", Boolean.valueOf(PrefWnd.PrefWndFragment.getPrefs().getBoolean("lock_app_settings", true)));
            DumpWriter.writeEntry(sb, "lock_high_usage_options", Boolean.valueOf(PrefWnd.PrefWndFragment.getPrefs().getBoolean("lock_high_usage_opts", false)));
        }
        DumpWriter.writeEntry(sb, "show_mua_noty", Boolean.valueOf(PrefWnd.isMuaNoty(context)));
        DumpWriter.writeEntry(sb, "mua_noty_priority", Integer.valueOf(PrefWnd.getMuaNotyPriority(context)));
        // Colours are printed as unsigned hex. A negative ARGB int gives eight hex digits; for
        // example, -1 becomes "ffffffff".
        DumpWriter.writeEntry(sb, "mua_noty_bg", Integer.toHexString(PrefWnd.PrefWndFragment.getPrefs().getInt("mua_noty_bg_color", 1052688)));
        DumpWriter.writeEntry(sb, "mua_noty_text", Integer.toHexString(PrefWnd.PrefWndFragment.getPrefs().getInt("mua_noty_text_color", -6710887)));
        DumpWriter.writeEntry(sb, "mua_noty_max_apps", Integer.valueOf(PrefWnd.getMuaNotyMaxApps(context)));
        HashSet<String> ignoredApps2 = ExcludedApps.getAll(context);
        DumpWriter.writeEntry(sb, "mua_ignore_apps", Integer.valueOf(ignoredApps2 == null ? 0 : ignoredApps2.size()));
        DumpWriter.writeEntry(sb, "today_usage_noty", Boolean.valueOf(PrefWnd.canShowTodayUsageReminder(context)));
        DumpWriter.writeEntry(sb, "tu_noty_bg", Integer.toHexString(PrefWnd.PrefWndFragment.getPrefs().getInt("today_usage_noty_bg_color", 1052688)));
        DumpWriter.writeEntry(sb, "tu_noty_text", Integer.toHexString(PrefWnd.PrefWndFragment.getPrefs().getInt("today_usage_noty_text_color", -10461088)));
        DumpWriter.writeEntry(sb, "tu_noty_priority", Integer.valueOf(PrefWnd.getTodayUsageNotyPriority(context)));
        DumpWriter.writeEntry(sb, "daily_usage_noty", Boolean.valueOf(PrefWnd.isDailyUsageReminder(context)));
        DumpWriter.writeEntry(sb, "du_noty_vibrate", Boolean.valueOf(PrefWnd.isDailyUsageNotyVibrate(context)));
        DumpWriter.writeEntry(sb, "du_noty_light", Boolean.valueOf(PrefWnd.isDailyUsageNotyLight(context)));
        DumpWriter.writeEntry(sb, "du_noty_sound", PrefWnd.getDailyUsageNotySound(context));
        DumpWriter.writeEntry(sb, "install_app_noty", Boolean.valueOf(PrefWnd.isNotyAppInstall(context)));
        DumpWriter.writeEntry(sb, "ia_daily_noty", Boolean.valueOf(PrefWnd.isNotyDailyInstall(context)));
        DumpWriter.writeEntry(sb, "ia_noty_vibrate", Boolean.valueOf(PrefWnd.isNotyVibrate(context)));
        DumpWriter.writeEntry(sb, "ia_noty_light", Boolean.valueOf(PrefWnd.isNotyLight(context)));
        DumpWriter.writeEntry(sb, "ia_noty_sound", PrefWnd.getNotyRingtone(context));
        // Stored durations are in milliseconds and are printed as whole seconds. For example,
        // 90500 ms becomes "90" with the suffix 's', because integer division truncates.
        DumpWriter.writeEntry(sb, "highlight_high_usage_timeline", new Object[]{Long.valueOf(PrefWnd.getHighlightUsageTimeTimeline(context) / 1000L), Character.valueOf('s')});
        DumpWriter.writeEntry(sb, "high_usage_reminder", Boolean.valueOf(PrefWnd.isHighUsageReminder(context)));
        DumpWriter.writeEntry(sb, "hur_quote", Boolean.valueOf(PrefWnd.isHighUsageQuoteEnabled(context)));
        DumpWriter.writeEntry(sb, "hur_dont_remind_today_btn", Boolean.valueOf(PrefWnd.PrefWndFragment.getPrefs().getBoolean("show_dont_remind_today", true)));
        DumpWriter.writeEntry(sb, "hur_dont_remind_anymore_btn", Boolean.valueOf(PrefWnd.PrefWndFragment.getPrefs().getBoolean("show_dont_remind_anymore", false)));
        DumpWriter.writeEntry(sb, "hur_noty_type", Integer.valueOf(PrefWnd.getHighUsageNotyType(context)));
        DumpWriter.writeEntry(sb, "hur_noty_sound", PrefWnd.getHighUsageNotySound(context));
        DumpWriter.writeEntry(sb, "hur_noty_vibrate", Boolean.valueOf(PrefWnd.isHighUsageNotyVibrate(context)));
        DumpWriter.writeEntry(sb, "high_app_usage_enable", Boolean.valueOf(PrefWnd.isHighAppUsageEnabled(context)));
        DumpWriter.writeEntry(sb, "hau_default_time", new Object[]{Long.valueOf(PrefWnd.getHighUsageTime(context) / 1000L), Character.valueOf('s')});
        DumpWriter.writeEntry(sb, "hau_dont_remind_next_time", new Object[]{Long.valueOf(PrefWnd.getHighUsageDontRemindTime(context) / 1000L), Character.valueOf('s')});
        DumpWriter.writeEntry(sb, "hau_count", Integer.valueOf(UsageMonitor.getInstance(context).countActiveApps()));
        DumpWriter.writeEntry(sb, "high_category_usage_enable", Boolean.valueOf(PrefWnd.isHighAppUsageEnabled(context)));
        DumpWriter.writeEntry(sb, "hcu_default_time", new Object[]{Long.valueOf(PrefWnd.getHighCatUsageTime(context) / 1000L), Character.valueOf('s')});
        DumpWriter.writeEntry(sb, "hcu_dont_remind_next_time", new Object[]{Long.valueOf(PrefWnd.getHighUsageDontRemindTime(context) / 1000L), Character.valueOf('s')});
        // Per-category limit rows are listed only when at least one uid has an active limit. With
        // a count of 0 the cursor is never opened.
        int countActiveUids = UsageMonitor.getInstance(context).countActiveUids();
        DumpWriter.writeEntry(sb, "hcu_count", Integer.valueOf(countActiveUids));
        if (countActiveUids > 0) {
            Cursor queryAllPkgs = UsageDao.queryAllPkgs(context);
            // A null cursor is reported as zero categories so that the section still shows up in
            // the report.
            if (queryAllPkgs == null) {
                sb.append("hcu_categories");
                sb.append(":0$\n");
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss", Locale.US);
                int i = 0;
                do {
                    // The counter goes up before the skip test, so rows whose column 2 is -1 still
                    // use a number. For example, skipping the second row prints rows 1 and 3.
                    i++;
                    // Column 1 is the limit duration (-1 means the default limit), column 2 a time
                    // printed with the yy/MM/dd pattern, column 3 a label and column 4 an id shown
                    // after '#'.
                    long j = queryAllPkgs.getLong(1);
                    long j2 = queryAllPkgs.getLong(2);
                    String string = queryAllPkgs.getString(3);
                    int i2 = queryAllPkgs.getInt(4);
                    if (j2 != -1L) {
                        String time = simpleDateFormat.format(Long.valueOf(j2));
                        // A duration of -1 is shown as "default". Any other value goes through
                        // DateHelper.formatDuration.
                        String duration = j == -1L ? "default" : DateHelper.formatDuration(context, j, 2);
                        sb.append(i);
                        sb.append(':');
                        sb.append(string);
                        sb.append(" #");
                        sb.append(i2);
                        sb.append(',');
                        sb.append(duration);
                        sb.append(',');
                        sb.append(time);
                        sb.append("$\n");
                    }
                } while (queryAllPkgs.moveToNext());
                // The cursor is closed only after the whole walk. An exception thrown while
                // reading a row would skip this close.
                queryAllPkgs.close();
            }
        }
        DumpWriter.writeEntry(sb, "high_total_usage_enable", Boolean.valueOf(PrefWnd.isHighTotalUsageEnabled(context)));
        DumpWriter.writeEntry(sb, "htu_remind_time", new Object[]{Long.valueOf(PrefWnd.getHighTotalUsageTime(context) / 1000L), Character.valueOf('s')});
        DumpWriter.writeEntry(sb, "htu_last_remind", DateHelper.formatTimestamp(PrefWnd.getLastHighTotalUsageRemindTime(context)));
        DumpWriter.writeEntry(sb, "htu_dont_remind_next_time", new Object[]{Long.valueOf(PrefWnd.getHighUsageDontRemindTime(context) / 1000L), Character.valueOf('s')});
        DumpWriter.writeEntry(sb, "high_phone_check_enable", Boolean.valueOf(PrefWnd.isHighPhoneCheckEnabled(context)));
        DumpWriter.writeEntry(sb, "hpc_remind_count", Integer.valueOf(PrefWnd.getHighPhoneCheckCount(context)));
        DumpWriter.writeEntry(sb, "hpc_last_remind", DateHelper.formatTimestamp(PrefWnd.PrefWndFragment.getPrefs().getLong("last_phone_check_remind_time", 0L)));
        DumpWriter.writeEntry(sb, "bubble_enable", Boolean.valueOf(PrefWnd.isBubbleEnabled(context)));
        DumpWriter.writeEntry(sb, "bubble_show_when", Integer.valueOf(PrefWnd.getBubbleShowWhen(context)));
        DumpWriter.writeEntry(sb, "bubble_bg", Integer.toHexString(PrefWnd.PrefWndFragment.getPrefs().getInt("bubble_bg_color", -2130706433)));
        DumpWriter.writeEntry(sb, "bubble_text", Integer.toHexString(PrefWnd.PrefWndFragment.getPrefs().getInt("bubble_text_color", -805306368)));
        DumpWriter.writeEntry(sb, "app_col_w", Integer.valueOf(PrefWnd.getColW(context)));
        DumpWriter.writeEntry(sb, "app_sort", Integer.valueOf(PrefWnd.getSortV3(context)));
        DumpWriter.writeEntry(sb, "app_reverse_sort", Boolean.valueOf(PrefWnd.isAlRvsSort(context)));
        DumpWriter.writeEntry(sb, "install_col_w", Integer.valueOf(PrefWnd.getIlColW(context)));
        DumpWriter.writeEntry(sb, "install_sort", Integer.valueOf(PrefWnd.getIlSort(context)));
        DumpWriter.writeEntry(sb, "usage_col_w", Integer.valueOf(PrefWnd.getUlColW(context)));
        DumpWriter.writeEntry(sb, "usage_sort", Integer.valueOf(PrefWnd.getUlSort(context)));
        long[] ilTimeRange = PrefWnd.getIlTimeRange(context);
        long currentTimeMillis = System.currentTimeMillis();
        // Long.MIN_VALUE marks an unset end of the install-log range. Either unset end is replaced
        // by the current time, so an open range prints "now to now" or "start to now".
        if (ilTimeRange[0] == Long.MIN_VALUE) {
            ilTimeRange[0] = currentTimeMillis;
        }
        if (ilTimeRange[1] == Long.MIN_VALUE) {
            ilTimeRange[1] = currentTimeMillis;
        }
        DumpWriter.writeEntry(sb, "install_log_times", new Object[]{DateHelper.formatTimestamp(ilTimeRange[0]), " to ", DateHelper.formatTimestamp(ilTimeRange[1])});
        DumpWriter.writeEntry(sb, "export_path", PrefWnd.getExportPath(context));
        boolean isAutoExportEnabled = PrefWnd.isAutoExportEnabled(context);
        DumpWriter.writeEntry(sb, "auto_export", Boolean.valueOf(isAutoExportEnabled));
        if (isAutoExportEnabled) {
            // The two arrays match by index, each bit naming one export type. For example, a mask
            // of 6 (2|4) lists ["usage", "daily_digest"]. Adding a type means adding to both
            // arrays and raising the loop bound of 7.
            int[] iArr = {2, 1, 4, 8, 32, 16, 64};
            String[] strArr = {"usage", "activity", "daily_digest", "checky", "notification", "install", "battery"};
            int autoExportTypesBits = PrefWnd.getAutoExportTypesBits(context);
            ArrayList<String> arrayList = new ArrayList<>();
            for (int i3 = 0; i3 < 7; i3++) {
                int i4 = iArr[i3];
                // Requires every bit of the single-bit mask to be set. For one-bit masks this is
                // the same as testing that bit.
                if ((autoExportTypesBits & i4) == i4) {
                    arrayList.add(strArr[i3]);
                }
            }
            DumpWriter.writeEntry(sb, "aex_daily", Boolean.valueOf(PrefWnd.PrefWndFragment.getPrefs().getBoolean("auto_export_daily", true)));
            DumpWriter.writeEntry(sb, "aex_types", arrayList);
            DumpWriter.writeEntry(sb, "aex_max_folder", Integer.valueOf(PrefWnd.getAutoExportMax(context)));
            DumpWriter.writeEntry(sb, "aex_daily_job", Integer.valueOf(AutoExportJobs.countDailyJobs(context)));
            DumpWriter.writeEntry(sb, "aex_1time_job", Integer.valueOf(AutoExportJobs.AutoExportOneTimeJob.countOneTimeJobs(context)));
            DumpWriter.writeEntry(sb, "aex_last_daily", DateHelper.formatTimestamp(PrefWnd.getAutoExportLastSent(context)));
        }
        DumpWriter.writeEntry(sb, "backup_restore_path", PrefWnd.getBackupRestorePath(context));
        DumpWriter.writeEntry(sb, "br_last_backup", DateHelper.formatTimestamp(PrefWnd.PrefWndFragment.getPrefs().getLong("last_backup", 0L)));
        DumpWriter.writeEntry(sb, "br_last_restore", DateHelper.formatTimestamp(PrefWnd.PrefWndFragment.getPrefs().getLong("last_restore", 0L)));
        boolean isAutoBackupEnabled = PrefWnd.isAutoBackupEnabled(context);
        DumpWriter.writeEntry(sb, "auto_backup", Boolean.valueOf(isAutoBackupEnabled));
        // Auto-backup details, like the auto-export block above, are written only when the feature
        // is on.
        if (isAutoBackupEnabled) {
            DumpWriter.writeEntry(sb, "abk_daily", Boolean.valueOf(PrefWnd.PrefWndFragment.getPrefs().getBoolean("auto_backup_daily", true)));
            DumpWriter.writeEntry(sb, "abk_max_folder", Integer.valueOf(PrefWnd.getAutoBackupMax(context)));
            DumpWriter.writeEntry(sb, "abk_daily_job", Integer.valueOf(AutoBackupJobs.countJobs(context)));
            DumpWriter.writeEntry(sb, "abk_1time_job", Integer.valueOf(AutoBackupJobs.AutoBackupOneTimeJob.countOneTimeJobs(context)));
            DumpWriter.writeEntry(sb, "abk_last_daily", DateHelper.formatTimestamp(PrefWnd.getAutoBackupLastSent(context)));
        }
        // Null widget id arrays count as zero widgets. The header and count are written even when
        // there are none.
        int[] widgetIds = WidgetMUAProvider.getWidgetIds(context);
        int length = widgetIds == null ? 0 : widgetIds.length;
        DumpWriter.writeHeader(sb, "most used apps widgets");
        DumpWriter.writeEntry(sb, "num", Integer.valueOf(length));
        if (length > 0) {
            for (int i5 : widgetIds) {
                WidgetSettings load = WidgetSettings.load(context, i5);
                // Bottom text sizes 0, 1 and 2 have names. Any other value is printed as its plain
                // number, so a new size still shows up in reports.
                String valueOf = load.bottomTextSize == 0 ? "normal" : load.bottomTextSize == 1 ? "medium" : load.bottomTextSize == 2 ? "large" : StringUtils2.newBuilder("").append(load.bottomTextSize).toString();
                sb.append("#");
                sb.append(i5);
                sb.append(", btn size=");
                sb.append(valueOf);
                sb.append("$\n");
                sb.append("  col=");
                sb.append(load.columnCount);
                sb.append(" row=");
                sb.append(load.rowCount);
                sb.append("$\n");
                sb.append("  w,h=(");
                sb.append(load.minWidth);
                sb.append(',');
                sb.append(load.minHeight);
                sb.append(")-(");
                sb.append(load.maxWidth);
                sb.append(',');
                sb.append(load.maxHeight);
                sb.append(")$\n");
            }
        }
        int[] widgetIds2 = WidgetUsageProvider.getWidgetIds(context);
        int length2 = widgetIds2 == null ? 0 : widgetIds2.length;
        DumpWriter.writeHeader(sb, "usage widgets");
        DumpWriter.writeEntry(sb, "num", Integer.valueOf(length2));
        if (length2 > 0) {
            for (int i6 : widgetIds2) {
                WidgetUsageStore load2 = WidgetUsageStore.load(context, i6);
                // Unknown widget modes are printed as "unknown(n)", so a mode value added later
                // still appears with its number.
                String valueOf2 = load2.mode == 0 ? "MODE_DEFAULT" : load2.mode == 1 ? "MODE_TIMELINE_EXPANDED" : load2.mode == 2 ? "MODE_TOP_APPS_EXPANDED" : StringUtils2.appendWithNumber(StringUtils2.newBuilder("unknown("), load2.mode, ")");
                sb.append("#");
                sb.append(i6);
                sb.append(", ");
                sb.append(valueOf2);
                sb.append("$\n");
                sb.append("  col=");
                sb.append(load2.columns);
                sb.append(" row=");
                sb.append(load2.rows);
                sb.append("$\n");
                sb.append("  w,h=(");
                sb.append(load2.minWidth);
                sb.append(',');
                sb.append(load2.minHeight);
                sb.append(")-(");
                sb.append(load2.maxWidth);
                sb.append(',');
                sb.append(load2.maxHeight);
                sb.append(")$\n");
            }
        }
        // For the 1x1 tracking widgets only the count is written; their settings are not dumped.
        int[] widgetIds3 = EnableTrackUsage1x1WidgetProvider.getWidgetIds(context);
        int length3 = widgetIds3 == null ? 0 : widgetIds3.length;
        DumpWriter.writeHeader(sb, "enable track usage 1x1 widgets");
        DumpWriter.writeEntry(sb, "num", Integer.valueOf(length3));
    }

    /**
     * Appends a numbered list of running processes and services, built from ActivityManager and
     * cached in static fields on AppThemeUtils. Each line is "n:pkg[/class][:ongoing]$\n"; for
     * example, "1:com.example/com.example.Svc:ongoing".
     */
    public static void appendRunningServices(Context context, StringBuilder sb) {
        DumpWriter.writeHeader(sb, "running service");
        long currentTimeMillis = System.currentTimeMillis();
        long elapsed = currentTimeMillis - AppThemeUtils.runningServicesTime;
        int i = 0;
        ArrayList<InviteListener> list;
        // The cached list is reused when it was built less than a second ago
        if (elapsed < 0L || elapsed >= 1000L || (list = AppThemeUtils.runningServices) == null) {
            // The shared list is cleared and refilled in place, not replaced. Any caller still
            // holding the old reference will see the new contents.
            ArrayList<InviteListener> cached = AppThemeUtils.runningServices;
            if (cached == null) {
                AppThemeUtils.runningServices = new ArrayList<>(32);
            } else {
                cached.clear();
            }
            list = AppThemeUtils.runningServices;
            Context applicationContext = context.getApplicationContext();
            applicationContext.getPackageName();
            ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService("activity");
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            int count = runningAppProcesses == null ? 0 : runningAppProcesses.size();
            for (int j = 0; j < count; j++) {
                ActivityManager.RunningAppProcessInfo processInfo = runningAppProcesses.get(j);
                // The process flags field is read by reflection after PermissionUtils prepares it.
                // A missing field or a failed read counts as flags 0.
                PermissionUtils.initProcessInfoFields();
                Field field = PermissionUtils.flagsField;
                int flags;
                if (field != null) {
                    try {
                        flags = field.getInt(processInfo);
                    } catch (Throwable e) {
                        flags = 0;
                    }
                } else {
                    flags = 0;
                }
                boolean ongoing;
                // Flag bit 1 forces ongoing and bit 2 forces not ongoing. Otherwise a process
                // counts as ongoing when its importance is at least 100 and below 170 with reason
                // code 0. Only ongoing processes are listed, each with no class name.
                if ((flags & 1) != 0) {
                    ongoing = true;
                } else if ((flags & 2) != 0) {
                    ongoing = false;
                } else {
                    int importance = processInfo.importance;
                    ongoing = importance >= 100 && importance < 170 && processInfo.importanceReasonCode == 0;
                }
                if (ongoing) {
                    InviteListener inviteListener = new InviteListener();
                    inviteListener.ongoing = true;
                    inviteListener.pkg = processInfo.processName;
                    inviteListener.className = null;
                    list.add(inviteListener);
                }
            }
            // At most 1000 services are fetched. Only started services with a nonzero pid and
            // without bit 8 (persistent process) in their flags are kept, and each keeps its own
            // foreground flag as "ongoing".
            List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(1000);
            if (runningServices != null) {
                for (ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
                    if (!serviceInfo.started && serviceInfo.clientLabel == 0 || (serviceInfo.flags & 8) != 0 || !serviceInfo.started
                            || serviceInfo.pid == 0) {
                        continue;
                    }
                    InviteListener inviteListener = new InviteListener();
                    inviteListener.ongoing = serviceInfo.foreground;
                    inviteListener.pkg = serviceInfo.service.getPackageName();
                    inviteListener.className = serviceInfo.service.getClassName();
                    list.add(inviteListener);
                }
            }
            // The timestamp is set only after a full rebuild, so a call that throws part way
            // leaves the old time. The next call will then see an expired cache and rebuild again.
            AppThemeUtils.runningServicesTime = currentTimeMillis;
        }
        for (InviteListener inviteListener : list) {
            i++;
            sb.append(i);
            sb.append(':');
            sb.append(inviteListener.pkg);
            if (inviteListener.className != null) {
                sb.append('/');
                sb.append(inviteListener.className);
            }
            if (inviteListener.ongoing) {
                sb.append(":ongoing");
            }
            sb.append("$\n");
        }
    }

    /**
     * Appends notification details (API 23 and above), then device, storage, mount, root, Play
     * services, power and lock-screen facts. Entries marked with a leading '*' flag values that
     * differ from the expected state.
     */
    public static void appendSystemInfo(Context context, StringBuilder sb) {
        // The whole notification section needs API 23 because getActiveNotifications was added in
        // that release.
        if (Build.VERSION.SDK_INT >= 23) {
            DumpWriter.writeHeader(sb, "notification info");
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager == null) {
                sb.append("*no notification manager$\n");
            } else {
                StatusBarNotification[] statusBarNotificationArr;
                if (Build.VERSION.SDK_INT >= 23) {
                    try {
                        // A failure is logged through AppContext and treated as no active
                        // notifications. The channel listing below still runs.
                        statusBarNotificationArr = notificationManager.getActiveNotifications();
                    } catch (Exception e) {
                        AppContext.logError(e, "getActiveNotifications", true);
                        statusBarNotificationArr = null;
                    }
                } else {
                    statusBarNotificationArr = null;
                }
                if (statusBarNotificationArr != null && statusBarNotificationArr.length > 0) {
                    context.getPackageName();
                    for (StatusBarNotification statusBarNotification : statusBarNotificationArr) {
                        sb.append("noty #");
                        sb.append(statusBarNotification.getId());
                        sb.append(":");
                        // Titles are cut to 32 characters and texts to 16 by
                        // CommonUtils.ellipsize, which keeps each line short.
                        sb.append(CommonUtils.ellipsize(PermissionUtils.getNotificationExtra(statusBarNotification, "android.title"), 32));
                        sb.append("$\n");
                        sb.append("  ");
                        sb.append(CommonUtils.ellipsize(PermissionUtils.getNotificationExtra(statusBarNotification, "android.text"), 16));
                        Notification notification3;
                        // Bit 512 of Notification.flags is FLAG_GROUP_SUMMARY, which marks the
                        // summary entry of a bundled group.
                        boolean z = Build.VERSION.SDK_INT >= 21 && (notification3 = statusBarNotification.getNotification()) != null
                                && (notification3.flags & 512) != 0;
                        if (z) {
                            sb.append(", group_summary");
                        }
                        // Group membership and the group key are shown only on API 24 and above,
                        // where StatusBarNotification.isGroup exists.
                        if (Build.VERSION.SDK_INT >= 24 ? statusBarNotification.isGroup() : false) {
                            sb.append(", in_group(");
                            Notification notification2;
                            String group;
                            if (Build.VERSION.SDK_INT >= 21 && (notification2 = statusBarNotification.getNotification()) != null) {
                                group = notification2.getGroup();
                            } else {
                                group = null;
                            }
                            sb.append(group);
                            sb.append(')');
                        }
                        Notification notification;
                        String channelId;
                        // Channel ids exist only from API 26. Before that, or with no notification
                        // object, the channel part is left out.
                        if (Build.VERSION.SDK_INT >= 26 && (notification = statusBarNotification.getNotification()) != null) {
                            channelId = notification.getChannelId();
                        } else {
                            channelId = null;
                        }
                        if (channelId != null) {
                            sb.append(", channel(");
                            sb.append(channelId);
                            sb.append(')');
                        }
                        sb.append("$\n");
                    }
                }
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= 26) {
                    // Channel groups are listed only on API 28 and above. Blocked groups get a
                    // leading '*'.
                    if (sdk > 27) {
                        List<NotificationChannelGroup> notificationChannelGroups = notificationManager.getNotificationChannelGroups();
                        if (notificationChannelGroups != null) {
                            for (NotificationChannelGroup notificationChannelGroup : notificationChannelGroups) {
                                sb.append((Build.VERSION.SDK_INT < 28 ? false : notificationChannelGroup.isBlocked()) ? "*" : "");
                                sb.append("group:");
                                sb.append(notificationChannelGroup.getId());
                                sb.append('(');
                                sb.append(notificationChannelGroup.getName());
                                sb.append(')');
                                sb.append("$\n");
                            }
                        }
                    }
                    List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
                    if (notificationChannels != null) {
                        for (NotificationChannel notificationChannel : notificationChannels) {
                            int importance = notificationChannel.getImportance();
                            String importanceName;
                            // Maps NotificationManager importance constants to names. Unlisted
                            // values become "IMPORTANCE_UNKNOWN(n)", so new levels still show up
                            // with their number.
                            if (importance == -1000) {
                                importanceName = "IMPORTANCE_UNSPECIFIED";
                            } else if (importance == 0) {
                                importanceName = "IMPORTANCE_NONE";
                            } else if (importance == 1) {
                                importanceName = "IMPORTANCE_MIN";
                            } else if (importance == 2) {
                                importanceName = "IMPORTANCE_LOW";
                            } else if (importance == 3) {
                                importanceName = "IMPORTANCE_DEFAULT";
                            } else if (importance == 4) {
                                importanceName = "IMPORTANCE_HIGH";
                            } else if (importance != 5) {
                                importanceName = StringUtils2.joinWithNumber("IMPORTANCE_UNKNOWN(", importance, ")");
                            } else {
                                importanceName = "IMPORTANCE_MAX";
                            }
                            // A channel with importance 0 (IMPORTANCE_NONE) is blocked by the
                            // user, and its line is prefixed with '*'.
                            boolean z2 = importance == 0;
                            boolean z3 = notificationChannel.getSound() != null;
                            boolean shouldVibrate = notificationChannel.shouldVibrate();
                            boolean shouldShowLights = notificationChannel.shouldShowLights();
                            boolean canBypassDnd = notificationChannel.canBypassDnd();
                            boolean canShowBadge = notificationChannel.canShowBadge();
                            int lockscreenVisibility = notificationChannel.getLockscreenVisibility();
                            String visibilityName;
                            // Maps the lock-screen visibility constants to names. Unlisted values
                            // print as "VISIBILITY_UNKNOWN(n)".
                            if (lockscreenVisibility == -1000) {
                                visibilityName = "VISIBILITY_NO_OVERRIDE";
                            } else if (lockscreenVisibility == -1) {
                                visibilityName = "VISIBILITY_SECRET";
                            } else if (lockscreenVisibility == 0) {
                                visibilityName = "VISIBILITY_PRIVATE";
                            } else if (lockscreenVisibility != 1) {
                                visibilityName = StringUtils2.joinWithNumber("VISIBILITY_UNKNOWN(", lockscreenVisibility, ")");
                            } else {
                                visibilityName = "VISIBILITY_PUBLIC";
                            }
                            sb.append(z2 ? "*" : "");
                            sb.append("channel:");
                            sb.append(notificationChannel.getId());
                            sb.append('(');
                            sb.append(notificationChannel.getName());
                            sb.append(')');
                            sb.append(", ");
                            sb.append(importanceName);
                            sb.append(z3 ? ", sound" : "");
                            sb.append(shouldVibrate ? ", vibrate" : "");
                            sb.append(shouldShowLights ? ", led" : "");
                            sb.append(canShowBadge ? ", badge" : "");
                            sb.append(canBypassDnd ? ", pass_dnd" : "");
                            // -1000 means the channel keeps the app default, so no lock-screen
                            // part is written for it.
                            if (lockscreenVisibility != -1000) {
                                sb.append(", lock screen ");
                                sb.append(visibilityName);
                            }
                            sb.append("$\n");
                        }
                    }
                }
            }
        }
        // i3 holds the SDK level for the storage checks further down in this method.
        DateFormat dateFormat = DumpWriter.getDateFormat();
        int i3 = Build.VERSION.SDK_INT;
        DumpWriter.writeHeader(sb, "system info");
        DumpWriter.writeEntry(sb, "manufacture", Build.MANUFACTURER);
        DumpWriter.writeEntry(sb, "brand", Build.BRAND);
        DumpWriter.writeEntry(sb, "device", Build.DEVICE);
        DumpWriter.writeEntry(sb, "model", Build.MODEL);
        DumpWriter.writeEntry(sb, "product", Build.PRODUCT);
        DumpWriter.writeEntry(sb, "version.release", Build.VERSION.RELEASE);
        DumpWriter.writeEntry(sb, "version.codename", Build.VERSION.CODENAME);
        DumpWriter.writeEntry(sb, "build", Build.DISPLAY);
        DumpWriter.writeEntry(sb, "sdk_version", Integer.valueOf(i3));
        // A preview SDK number is written only on API 23 and above, and only when it is nonzero,
        // meaning a preview build.
        if (Build.VERSION.SDK_INT >= 23) {
            int previewSdk = Build.VERSION.PREVIEW_SDK_INT;
            if (previewSdk != 0) {
                DumpWriter.writeEntry(sb, "preview_sdk_version", Integer.valueOf(previewSdk), Integer.valueOf(0));
            }
        }
        SequenceState sequenceState = SequenceState.getInstance();
        // SequenceState caches the two feature checks per process. '\0' means not yet checked, and
        // 'y' or 'n' holds the result; a missing PackageManager is stored as 'n'.
        if (sequenceState.nextChar == '\0') {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                sequenceState.nextChar = packageManager.hasSystemFeature("com.google.android.feature.ANDROID_ONE_EXPERIENCE") ? 'y' : 'n';
            } else {
                sequenceState.nextChar = 'n';
            }
        }
        boolean isAndroidOne = sequenceState.nextChar == 'y';
        SequenceState sequenceState2 = SequenceState.getInstance();
        if (sequenceState2.lastChar == '\0') {
            PackageManager packageManager2 = context.getPackageManager();
            if (packageManager2 != null) {
                sequenceState2.lastChar = packageManager2.hasSystemFeature("com.google.android.apps.dialer.GO_EXPERIENCE") ? 'y' : 'n';
            } else {
                sequenceState2.lastChar = 'n';
            }
        }
        boolean isAndroidGo = sequenceState2.lastChar == 'y';
        // When both features are present, "Android One" wins, because only one google_experience
        // entry is written.
        if (isAndroidOne || isAndroidGo) {
            DumpWriter.writeEntry(sb, "*google_experience", isAndroidOne ? "Android One" : "Android Go");
        }
        if (DumpWriter.getMiuiName().length() > 0) {
            DumpWriter.writeEntry(sb, "*miui_os", DumpWriter.getMiuiName(), Character.valueOf('('), Integer.valueOf(DumpWriter.getMiuiVersion()), Character.valueOf(')'));
        }
        if (DumpWriter.getLineageVersion() != 0) {
            DumpWriter.writeEntry(sb, "*lineage_os", new Object[]{Character.valueOf('v'), Integer.valueOf(DumpWriter.getLineageVersion())});
        }
        // API 29 and above write one hidden-API check result. API 28 writes both the pre-P and the
        // P variants.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 29) {
            DumpWriter.writeEntry(sb, "hidden_api_warning", DumpWriter.checkHiddenApi(context, false));
        } else if (sdk >= 28) {
            DumpWriter.writeEntry(sb, "hidden_api_warning_pre_p", DumpWriter.checkHiddenApi(context, true));
            DumpWriter.writeEntry(sb, "hidden_api_warning_p", DumpWriter.checkHiddenApi(context, false));
        }
        if (Build.VERSION.SDK_INT >= 28) {
            // This is a separate check from the system property. On API 29 and above it adds a
            // second hidden_api_warning entry after the one above.
            DumpWriter.writeEntry(sb, "hidden_api_warning", Boolean.valueOf(DumpWriter.getSystemPropInt("ro.art.hiddenapi.warning", 0) == 1));
        }
        DumpWriter.writeEntry(sb, "lang(cur)", LocaleManager.toLocaleTag(LocaleManager.getCurrentLocale(context)));
        DumpWriter.writeEntry(sb, "lang(sys)", LocaleManager.toLocaleTag(LocaleManager.getSystemLocale()));
        // Boot time is computed as wall-clock now minus elapsedRealtime, so changing the clock
        // shifts the printed time.
        DumpWriter.writeEntry(sb, "last_boot", dateFormat.format(Long.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime())));
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // Devices with under 1,000,000,000 bytes of total memory get a "/GO" marker. For
            // example, 900,000,000 bytes prints "avail/total/GO, threshold".
            boolean isLowRam = memoryInfo.totalMem < 1000000000L;
            // The key becomes "*mem" and ":low_mem" is added when the system reports low memory.
            DumpWriter.writeEntry(sb, memoryInfo.lowMemory ? "*mem" : "mem", CommonUtils.formatByteSize(memoryInfo.availMem, 2, true), Character.valueOf('/'),
                    CommonUtils.formatByteSize(memoryInfo.totalMem, 2, true), isLowRam ? "/GO, " : ", ", CommonUtils.formatByteSize(memoryInfo.threshold, 2, true),
                    memoryInfo.lowMemory ? ":low_mem" : "");
        }
        File externalStorageFile = DumpWriter.getExternalStorageFile();
        sb.append("external storage path:");
        DumpWriter.writeFileInfo(context, sb, externalStorageFile);
        sb.append("$\n");
        // Stays "unknown" if reading the storage state throws.
        String storageState = "unknown";
        try {
            storageState = Environment.getExternalStorageState();
        } catch (Throwable unused4) {
        }
        DumpWriter.writeEntry(sb, "external storage mount", storageState);
        boolean isRemovable = Environment.isExternalStorageRemovable();
        DumpWriter.writeEntry(sb, "external storage removable", Boolean.valueOf(isRemovable));
        DumpWriter.writeEntry(sb, "external storage emulated", Boolean.valueOf(DumpWriter.isStorageEmulated()));
        if (externalStorageFile != null) {
            try {
                StatFs statFs = new StatFs(externalStorageFile.getPath());
                // Uses the older int-returning StatFs methods. Available bytes are blocks times
                // block size; for example, 1000 blocks of 4096 bytes is 4,096,000.
                long blockSize = statFs.getBlockSize();
                long availableBlocks = statFs.getAvailableBlocks();
                sb.append("external storage total:");
                sb.append(DumpWriter.getTotalBytes(statFs));
                // On API 26 and above with emulated storage, a second size is shown in
                // parentheses: total bytes if the storage is removable, free bytes otherwise.
                if (Build.VERSION.SDK_INT >= 26 && DumpWriter.isStorageEmulated()) {
                    sb.append("(");
                    sb.append(CommonUtils.formatByteSizeWithUnit(isRemovable ? DumpWriter.getTotalBytes(statFs) : DumpWriter.getFreeBytes(statFs), 1));
                    sb.append(")");
                }
                sb.append("$\n");
                // Any StatFs failure is swallowed. A line that was already started may then lack
                // its "$\n" ending.
                DumpWriter.writeEntry(sb, "external storage avail", Long.valueOf(availableBlocks * blockSize));
            } catch (Exception unused5) {
            }
        }
        // External files dirs are listed only on API 19 and above. Null entries, such as an
        // unmounted volume, are skipped.
        if (i3 >= 19) {
            try {
                File[] externalFilesDirs = DumpWriter.getExternalFilesDirs(context, (String) null);
                if (externalFilesDirs != null) {
                    for (File file : externalFilesDirs) {
                        if (file != null) {
                            DumpWriter.writeFileDetail(context, false, sb, file);
                        }
                    }
                }
            } catch (Throwable unused6) {
            }
        }
        // Clears DumpWriter's mount cache before reading the mounts path directly.
        DumpWriter.resetMountCache();
        BufferedReader reader = null;
        ArrayList<String> lines;
        try {
            lines = new ArrayList<>();
            // "file" is placed as the first list element, ahead of the trimmed, non-empty lines
            // read from DumpWriter.mountsPath.
            lines.add("file");
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(DumpWriter.mountsPath)));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                String trimmed = line.trim();
                if (trimmed.length() == 0) {
                    continue;
                }
                lines.add(trimmed);
            }
        } catch (Exception e) {
            // On a read error the reader is closed and lines is set to null, which sends the parse
            // below to the readLines fallback.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
            lines = null;
        } catch (Throwable e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
            throw e;
        }
        // lines is non-null only when the read succeeded, so reader was opened and is closed here.
        if (lines != null) {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
        Object[] asecInfo;
        // The labelled block lets the fallback give up early with asecInfo null, skipping the
        // device search.
        parseMounts:
        {
            // If the direct read failed, the cache is reset again and the mounts file is read
            // through DumpWriter.readLines. A second failure is reported as "asec:null".
            if (lines == null) {
                DumpWriter.resetMountCache();
                lines = DumpWriter.readLines(new String[]{DumpWriter.mountsFile});
                if (lines == null) {
                    asecInfo = null;
                    break parseMounts;
                }
            }
            // Lines are trimmed again and nulls become empty strings, because the fallback path's
            // lines have not been cleaned.
            int size = lines.size();
            for (int i6 = 0; i6 < size; i6++) {
                String line = lines.get(i6);
                lines.set(i6, line == null ? "" : line.trim());
            }
            String sourceToken = DumpWriter.sourceToken;
            String pathPrefix = DumpWriter.pathPrefix;
            String mountPrefix = DumpWriter.mountPrefix;
            boolean hasMountPrefix = false;
            String device = null;
            // Find the device whose mount line refers to the source token
            for (String line : lines) {
                if (!hasMountPrefix && line.startsWith(mountPrefix)) {
                    hasMountPrefix = true;
                }
                if (line.indexOf(sourceToken) > 0) {
                    int space = line.indexOf(' ');
                    if (space > 0) {
                        String candidate = line.substring(0, space);
                        if (candidate.startsWith(pathPrefix)) {
                            space++;
                            int nextSpace = line.indexOf(' ', space);
                            if (nextSpace > 0 && line.substring(space, nextSpace).equals(sourceToken)) {
                                device = candidate;
                                break;
                            }
                        }
                    }
                }
            }
            // If no line matched but some line starts with mountPrefix, the first field of the
            // first line starting with pathPrefix is used as the device.
            if (device == null && hasMountPrefix) {
                for (String line : lines) {
                    if (line.startsWith(pathPrefix)) {
                        int space = line.indexOf(' ');
                        if (space > 0) {
                            device = line.substring(0, space);
                            break;
                        }
                    }
                }
            }
            // The mount point is the second field of the first line that starts with the device
            // and whose second field is not sourceToken.
            String mountPoint = null;
            if (device != null) {
                for (String line : lines) {
                    if (line.startsWith(device)) {
                        int space = line.indexOf(' ');
                        if (space > 0) {
                            space++;
                            int nextSpace = line.indexOf(' ', space);
                            if (nextSpace > 0) {
                                String point = line.substring(space, nextSpace);
                                if (!point.equals(sourceToken)) {
                                    mountPoint = point;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Element 0 is whether a device was found and element 1 the mount point, which may be
            // null. Only the path is printed, and only when the device is defined.
            asecInfo = new Object[2];
            asecInfo[0] = device != null;
            asecInfo[1] = mountPoint;
        }
        if (asecInfo == null) {
            DumpWriter.writeEntry(sb, "asec", (Object) null);
        } else {
            boolean asecDefined = (Boolean) asecInfo[0];
            String asecPath = (String) asecInfo[1];
            DumpWriter.writeFlag(sb, "asec defined", asecDefined);
            if (asecDefined) {
                DumpWriter.writeEntry(sb, "asec path", asecPath);
            }
        }
        // Adoptable-storage and encryption properties are read only on API 23 and above.
        if (i3 >= 23) {
            DumpWriter.writeFlag(sb, "adoptable_has", DumpWriter.getSystemPropBool("vold.has_adoptable", false));
            DumpWriter.writeFlag(sb, "adoptable_force", DumpWriter.getSystemPropBool("persist.fw.force_adoptable", false));
            String adoptableProp = DumpWriter.getSystemProp("persist.sys.adoptable");
            if (!TextUtils.isEmpty(adoptableProp)) {
                DumpWriter.writeEntry(sb, "*adoptable_prop", adoptableProp);
            }
            boolean isEncrypted = StorageUtils.isEncrypted();
            DumpWriter.writeEntry(sb, "device_encrypted", Boolean.valueOf(isEncrypted));
            // The encryption type is written only when ro.crypto.state equals "encrypted" (case
            // ignored). Otherwise the entry gets a null value.
            if (isEncrypted) {
                DumpWriter.writeEntry(sb, "encrypted_type",
                        "encrypted".equalsIgnoreCase(DumpWriter.getSystemProp("ro.crypto.state", ""))
                        ? DumpWriter.getSystemProp("ro.crypto.type", "").toLowerCase(Locale.US) : null);
            }
            DumpWriter.writeEntry(sb, "primary_physical", Boolean.valueOf(DumpWriter.getSystemPropBool("ro.vold.primary_physical", false)));
        }
        // Each secondary storage is labelled with its 1-based position out of the full array
        // length, and empty entries still count. For example, ["a", "", "b"] prints "(1/3)" and
        // "(3/3)".
        String[] secondaryStorages = DumpWriter.getSecondaryStorages();
        if (secondaryStorages != null && secondaryStorages.length > 0) {
            int length2 = secondaryStorages.length;
            int index = 0;
            for (String str9 : secondaryStorages) {
                index++;
                if (!TextUtils.isEmpty(str9)) {
                    DumpWriter.writeStorageEntry(context, str9, String.format(Locale.US, "2nd external storage(%d/%d)", new Object[]{index, length2}), true, sb);
                }
            }
        }
        // The data directory is reported through the same helper as the secondary storages.
        DumpWriter.writeStorageEntry(context, Environment.getDataDirectory().getPath(), "internal storage", true, sb);
        if (i3 >= 19) {
            try {
                File filesDir = context.getFilesDir();
                if (filesDir != null) {
                    DumpWriter.writeFileDetail(context, true, sb, filesDir);
                }
            } catch (Throwable unused7) {
            }
        }
        DumpWriter.writeStorageDetails(context, sb);
        // StorageManager volumes exist from API 24. Each line gives the UUID and state, then
        // PRIMARY, EMULATED and REMOVABLE tags and the description when present.
        if (Build.VERSION.SDK_INT >= 24) {
            StorageManager storageManager = (StorageManager) context.getSystemService("storage");
            if (storageManager != null) {
                for (StorageVolume storageVolume : storageManager.getStorageVolumes()) {
                    sb.append("storage volume uuid:");
                    sb.append(storageVolume.getUuid());
                    sb.append('(');
                    sb.append(storageVolume.getState());
                    sb.append(')');
                    if (storageVolume.isPrimary()) {
                        sb.append(',');
                        sb.append("PRIMARY");
                    }
                    if (storageVolume.isEmulated()) {
                        sb.append(',');
                        sb.append("EMULATED");
                    }
                    if (storageVolume.isRemovable()) {
                        sb.append(',');
                        sb.append("REMOVABLE");
                    }
                    String description = storageVolume.getDescription(context);
                    if (description != null) {
                        sb.append(',');
                        sb.append(description);
                    }
                    sb.append("$\n");
                }
            }
        }
        DumpWriter.writeEntry(sb, "env android root", System.getenv("ANDROID_ROOT"));
        DumpWriter.writeEntry(sb, "env external storage", System.getenv("EXTERNAL_STORAGE"));
        DumpWriter.writeEntry(sb, "env secondary storage", System.getenv("SECONDARY_STORAGE"));
        if (Build.VERSION.SDK_INT >= 19) {
            for (UriPermission uriPermission : context.getContentResolver().getPersistedUriPermissions()) {
                // Persisted URI grants print their access letters together. Read plus write gives
                // "rw", followed by the persisted time.
                DumpWriter.writeEntry(sb, uriPermission.getUri().toString(), uriPermission.isReadPermission() ? "r" : "", uriPermission.isWritePermission() ? "w" : "", ", ", dateFormat.format(Long.valueOf(uriPermission.getPersistedTime())));
            }
        }
        DumpWriter.writeMounts(context, sb);
        DumpWriter.writeEntry(sb, "SELinux enforcing", Boolean.valueOf(RootChecker.isSelinuxEnforcing()));
        DumpWriter.writeEntry(sb, "BusyBox", RootChecker.hasBusybox() ? RootChecker.getBusyboxVersion() : "no");
        DumpWriter.writeEntry(sb, "ToyBox", RootChecker.hasToybox() ? RootChecker.getToyboxVersion() : "no");
        boolean isRooted = RootChecker.isDeviceRooted();
        DumpWriter.writeFlag(sb, "rooted", isRooted);
        // The Xposed installer package is looked up only on rooted devices. A missing package
        // throws and is swallowed, so nothing is written.
        if (isRooted) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo("de.robv.android.xposed.installer", 0);
                if (packageInfo != null) {
                    DumpWriter.writeEntry(sb, "*xposed", packageInfo.versionName, Character.valueOf('('), Integer.valueOf(packageInfo.versionCode), Character.valueOf(')'));
                }
            } catch (Throwable unused8) {
            }
        }
        // A null version array means Play services is not installed, and the line gets a leading
        // '*'. Otherwise element 0 is the version name and element 1 the value shown in
        // parentheses.
        Object[] playServicesVersion = CommonUtils.getPlayServicesVersion(context);
        sb.append(playServicesVersion == null ? "*" : "");
        sb.append("google play services:");
        String notInstalled = "not installed";
        if (playServicesVersion == null) {
            sb.append("not installed");
        } else {
            sb.append((String) playServicesVersion[0]);
            sb.append('(');
            sb.append(playServicesVersion[1]);
            sb.append(')');
        }
        // Availability is checked separately from installation, so an installed but unusable Play
        // services shows both a version and "not available".
        if (!CommonUtils.isPlayServicesAvailable(context)) {
            sb.append(", ");
            sb.append("not available");
        }
        sb.append("$\n");
        PackageInfo vendingInfo = DumpWriter.getPackageInfoOrNull(context, "com.android.vending");
        String versionName;
        if (vendingInfo != null) {
            versionName = vendingInfo.versionName;
        } else {
            versionName = null;
        }
        sb.append(versionName == null ? "*" : "");
        sb.append("google play:");
        // The Play Store line reuses the "not installed" text when its package info cannot be
        // found.
        sb.append(versionName != null ? versionName : notInstalled);
        sb.append("$\n");
        PowerManager powerManager;
        boolean powerSaveMode;
        // Power-saver state needs API 21. On older devices, or without a PowerManager, it counts
        // as off and no line is written.
        if (Build.VERSION.SDK_INT >= 21 && (powerManager = (PowerManager) context.getSystemService("power")) != null) {
            powerSaveMode = powerManager.isPowerSaveMode();
            DumpWriter.writeFlag(sb, "power saver on", powerSaveMode);
        } else {
            powerSaveMode = false;
        }
        // The location behaviour in power saver is shown only on API 28 and above while saver is
        // on. Any mode other than 0 (NO_CHANGE) is marked with '*'.
        if (Build.VERSION.SDK_INT >= 28 && powerSaveMode) {
            int locationPowerSaveMode = context.getSystemService(PowerManager.class).getLocationPowerSaveMode();
            sb.append(locationPowerSaveMode != 0 ? "*" : "");
            sb.append("loc mode when power saver on:");
            String modeName;
            if (locationPowerSaveMode == 0) {
                modeName = "NO_CHANGE";
            } else if (locationPowerSaveMode == 1) {
                modeName = "GPS_DISABLED_WHEN_SCREEN_OFF";
            } else if (locationPowerSaveMode == 2) {
                modeName = "ALL_DISABLED_WHEN_SCREEN_OFF";
            } else if (locationPowerSaveMode != 3) {
                modeName = StringUtils2.joinWithNumber("UNKNOWN(", locationPowerSaveMode, ")");
            } else {
                modeName = "FOREGROUND_ONLY";
            }
            sb.append(modeName);
            sb.append("$\n");
        }
        String lockScreenNoty;
        boolean showAll;
        // Lock-screen notifications default to 0 (hidden) when the setting is missing. "show all"
        // needs both settings nonzero, and a nonzero first setting with a zero second one means
        // "hide sensitive".
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (Settings.Secure.getInt(contentResolver, "lock_screen_show_notifications", 0) == 0) {
                lockScreenNoty = "hide all";
                showAll = false;
            } else if (Settings.Secure.getInt(contentResolver, "lock_screen_allow_private_notifications", 0) != 0) {
                lockScreenNoty = "show all";
                showAll = true;
            } else {
                lockScreenNoty = "hide sensitive";
                showAll = false;
            }
        } catch (Throwable unused9) {
            // If reading settings throws, the state is reported as "show all" without the '*'
            // marker.
            lockScreenNoty = "show all";
            showAll = true;
        }
        sb.append(showAll ? "" : "*");
        sb.append("noty on locked screen:");
        sb.append(lockScreenNoty);
        sb.append("$\n");
        // The usage-stats permission and settings availability are written only when one of the
        // two platform checks passes.
        if (PermissionUtils.isOreoOrLater() || ForegroundUtils.isLollipop()) {
            DumpWriter.writeEntry(sb, "usage stats permission", PermissionUtils.hasUsageStatsPermission(context));
            DumpWriter.writeEntry(sb, "usage stats settings", PermissionUtils.canOpenUsageAccessSettings(context));
        }
    }

    /**
     * Appends licence or licence-check state, and only in the main process. Other processes add
     * nothing. writeLogFile calls it twice: once into the report and once into a fresh builder for
     * the log file.
     */
    public static void appendRootStatus(Context context, StringBuilder sb) {
        ProcessGuard processGuard = ProcessGuard.getInstance();

        if (processGuard.isMainProcess(context)) {
            // When ProcessGuard is ready, a decoded status line is written, then one "License"
            // entry per purchase payload. A null purchase list adds no entries.
            if (processGuard.isReady) {
                sb.append(Base64Decoder.decode("UFJPIGxpY2Vuc2U6eWVz"));
                sb.append("$\n");

                List<LicenseEntry> purchases = LicenseActivity.getPurchases();

                if (purchases != null) {
                    for (LicenseEntry licenseEntry : purchases) {
                        DumpWriter.writeEntry(sb, Base64Decoder.decode("TGljZW5zZQ=="), licenseEntry.getPayload());
                    }
                }
            } else {
                // result is -1 when nothing was decided, 0 when the file was read with no match
                // and 1 when a match was found. Only -1 leads to the package check below.
                int result = -1;
                boolean z2 = false;

                // Scan the decoded file for any of the decoded entries
                readHosts:
                {
                    String hostsPath;
                    try {
                        // A decoding failure leaves the labelled block early with result still -1.
                        hostsPath = new String(ByteDecoder.decodeBytes("L2V0Yy9ob3N0cw=="));
                    } catch (ValidationException e) {
                        break readHosts;
                    }

                    // Every entry in StorageCheck.encodedFiles is decoded before reading. If any
                    // one fails, no scanning is done.
                    int length = StorageCheck.encodedFiles.length;
                    String[] blacklist = new String[length];

                    try {
                        for (int i = 0; i < StorageCheck.encodedFiles.length; i++) {
                            blacklist[i] = new String(ByteDecoder.decodeBytes(StorageCheck.encodedFiles[i]));
                        }
                    } catch (ValidationException e) {
                        break readHosts;
                    }

                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(new InputStreamReader(new FileInputStream(hostsPath)));
                        // Resets result inside the try, so a read error leaves it at -1 and falls
                        // through to the package check.
                        result = -1;

                        while (true) {
                            String line = reader.readLine();

                            if (line == null) break;

                            // Text after '#' is ignored. The rest is lowercased with Locale.US and
                            // tested for a substring match against each decoded entry.
                            int commentIndex = line.indexOf('#');
                            if (commentIndex >= 0) {
                                line = line.substring(0, commentIndex);
                            }

                            for (String entry : blacklist) {
                                if (entry != null && line.toLowerCase(Locale.US).contains(entry)) {
                                    result = 1;
                                    break;
                                }
                            }

                            // Reading stops at the first matching line. Otherwise the whole file
                            // is read, and reaching the end with no match turns -1 into 0.
                            if (result == 1) break;
                        }

                        reader.close();

                        if (result == -1) result = 0;
                    } catch (Exception e) {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e2) {
                            }
                        }
                    } catch (Throwable e) {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e2) {
                            }
                        }
                        throw e;
                    }
                }

                // A successful read decides the flag alone: 1 sets it and 0 leaves it false.
                if (result >= 0) {
                    if (result == 1) {
                        z2 = true;
                    }
                } else if (RootChecker.isDeviceRooted()) {
                    PackageManager packageManager = context.getPackageManager();

                    for (String encoded : StorageCheck.encodedPackages) {
                        String packageName;

                        try {
                            // An entry that fails to decode is skipped, not treated as a match.
                            packageName = new String(ByteDecoder.decodeBytes(encoded));
                        } catch (ValidationException e) {
                            continue;
                        }

                        try {
                            // getApplicationInfo throws NameNotFoundException for a missing
                            // package. That is caught, and the loop moves to the next name.
                            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                            if (info != null) {
                                z2 = true;
                                break;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }
                }

                DumpWriter.writeFlag(sb, "na", z2);
            }
        }
    }

    @Override
    public String getScreenName() {
        // The fixed screen name for this activity, returned to BaseAdActivity.
        return "/Log";
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must provide toolbar, pager and indicator views, because requireView is used
        // for each of them.
        setContentView(R.layout.log_wnd);
        SetSupportActionBar(R.id.toolbar);
        ViewPager viewPager = (ViewPager) requireView(R.id.pager);
        LogTabAdapter logTabAdapter = new LogTabAdapter(this);
        this.adapter = logTabAdapter;
        FragmentActivity activity = logTabAdapter.activity;
        // The pager adapter is built from the tab adapter and the support FragmentManager of the
        // tab adapter's activity.
        viewPager.setAdapter(new AppLogHost.AppLogPagerAdapter(logTabAdapter, activity, activity.getSupportFragmentManager()));
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) requireView(R.id.indicator);
        // The fill colour is the theme's secondary colour, and the unselected page colour is
        // derived from it by ColorHelper.
        int themeSecondaryColor = AppThemeUtils.getThemeSecondaryColor(this);
        circlePageIndicator.setPageColor(ColorHelper.getPageColor(themeSecondaryColor));
        circlePageIndicator.setFillColor(themeSecondaryColor);
        // Attached after setAdapter because CirclePageIndicator.setViewPager rejects a pager that
        // has no adapter.
        circlePageIndicator.setViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds the log_wnd menu, which contains the action_send item handled below, after the base
        // class menu.
        getMenuInflater().inflate(R.menu.log_wnd, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregisters this activity as an ad callback before destruction so ActivityLauncher does
        // not keep calling a destroyed activity.
        ActivityLauncher.getInstance().removeCallback((InterstitialAdManager.AdCallback) this);
        super.onDestroy();
    }

    @Override
    public void onAdDismissed() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Selections while not visible are consumed without doing anything, which prevents
        // starting the send task from a background state.
        if (!IsVisible()) {
            return true;
        }
        if (menuItem.getItemId() != R.id.action_send) {
            return super.onOptionsItemSelected(menuItem);
        }
        // Opens the send task with the activity stored on the tab adapter and LogPage as its page
        // class.
        AppLogHost.SendLogTask.show(this.adapter.activity, LogPage.class);
        return true;
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Runs only on the first resume of the fragments: it shows the "/Ad/Log" ad if an ad
        // manager exists, then schedules the delayed restart.
        if (GetResumeFragmentsCalledCount() == 1) {
            AdManager adManager = (AdManager) GetAdManager();
            if (adManager != null) {
                adManager.showAd(this, "/Ad/Log");
            }
            ActivityLauncher.restartActivityDelayed((Activity) this);
        }
    }

    @Override
    public void setPendingAd(boolean z) {
    }

    /**
     * Appends the package-info part of the report to sb, followed by the other sections in a fixed
     * order, then writes a separate log file. Returns that file, or null if there is no file or
     * writing fails. The extra text str is added after the notification-block entries.
     */
    public static File writeLogFile(Context context, StringBuilder sb, String str) {
        AppContext2 instance = AppContext2.getInstance();
        String str3 = instance.versionName;
        String num = Integer.toString(instance.versionCode);
        DumpWriter.writeHeader(sb, "package info");
        DateFormat dateFormat = DumpWriter.getDateFormat();
        ApplicationInfo applicationInfo2 = context.getApplicationInfo();
        // The target SDK is read once here and reused later for the background-activity check.
        int targetSdkVersion = AppInfoUtil.getTargetSdkVersion(context);
        DumpWriter.writeEntry(sb, "pkg", context.getPackageName());
        DumpWriter.writeEntry(sb, "version", str3, Character.valueOf('('), num, Character.valueOf(')'));
        DumpWriter.writeEntry(sb, "target_sdk", Integer.valueOf(targetSdkVersion));
        DumpWriter.writeEntry(sb, "now", dateFormat.format(Long.valueOf(System.currentTimeMillis())));
        long[] buildTimes = new long[2];
        long time;
        try {
            // The jar entry name is derived by CommonUtils.xorWithKey from a fixed string and
            // Context's simple name. Its modification time in the installed package is used as the
            // build time.
            String xorWithKey = CommonUtils.xorWithKey("IAMPBxYdB20LCww", Context.class.getSimpleName());
            if (xorWithKey != null) {
                JarFile jarFile = new JarFile(context.getPackageCodePath());
                // A missing entry makes getJarEntry return null, and getTime then throws. The
                // catch logs the error and uses 0.
                time = jarFile.getJarEntry(xorWithKey).getTime();
                jarFile.close();
            } else {
                time = 0L;
            }
        } catch (Exception e) {
            AppContext.logError(e, "get build time err:", true);
            time = 0L;
        }
        buildTimes[0] = time;
        // The second build time is a fixed constant. Both times are printed with the dump date
        // format, separated by ':'.
        buildTimes[1] = 1590013745765L;
        DumpWriter.writeEntry(sb, "build_time", new Object[]{dateFormat.format(Long.valueOf(buildTimes[0])), Character.valueOf(':'), dateFormat.format(Long.valueOf(buildTimes[1]))});
        DumpWriter.writeEntry(sb, "build_tag", DumpWriter.getBuildTag(context));
        DumpWriter.writeEntry(sb, "1st install", dateFormat.format(Long.valueOf(DumpWriter.getFirstInstallTime(context))));
        long j;
        // The package's last update time. 0 is used if the lookup fails, which prints the epoch.
        try {
            j = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (Exception unused) {
            j = 0L;
        }
        DumpWriter.writeEntry(sb, "last update", dateFormat.format(Long.valueOf(j)));
        PackageManager packageManager = context.getPackageManager();
        boolean z2 = false;
        if (packageManager != null) {
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                // Bits 1 and 128 are ApplicationInfo.FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP, so
                // an updated system app also counts as a system app.
                if (applicationInfo != null && (applicationInfo.flags & 129) != 0) {
                    z2 = true;
                }
            } catch (Exception unused2) {
            }
        }
        DumpWriter.writeFlag(sb, "sys app", z2);
        String sourceDir;
        String str2;
        if (applicationInfo2 != null) {
            sourceDir = applicationInfo2.sourceDir;
            str2 = applicationInfo2.packageName;
        } else {
            sourceDir = null;
            str2 = null;
        }
        File file;
        // The base APK path is sourceDir when known, otherwise "/data/app/<pkg>.apk". If that file
        // is missing, /system/app and then /system/priv-app are tried; if none exists the path is
        // null.
        if (!TextUtils.isEmpty(str2)) {
            file = new File(sourceDir == null ? StringUtils2.joinStrings("/data/app/", str2, ".apk") : sourceDir);
            if (!file.exists()) {
                file = new File(StringUtils2.joinStrings("/system/app/", str2, ".apk"));
                if (!file.exists()) {
                    file = new File(StringUtils2.joinStrings("/system/priv-app/", str2, ".apk"));
                    if (!file.exists()) {
                        file = null;
                    }
                }
            }
        } else {
            file = null;
        }
        DumpWriter.writeEntry(sb, "apk base", file == null ? null : file.getAbsolutePath());
        // Split APK paths are written on API 21 and above, and only when the app has splits.
        if (Build.VERSION.SDK_INT >= 21) {
            String[] strArr = applicationInfo2.splitSourceDirs;
            if (strArr != null) {
                DumpWriter.writeEntry(sb, "apk split", Arrays.toString(strArr));
            }
        }
        // Installation on SD is marked with '*'. On API 26 and above the storage UUID is added in
        // parentheses.
        boolean isOnSdCard = StorageCheck.isOnSdCard(context);
        String star = "*";
        sb.append(isOnSdCard ? "*" : "");
        sb.append("on SD:");
        sb.append(isOnSdCard);
        if (Build.VERSION.SDK_INT >= 26) {
            sb.append('(');
            sb.append(applicationInfo2.storageUuid);
            sb.append(')');
        }
        sb.append("$\n");
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        // The one-element pid array in ForegroundUtils is shared and filled with this process id
        // before the memory query.
        ForegroundUtils.pidHolder[0] = android.os.Process.myPid();
        try {
            Debug.MemoryInfo[] processMemoryInfo = activityManager.getProcessMemoryInfo(ForegroundUtils.pidHolder);
            if (processMemoryInfo != null && processMemoryInfo.length > 0) {
                // Total PSS is given in kilobytes and is multiplied by 1024 to get bytes. For
                // example, 51,200 KB becomes 52,428,800 bytes. A failure or empty result gives 0.
                j = processMemoryInfo[0].getTotalPss() * 1024L;
            } else {
                j = 0L;
            }
        } catch (Exception unused3) {
            j = 0L;
        }
        DumpWriter.writeEntry(sb, "mem", CommonUtils.formatByteSize(j, 2, true));
        DumpWriter.writeEntry(sb, "pkg", DumpWriter.getBuildSummary(context, num));
        // loadSession and onBackground are called in this order before their fields are read.
        // onBackground is called twice: first to refresh pendingTime, then for the value shown as
        // "cu".
        AppContext sessionState = AppContext.getInstance();
        if (sessionState != null) {
            sessionState.loadSession();
            DumpWriter.writeEntry(sb, "sess cnt", Integer.valueOf(sessionState.sessionCount));
            // The nine parts print as "ad/<s>s,cu/<s>s,av/<s>s", with each time converted from
            // milliseconds to whole seconds.
            Object[] sessionTimes = new Object[9];
            sessionTimes[0] = "ad/";
            sessionState.onBackground();
            sessionTimes[1] = sessionState.pendingTime / 1000L;
            sessionTimes[2] = "s,";
            sessionTimes[3] = "cu/";
            sessionTimes[4] = sessionState.onBackground() / 1000L;
            sessionTimes[5] = "s,";
            sessionTimes[6] = "av/";
            sessionState.loadSession();
            sessionTimes[7] = sessionState.avgSessionTime / 1000L;
            sessionTimes[8] = 's';
            DumpWriter.writeEntry(sb, "sess time", sessionTimes);
        }
        // An installer other than the Play Store package is marked with '*'. An empty installer
        // name is printed as null.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        sb.append("com.android.vending".equals(installer) ? "" : "*");
        sb.append("installer:");
        sb.append(TextUtils.isEmpty(installer) ? null : installer);
        sb.append("$\n");
        sb.append("referrer:");
        HashMap<String, String> referrer = PermissionUtils.parseReferrerParams(context);
        // When no referrer data was parsed, "none" is printed instead of the fields.
        if (referrer == null) {
            sb.append("none");
        } else {
            // z3 stays true until the first field is written, so commas go only between fields.
            // For example, a source "a" and a campaign "x" give "s/a,c/x".
            boolean z3;
            str3 = referrer.get("utm_source");
            if (str3 != null) {
                sb.append("s/");
                sb.append(str3);
                z3 = false;
            } else {
                z3 = true;
            }
            str3 = referrer.get("utm_medium");
            if (str3 != null) {
                if (!z3) {
                    sb.append(",");
                }
                sb.append("m/");
                sb.append(str3);
                z3 = false;
            }
            str3 = referrer.get("utm_campaign");
            if (str3 != null) {
                if (!z3) {
                    sb.append(",");
                }
                sb.append("c/");
                sb.append(str3);
                z3 = false;
            }
            DateFormat dateFormat2 = DumpWriter.getDateFormat();
            // The "rc" and "ib" times come from the referrer preference store. A stored value of 0
            // means unset, and that field is left out.
            long rc = PermissionUtils.getReferrerStore(context).getLong("rc", 0L);
            if (rc != 0L) {
                if (!z3) {
                    sb.append(",");
                }
                sb.append("rc/");
                sb.append(dateFormat2.format(Long.valueOf(rc)));
                z3 = false;
            }
            long ib = PermissionUtils.getReferrerStore(context).getLong("ib", 0L);
            if (ib != 0L) {
                if (!z3) {
                    sb.append(",");
                }
                sb.append("ib/");
                sb.append(dateFormat2.format(Long.valueOf(ib)));
            }
        }
        sb.append("$\n");
        // Picture-in-picture details are written only on API 24 and above, when the device has the
        // feature.
        boolean z4 = Build.VERSION.SDK_INT >= 24 ? context.getPackageManager().hasSystemFeature("android.software.picture_in_picture") : false;
        if (z4) {
            String packageName = context.getPackageName();
            boolean hasPipActivity = false;
            if (Build.VERSION.SDK_INT >= 26) {
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 1);
                    if (info.activities != null) {
                        for (ActivityInfo info2 : info.activities) {
                            // Bit 4194304 is ActivityInfo.FLAG_SUPPORTS_PICTURE_IN_PICTURE. The
                            // first enabled activity that declares it is enough.
                            if (info2.enabled && (info2.flags & 4194304) != 0) {
                                hasPipActivity = true;
                                break;
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            if (hasPipActivity) {
                try {
                    boolean allowPip;
                    if (Build.VERSION.SDK_INT >= 26) {
                        int myUid = android.os.Process.myUid();
                        String packageName2 = context.getPackageName();
                        AppOpsManager appOpsManager = PermissionUtils.getAppOpsManager(context);
                        int mode;
                        // With no AppOpsManager the mode counts as 1 (ignored). A failing check
                        // counts as 2 (errored). Only mode 0 (allowed) reports PiP as allowed.
                        if (appOpsManager == null) {
                            mode = 1;
                        } else {
                            try {
                                mode = appOpsManager.checkOp("android:picture_in_picture", myUid, packageName2);
                            } catch (Exception e) {
                                mode = 2;
                            }
                        }
                        allowPip = mode == 0;
                    } else {
                        allowPip = false;
                    }
                    DumpWriter.writeEntry(sb, "allow-pip", allowPip);
                } catch (Throwable th2) {
                }
            }
        }

        String[] requestedPermissions = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo != null ? packageInfo.requestedPermissions : null;
            // An empty or missing permission list still writes the "denied permissions:" line,
            // with nothing after it.
            if (permissions == null || permissions.length <= 0) {
                sb.append("denied permissions:$\n");
            } else {
                sb.append("denied permissions:");
                int length = permissions.length;
                int i = 0;
                while (i < length) {
                    String str5 = permissions[i];
                    // Each requested permission that is not granted goes on its own indented line,
                    // with the "android.permission." prefix removed. For example, "  CAMERA".
                    if (!TextUtils.isEmpty(str5) && !PermissionUtils.hasAllPermissions(context, new String[]{str5})) {
                        sb.append('\n');
                        sb.append("  ");
                        if (str5.startsWith("android.permission.")) {
                            str5 = str5.substring("android.permission.".length());
                        }
                        sb.append(str5);
                    }
                    i++;
                }
                sb.append("$\n");
                // Kept only when the app requests at least one permission. The overlay and
                // write-settings checks below use it, and otherwise skip themselves.
                requestedPermissions = permissions;
            }
        } catch (Throwable th3) {
        }

        // The three bit masks 1, 2 and 4 select separate MMKV error lists. Each list is written
        // only when it is non-null.
        ArrayList<String> keysWithFlags = MmkvManager.findKeysWithFlags(1);
        if (keysWithFlags != null) {
            DumpWriter.writeEntry(sb, "*mmkv_create_err", keysWithFlags);
        }
        ArrayList<String> keysWithFlags2 = MmkvManager.findKeysWithFlags(2);
        if (keysWithFlags2 != null) {
            DumpWriter.writeEntry(sb, "*mmkv_crc_err", keysWithFlags2);
        }
        ArrayList<String> keysWithFlags3 = MmkvManager.findKeysWithFlags(4);
        if (keysWithFlags3 != null) {
            DumpWriter.writeEntry(sb, "*mmkv_flen_err", keysWithFlags3);
        }
        boolean notyBlocked = !NotificationManagerCompat.from(context).areNotificationsEnabled();
        DumpWriter.writeFlag(sb, "user blocks noty", notyBlocked);
        // Blocked channels are listed only if notifications are enabled for the app as a whole.
        // Channels with importance 0 are collected on API 26 and above, and an empty set is
        // dropped.
        if (!notyBlocked) {
            ArraySet<String> blockedChannels;
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                blockedChannels = new ArraySet<>(0);
                for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
                    if (channel.getImportance() == 0) {
                        blockedChannels.add(channel.getId());
                    }
                }
                if (blockedChannels.size() <= 0) {
                    blockedChannels = null;
                }
            } else {
                blockedChannels = null;
            }
            if (blockedChannels != null) {
                for (String channelId : blockedChannels) {
                    DumpWriter.writeEntry(sb, "*user blocks noty channel", channelId);
                }
            }
        }
        // The caller's extra text is added verbatim, without a "$\n" terminator being added here.
        if (str != null) {
            sb.append(str);
        }
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT >= 26) {
            // Apps targeting API 26 or higher are reported as blocked by the system without
            // checking. Otherwise the AppOps mode is read by reflection.
            if (targetSdkVersion >= 26) {
                DumpWriter.writeEntry(sb, "sys blocks bg activity", Boolean.valueOf(true));
            } else {
                int myUid = android.os.Process.myUid();
                String packageName = context.getPackageName();
                AppOpsManager appOpsManager = PermissionUtils.getAppOpsManager(context);
                int i2;
                if (appOpsManager == null) {
                    i2 = 1;
                } else {
                    // The method lookup runs once per process. The flag is set first, so a failed
                    // lookup leaves checkOpNoThrowMethod null and is not tried again.
                    if (!PermissionUtils.checkOpMethodLoaded) {
                        PermissionUtils.checkOpMethodLoaded = true;
                        try {
                            AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
                        } catch (NoSuchMethodException e) {
                        }
                        try {
                            PermissionUtils.checkOpNoThrowMethod = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
                        } catch (NoSuchMethodException e) {
                            PermissionUtils.checkOpNoThrowMethod = null;
                        }
                    }
                    Method method = PermissionUtils.checkOpNoThrowMethod;
                    if (method != null) {
                        try {
                            // Calls checkOpNoThrow with op 63 and this app's uid and package. A
                            // null result, a failed call or a missing method all count as mode 2.
                            Integer mode = (Integer) method.invoke(appOpsManager, 63, myUid, packageName);
                            if (mode != null) {
                                i2 = mode;
                            } else {
                                i2 = 2;
                            }
                        } catch (Exception e) {
                            i2 = 2;
                        }
                    } else {
                        i2 = 2;
                    }
                }
                // Mode 2 is reported as a system block. For other modes the user-block value is
                // true only for mode 1; for example, mode 0 prints "user blocks bg activity:false
                // (<description>)".
                if (i2 == 2) {
                    sb.append("*sys blocks bg activity:true");
                    sb.append(" (");
                    sb.append(PermissionUtils.describeAppOpsMode(i2));
                    sb.append(")$\n");
                } else {
                    sb.append(i2 == 1 ? "*" : "");
                    sb.append("user blocks bg activity:");
                    sb.append(i2 == 1);
                    sb.append(" (");
                    sb.append(PermissionUtils.describeAppOpsMode(i2));
                    sb.append(")$\n");
                }
            }
        }

        // Overlay and write-settings checks run on API 23 and above, and only for permissions the
        // app requests. The doze-whitelist state is written on those versions whether or not they
        // apply.
        if (Build.VERSION.SDK_INT >= 23) {
            if (requestedPermissions != null) {
                if (DumpWriter.containsEntry(requestedPermissions, "android.permission.SYSTEM_ALERT_WINDOW")) {
                    DumpWriter.writeEntry(sb, "can draw over other apps", PermissionUtils.canDrawOverlays(context));
                }
                if (DumpWriter.containsEntry(requestedPermissions, "android.permission.WRITE_SETTINGS")) {
                    DumpWriter.writeEntry(sb, "can modify system settings", PermissionUtils.canWriteSettings(context));
                }
            }
            DumpWriter.writeEntry(sb, "doze whitelist", ((PowerManager) context.getSystemService("power")).isIgnoringBatteryOptimizations(context.getPackageName()));
        }
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 28) {
            ActivityManager activityManager2;
            // Background restriction and the standby bucket are read on API 28 and above. z2 is
            // reused here for the restriction flag.
            if (sdk >= 28 && (activityManager2 = context.getSystemService(ActivityManager.class)) != null) {
                z2 = activityManager2.isBackgroundRestricted();
            } else {
                z2 = false;
            }
            DumpWriter.writeFlag(sb, "bg restricted", z2);
            int appStandbyBucket = context.getSystemService(UsageStatsManager.class).getAppStandbyBucket();
            // Buckets of 30 (FREQUENT) or above are marked with '*'. Values outside the named
            // constants print as "UNKNOWN(n)".
            sb.append(appStandbyBucket < 30 ? "" : star);
            sb.append("standby bucket:");
            switch (appStandbyBucket) {
                case 5:
                    str3 = "EXEMPTED";
                    break;
                case 10:
                    str3 = "ACTIVE";
                    break;
                case 20:
                    str3 = "WORKING_SET";
                    break;
                case 30:
                    str3 = "FREQUENT";
                    break;
                case 40:
                    str3 = "RARE";
                    break;
                case 50:
                    str3 = "NEVER";
                    break;
                default:
                    str3 = StringUtils2.joinWithNumber("UNKNOWN(", appStandbyBucket, ")");
                    break;
            }
            sb.append(str3);
            sb.append("$\n");
        }

        // Ad SDK version and consent are written only when AppContext.shouldReport is false. A
        // version lookup that throws or is empty prints "empty".
        if (!AppContext.getInstance().shouldReport()) {
            try {
                str3 = MobileAds.getVersionString();
            } catch (Throwable th4) {
                str3 = null;
            }
            DumpWriter.writeEntry(sb, "ad version", TextUtils.isEmpty(str3) ? "empty" : str3);
            int consent = AdsConsentHelper.getConsentCode(context);
            // Consent codes -1 to 2 have names. Any other code prints as "UNKNOWN(n)".
            if (consent == -1) {
                str3 = "UNKNOWN";
            } else if (consent == 0) {
                str3 = "NOT_EEA";
            } else if (consent == 1) {
                str3 = "PERSONALIZED_ADS";
            } else if (consent != 2) {
                str3 = StringUtils2.joinWithNumber("UNKNOWN(", consent, ")");
            } else {
                str3 = "NON_PERSONALIZED_ADS";
            }
            DumpWriter.writeEntry(sb, "ad consent", str3);
        }
        // Notification-listener state is written only where CommonUtils does not report a low-RAM
        // device. Otherwise the entry says access is not supported.
        if (CommonUtils.isNotLowRamDevice()) {
            if (Build.VERSION.SDK_INT >= 21) {
                DumpWriter.writeEntry(sb, "noty access granted", CommonUtils.isNotificationListenerEnabled(context));
                DumpWriter.writeEntry(sb, "noty srvc connected", NotyListenerSrvc.isListenerConnected());
            }
        } else {
            DumpWriter.writeEntry(sb, "*noty access supported", "no");
        }
        appendRootStatus(context, sb);
        str2 = ProcessGuard.getInstance().getBackgroundProcessName();
        // Launch counts are written when there is no background process name, or when the name
        // matches the main or background process. The background store's counts are added only
        // when a name is present.
        if (str2 == null || ProcessHelper.isMainOrBgProcessName(context, str2)) {
            LabeledEntry launchEntry = AppUsageStats.SingletonHolder.sInstance.store;
            AppUsageStats.appendCounts(launchEntry == null ? null : AppUsageStats.readCounts(launchEntry), null, sb);
            if (!TextUtils.isEmpty(str2)) {
                AppUsageStats.appendCounts(AppUsageStats.readCounts(SharedDataCache.get(context, AppUsageStats.toStoreKey(str2))), "bg ", sb);
            }
            // The two ratios are turned into whole percentages by rounding half up. For example,
            // 0.126 gives (12.6 + 0.5) truncated, which is 13.
            float[] killedByOs = AppUsageStats.computeRatios(context, str2);
            DumpWriter.writeEntry(sb, "app killed by sys", Integer.valueOf((int) ((killedByOs[0] * 100.0f) + 0.5f)), Character.valueOf('%'), Character.valueOf(','), Character.valueOf(' '), Integer.valueOf((int) ((killedByOs[1] * 100.0f) + 0.5f)), Character.valueOf('%'));
        }
        // The remaining sections follow in a fixed order; the report depends on this sequence.
        appendSettings(context, sb);
        GmailSender.appendDebugInfo(context, sb);
        AutoEmailHelper.appendEmailSettings(context, sb);
        appendSystemInfo(context, sb);
        JobUtils.dumpJobs(context, sb);
        DumpWriter.writeMiscInfo(context, sb);
        appendRunningServices(context, sb);
        File logFile;
        // No file if billing is not ready. The fallback handler is used when it exists and the
        // user has not purchased; otherwise the primary handler saves the file.
        if (!CommonUtils.isBillingReady()) {
            logFile = null;
        } else if (CommonUtils.fallbackHandler != null && !CommonUtils.isPurchased()) {
            logFile = CommonUtils.fallbackHandler.delegate.saveToFile(context);
        } else {
            logFile = CommonUtils.primaryHandler.delegate.saveToFile(context);
        }
        if (logFile != null) {
            // Root status is built into its own builder because the file does not receive the
            // report in sb. The file holds only this block and the four logs.
            StringBuilder rootStatus = new StringBuilder();
            appendRootStatus(context, rootStatus);
            String rootStatusText = rootStatus.toString();
            rootStatus.setLength(0);
            // Uses the same handlers that chose the file: main log from the primary handler,
            // background log from the fallback handler.
            String mainLog = new LogPathProvider().getMainLog(context);
            String bgLog = new LogPathProvider().getBackgroundLog(context);
            String importLog = new ImportLog(context).readLog();
            BufferedOutputStream stream = null;
            try {
                // Each part is encoded with the platform default charset and framed by "=== ...
                // ===" marker lines, in the order main, bg, import and power.
                stream = new BufferedOutputStream(new FileOutputStream(logFile), 2048);
                stream.write(rootStatusText.getBytes());
                stream.write("=== main log ===\n".getBytes());
                stream.write(mainLog.getBytes());
                stream.write("=== end of main log ===\n".getBytes());
                stream.write("=== bg log ===\n".getBytes());
                stream.write(bgLog.getBytes());
                stream.write("=== end of bg log ===\n".getBytes());
                stream.write("=== import log ===\n".getBytes());
                stream.write(importLog.getBytes());
                stream.write("=== end of import log ===\n".getBytes());
                stream.write("=== power log ===\n".getBytes());
                stream.write(PowerHistory.getLog(context).getBytes());
                stream.write("=== end of power log ===\n".getBytes());
                stream.close();
                return logFile;
            } catch (Exception e) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e1) {
                    }
                }
            } catch (Throwable e) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e1) {
                    }
                }
                throw e;
            }
            logFile = null;
        } else {
            // When no file could be chosen, the failure note is added to the report itself.
            sb.append("\nfailed to create internal log file!\n");
        }
        return logFile;
    }

    /**
     * Page fragment that supplies log text. The main log comes from CommonUtils.primaryHandler and
     * the background log from CommonUtils.fallbackHandler.
     */
    public static final class LogPathProvider extends AppLogHost.AppLogFragment {
        @Override
        public String getMainLog(Context context) {
            // Returns the primary handler's stored content. A null context or a missing handler
            // gives an empty string, so writeLogFile can encode the result without a null check.
            if (context != null) {
                PermissionHelper2 handler = CommonUtils.primaryHandler;
                if (handler != null) {
                    return handler.delegate.readContent(context);
                }
            }

            return "";
        }

        @Override
        public String getBackgroundLog(Context context) {
            // Reads through the fallback handler the same way, with "" as the result when there is
            // no context or no handler.
            if (context != null) {
                PermissionHelper2 handler = CommonUtils.fallbackHandler;
                if (handler != null) {
                    return handler.delegate.readContent(context);
                }
            }

            return "";
        }
    }
}
