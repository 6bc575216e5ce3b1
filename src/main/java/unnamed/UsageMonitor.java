/*
 * Caches usage entries per package and per uid, each with an lcTime and an huTime, loaded from a
 * content provider, and answers limit, remaining-time and monitoring queries from that cache.
 * Writes of lcTime update the cache at once and go to the database through BatchedContentOps.
 * Changes on the two observed URIs are debounced on the main thread and trigger UsageLoadTask,
 * which reads both tables, swaps the cache under the lock and broadcasts that the counts changed.
 * The static helpers schedule the next reminder through BgRecv and show a reminder as a toast, a
 * notification or a dialog according to the notification-type preference. Instance methods lock on
 * the static instance field, so they need getInstance to have run.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.bg.BgRecv;
import com.lorsaza.gphone.uninstaller.high.MyToastSrvc;
import com.lorsaza.gphone.uninstaller.high.ui.HUReminderForAppDlgWnd;
import com.lorsaza.gphone.uninstaller.high.ui.HUReminderForCategoryDlgWnd;
import com.lorsaza.gphone.uninstaller.high.ui.HUReminderForPhoneCheckDlgWnd;
import com.lorsaza.gphone.uninstaller.high.ui.HUReminderForTotalUsageDlgWnd;
import com.lorsaza.gphone.uninstaller.srvc.MainRecv;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 管理App使用时间的单例类。
 */
public final class UsageMonitor {
    /**
     * Assigned in the static block at the end, from the class name plus ".CntChanged";
     * UsageLoadTask broadcasts it after each successful load.
     */
    public static final String ACTION_CNT_CHANGED;
    /**
     * Volatile for the double-checked locking in getInstance; it is also the monitor for every
     * instance method, and locking on it while still null throws a NullPointerException.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile UsageMonitor instance;

    /**
     * Keyed by package; a load keeps only rows where the lcTime or huTime column is not -1, while
     * updateAppTime adds entries with both set to -1 before setting lcTime.
     */
    public final HashMap<String, TimedEntry> appUsage;
    public final SparseArray<ByteRange> uidUsage;
    public final ObserverState observerState;

    public static void refreshAll(Context ctx, boolean enableVibrate) {
        // One minute from now, with a null package and Integer.MIN_VALUE as category, the pair
        // every other helper uses for a reminder tied to no single app or category.
        scheduleCheck(ctx, null, Integer.MIN_VALUE, enableVibrate);
    }

    public static void clearAlert(Context ctx) {
        PrefWnd.setCheckPending(ctx, false);
    }

    public static NotificationManager cancelNotification(Context ctx, int id) {
        // Returns the manager so callers can post under the same id; null means the service is
        // unavailable and callers give up. Because the id is cancelled first, each post is a new
        // notification rather than an update.
        NotificationManager notyMan = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notyMan) {
            try {
                notyMan.cancel(id);
            } catch (Throwable ignored) {
            }
        }
        return notyMan;
    }

    /**
     * 取得UsageMonitor的单例对象。
     */
    public static UsageMonitor getInstance(Context ctx) {
        // The instance is published before its first load, and loadUsage(ctx, true) runs while
        // holding the class lock, so the first caller blocks for up to one second.
        if (null == instance)
            synchronized (UsageMonitor.class) {
                if (null == instance) {
                    instance = new UsageMonitor(ctx);
                    // 初始化。
                    instance.loadUsage(ctx, true);
                }
            }
        return instance;
    }

    /**
     * 取得App记录的时间点。
     */
    public long getLastTime(String pkg) {
        synchronized (UsageMonitor.instance) {
            TimedEntry ce = appUsage.get(pkg);
            // -1 when the package has no cached entry.
            return (null != ce) ? ce.lcTime : -1;
        }
    }

    /**
     * 取得类别的使用时间点。
     */
    public long getUidLastTime(int uid) {
        synchronized (UsageMonitor.instance) {
            ByteRange cc = uidUsage.get(uid);
            return (null != cc) ? cc.lcTime : -1;
        }
    }

    /**
     * 获取APP的剩余使用时间。
     */
    public long getRemainingTime(Context ctx, String appPkg) {
        // A package with no entry, or whose entry never expires, has no limit and gets
        // Long.MAX_VALUE.
        if (!isMonitored(appPkg)) {
            // 未监视，无限长。
            return Long.MAX_VALUE;
        }

        // 已经豁免。
        if (UsageIgnoredApps.getInstance(ctx).isIgnored(appPkg)) {
            return Long.MAX_VALUE;
        }

        long useTimeToday = UsageDao.getUseTimeToday(ctx, appPkg);
        // Goes negative once over the limit, for example a 3,600,000 ms limit with 4,000,000 ms
        // used today gives -400,000.
        return getAppLimit(ctx, appPkg) - useTimeToday;
    }

    /**
     * 更新App时间。
     */
    public void updateAppTime(Context ctx, String appPkg, long timestamp) {
        synchronized (UsageMonitor.instance) {
            TimedEntry ci = appUsage.get(appPkg);
            // A placeholder with both times -1 is created, so the package appears in the cache
            // before the next load reads its row.
            if (null == ci) {
                ci = new TimedEntry(appPkg, -1, -1);
                appUsage.put(appPkg, ci);
            }
            ci.lcTime = timestamp;

            Uri pkgUri = UsageDao.buildPkgUri(appPkg);
            ContentValues db = new ContentValues(1);
            db.put("lc_time", timestamp);

            // Only lc_time is written, with a single-value ContentValues for the package's URI.
            BatchedContentOps.insert(ctx, pkgUri, db);
        }
    }


    /**
     * 更新UID时间。
     */
    public void updateUidTime(Context ctx, int uid, long timestamp) {
        synchronized (UsageMonitor.instance) {
            ByteRange ci = uidUsage.get(uid);
            if (null == ci) {
                ci = new ByteRange(uid, -1, -1);
                uidUsage.put(uid, ci);
            }
            ci.lcTime = timestamp;

            // Same steps as updateAppTime, keyed by uid and written to the category URI.
            Uri pkgUri = UsageDao.buildCategoryUri(uid);
            ContentValues db = new ContentValues(1);
            db.put("lc_time", timestamp);

            BatchedContentOps.insert(ctx, pkgUri, db);
        }
    }

    /**
     * 获取 app 的使用时间上限，ms
     */
    public long getAppLimit(Context ctx, String appPkg) {
        synchronized (UsageMonitor.instance) {
            TimedEntry ci = appUsage.get(appPkg);
            // An huTime of -1 means no limit of its own, so the global preference applies.
            if ((null != ci) && (ci.huTime != -1)) {
                return ci.huTime;
            }
            return PrefWnd.getHighUsageTime(ctx);
        }
    }

    /**
     * 获取 类别 的使用时间上限，ms
     */
    public long getUidLimit(Context ctx, int uid) {
        synchronized (UsageMonitor.instance) {
            ByteRange bra = uidUsage.get(uid);
            // -1 here likewise falls back to the global category limit preference.
            if ((null != bra) && (bra.huTime != -1)) {
                return bra.huTime;
            }
            return PrefWnd.getHighCatUsageTime(ctx);
        }
    }

    /**
     * 是否正在监控。
     */
    public boolean isMonitored(String lcPos) {
        synchronized (UsageMonitor.instance) {
            TimedEntry ci = appUsage.get(lcPos);
            // True only when an entry exists and isNeverExpiring is false; lcPos is a package
            // name.
            return (null != ci) && !ci.isNeverExpiring();
        }
    }

    public UsageMonitor(Context ctx) {
        appUsage = new HashMap<>();
        uidUsage = new SparseArray<>();
        observerState = new ObserverState();

        // Instance field initializers run before this body, so observer is already built when it
        // is registered; the application context is used so that registration does not hold an
        // activity.
        ctx = ctx.getApplicationContext();
        ContentResolver cr = ctx.getContentResolver();
        // false for notifyForDescendants: only changes reported on exactly these URIs reach the
        // observer.
        cr.registerContentObserver(UsageColumns2.CONTENT_URI, false, observer);

        cr.registerContentObserver(HighCategoryUsageTable.CONTENT_URI, false, observer);
    }

    /**
     * 判断是否要重新载入。
     */
    public final ContentObserver observer = new BaseContentObserver() {
        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            ObserverState state = observerState;
            // Debounce: the pending reload is removed and posted again, so a burst of changes
            // within the delay yields a single reload after the last one.
            MainThreadPoster handler = MainThreadPoster.instance;
            state.busy = false;
            handler.removeCallbacks(state.callback);

            // A longer 200 ms delay while a load is running, otherwise 60 ms.
            long delayMs = UsageLoadTask.isLoading.get() ? 200 : 60;
            state.busy = true;
            handler.postDelayed(state.callback, delayMs);
        }
    };

    /**
     * 加载APP使用时间。
     */
    public final void loadUsage(Context ctx, boolean sync) {
        if (sync) {
            // Holding the task's monitor while execute starts keeps the notifyAll in
            // loadUsageFromDb from running before wait releases the monitor, so the wakeup cannot
            // be lost; wait gives up after 1000 ms.
            DelegatingTask task = new UsageLoadTask(ctx);
            synchronized (task) {
                task.delegate.execute();
                try {
                    task.wait(1000);
                } catch (InterruptedException ignored) {
                }
            }
        } else {
            // A load already in progress makes this run again once that load completes.
            // loadUsageFromDb checks the flag again itself.
            if (!UsageLoadTask.isLoading.get()) {
                DelegatingTask task = new UsageLoadTask(ctx);
                task.delegate.execute();
            } else {
                UsageLoadTask.reloadPending.set(true);
            }
        }
    }

    public static String getReminderTitle(Context ctx) {
        // Uses the quote text from preferences when enabled, else the app name.
        if (PrefWnd.isHighUsageQuoteEnabled(ctx)) {
            return PrefWnd.getHighUsageQuoteText(ctx);
        }
        return ctx.getString(R.string.app_name);
    }

    public static NotificationCompat.Builder buildNotification(Context ctx,
                                                               int iconResId, String contentTitle,
                                                               String contentText, PendingIntent contentIntent) {
        // The notification channel id comes back from ensureChannel for the "high_usage_reminder"
        // key.
        String notyCatId = AutoEmailHelper.ensureChannel(ctx, "high_usage_reminder");

        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(ctx, notyCatId);
        notiBuilder.setColor(AppThemeUtils.getAccentColor(ctx));
        notiBuilder.setSmallIcon(iconResId);

        notiBuilder.setAutoCancel(true);
        notiBuilder.setOnlyAlertOnce(true);

        notiBuilder.setContentTitle(contentTitle);

        notiBuilder.setContentText(contentText);
        notiBuilder.setTicker(contentText);

        notiBuilder.setContentIntent(contentIntent);

        notiBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        notiBuilder.setWhen(System.currentTimeMillis());
        return notiBuilder;
    }

    /**
     * 发送指定id的提醒通知。
     */
    public static void postNotification(Context ctx, int notyId, NotificationManager notyMan, NotificationCompat.Builder notiBuilder) {
        // setGroup is applied only on API 24 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notiBuilder.setGroup("over_use");
        }

        Uri notySound = PrefWnd.getHighUsageNotySound(ctx);
        if (null != notySound) {
            notiBuilder.setSound(notySound);
        }
        // The pattern alternates off and on durations in ms from a 0 ms start: 300 on, 200 off,
        // 100 on, 100 off, 100 on.
        if (PrefWnd.isHighUsageNotyVibrate(ctx)) {
            // 震动。
            notiBuilder.setVibrate(new long[]{
                    0, 300, 200, 100, 100, 100});
        }

        // A failing notify is swallowed, so the reminder is simply not shown.
        try {
            notyMan.notify(notyId, notiBuilder.build());
        } catch (Throwable ignored) {
        }
    }

    public static void scheduleAll(Context ctx, boolean ringAlert) {
        // The delay is the don't-remind duration from preferences; scheduleAt makes it absolute.
        scheduleAt(ctx, null, Integer.MIN_VALUE, PrefWnd.getHighUsageDontRemindTime(ctx), ringAlert);
    }

    /**
     * 设置在指定时长之后的下一次通知。
     */
    public static void scheduleAt(Context ctx, String pos, int catId, long future, boolean ringAlert) {
        // future arrives as a delay and becomes an absolute time, for example 600,000 becomes now
        // plus ten minutes.
        future += System.currentTimeMillis();
        BgRecv.setLastRemindTime(ctx, pos, catId, future, ringAlert);
    }

    /**
     * 设置下一次通知。
     */
    public static void scheduleCheck(Context ctx, String pos, int catId, boolean ringAlert) {
        long next = (1000 * 60); // 1 min
        next += System.currentTimeMillis();
        BgRecv.setLastRemindTime(ctx, pos, catId, next, ringAlert);
    }

    /**
     * 立即进行检查。
     */
    public static void scheduleImmediate(Context ctx, String pos,
                                         int catId, boolean ringAlert) {
        // Passes -1 in place of a time.
        BgRecv.setLastRemindTime(ctx, pos, catId, -1, ringAlert);
    }

    public static void scheduleNextCheck(Context ctx) {
        // Unlike scheduleAt, the stored value is passed as it is, with no current time added.
        long future = PrefWnd.getLastHighTotalUsageRemindTime(ctx);
        BgRecv.setLastRemindTime(ctx, null, Integer.MIN_VALUE,
                future, true);
    }

    /**
     * 显示检查手机指定次数的提醒。
     */
    public static void showPhoneCheckReminder(Context ctx, int checkTimes) {
        // The same choice runs in every show method: type 2 shows a toast and plays the alert,
        // type 1 posts a notification, any other value opens the dialog window.
        int notyType = PrefWnd.getHighUsageNotyType(ctx);

        // Locale.US keeps the count in ASCII digits; the bold markup is only for the toast and
        // dialog text, while the notification uses the plain times2.
        String times = String.format(Locale.US, "<b>%d</b>", checkTimes); // $NON-NLS-1$
        String msg = ctx.getString(R.string.phone_check_warning_fmt, times);

        if (notyType == 2) {
            MyToastSrvc.show(ctx, null, Integer.MIN_VALUE,
                    msg, 3);
            playAlert(ctx);
        } else if (notyType == 1) {

            String times2 = Integer.toString(checkTimes);
            // A fixed id, so a new phone-check reminder replaces the previous one.
            final int notyId = 201;
            NotificationManager notyMan = cancelNotification(ctx, notyId);
            if (null == notyMan) {
                return;
            }

            Resources res = ctx.getResources();
            String title = getReminderTitle(ctx);
            String contentText = res.getString(R.string.phone_check_warning2_fmt, times2);

            PendingIntent contentIntent = HUReminderForPhoneCheckDlgWnd.createPendingIntent(ctx, msg);

            NotificationCompat.Builder notiBuilder = buildNotification(ctx,
                    R.drawable.ic_phone_check_noty, title, contentText, contentIntent);
            // 发出通知。
            postNotification(ctx, notyId, notyMan, notiBuilder);
        } else {
            HUReminderForPhoneCheckDlgWnd.launch(ctx, msg, false);
        }
    }

    /**
     * 显示单个App超时的提醒。
     */
    public static void showAppReminder(Context ctx, String pkg, long timeRemaining) {
        int notyType = PrefWnd.getHighUsageNotyType(ctx);
        // The follow-up reminder is scheduled only while PinLock reports unlocked, and rings only
        // for toast or notification types.
        if (!PinLock.isLocked(ctx)) {
            // 设置下一次通知。
            boolean alertRing = (notyType == 2) || (notyType == 1);
            scheduleCheck(ctx, pkg, Integer.MIN_VALUE, alertRing);
        }

        String appName = AppUtils.getAppLabel(ctx, pkg);
        String diff = DateHelper.formatDuration(ctx, timeRemaining, 0, 2);
        diff = String.format("<b>%s</b>", diff); // $NON-NLS-1$

        if (notyType == 2) {
            // 显示Toast。
            MyToastSrvc.show(ctx, pkg, Integer.MIN_VALUE, buildMessage(ctx, appName, diff), 0);
            playAlert(ctx);
        } else if (notyType == 1) {
            // The notification text uses a second formatting of the same duration, with 1 as the
            // first mode argument and no bold markup.
            String diff2 = DateHelper.formatDuration(ctx, timeRemaining, 1, 2);
            // One id per package, for example "a" has hashCode 97 and gets 97 ^ 0xf0f0f0f0 =
            // 0xf0f0f091.
            final int notyId = pkg.hashCode() ^ 0xf0f0f0f0;
            NotificationManager notyMan = cancelNotification(ctx, notyId);
            if (null == notyMan) {
                return;
            }

            Resources res = ctx.getResources();
            PendingIntent contentIntent = HUReminderForAppDlgWnd.createPendingIntent(ctx, pkg,
                    buildMessage(ctx, appName, diff));

            String title = getReminderTitle(ctx);
            String contentText = res.getString(R.string.app_warning2_msg_fmt, appName, diff2);

            NotificationCompat.Builder notiBuilder = buildNotification(ctx,
                    R.drawable.ic_noty, title, contentText, contentIntent);

            // App图标作为大图标。
            Object[] iconInfo = AppUtils.toIconBitmap(AppUtils.getAppIcon(ctx, pkg), false);
            // Element 0 of the returned array is the bitmap; with no icon the notification keeps
            // only its small icon.
            Bitmap icon = (null != iconInfo) ? (Bitmap) iconInfo[0] : null;
            if (null != icon) {
                notiBuilder.setLargeIcon(icon);
            }
            // 发出通知。
            postNotification(ctx, notyId, notyMan, notiBuilder);
        } else {
            HUReminderForAppDlgWnd.show(ctx, pkg, buildMessage(ctx, appName, diff), false);
        }
    }

    public static void showTotalUsageReminder(Context ctx, long timeRemaining) {
        int notyType = PrefWnd.getHighUsageNotyType(ctx);
        // refreshAll schedules the next check for all apps one minute ahead.
        if (!PinLock.isLocked(ctx)) {
            // 设置下一次通知。
            refreshAll(ctx, (notyType == 2) || (notyType == 1));
        }

        String diff = DateHelper.formatDuration(ctx, timeRemaining, 0, 2);
        diff = String.format("<b>%s</b>", diff); // $NON-NLS-1$
        String msg = ctx.getString(R.string.total_usage_msg_fmt, diff);

        if (notyType == 2) {
            // 显示Toast。
            MyToastSrvc.show(ctx, null, Integer.MIN_VALUE,
                    msg, 2);
            playAlert(ctx);
        } else if (notyType == 1) {
            String diff2 = DateHelper.formatDuration(ctx, timeRemaining, 1, 2);
            // Fixed id for total-usage reminders, separate from the phone-check id 201.
            final int notyId = 202;
            NotificationManager notyMan = cancelNotification(ctx, notyId);
            if (null == notyMan) {
                return;
            }

            Resources res = ctx.getResources();
            String title = getReminderTitle(ctx);

            String contentText = res.getString(R.string.total_usage2_msg_fmt, diff2);

            PendingIntent contentIntent = HUReminderForTotalUsageDlgWnd.createPendingIntent(ctx, msg);

            NotificationCompat.Builder notiBuilder = buildNotification(ctx,
                    R.drawable.ic_noty, title, contentText, contentIntent);
            // 发出通知。
            postNotification(ctx, notyId, notyMan, notiBuilder);
        } else {
            HUReminderForTotalUsageDlgWnd.launch(ctx, msg, false);
        }
    }

    public static void scheduleRecheck(Context ctx, String pos, int category, boolean ringAlert) {
        // The recheck is set to the start of the next day, as computed by DateHelper.
        long future = DateHelper.startOfNextDay(System.currentTimeMillis());
        BgRecv.setLastRemindTime(ctx, pos, category,
                future, ringAlert);
    }

    public static void saveCheckTime(Context ctx) {
        // Stores the start of the next day, not the current time.
        PrefWnd.setLastCheckTime(ctx, DateHelper.startOfNextDay(System.currentTimeMillis()));
    }

    public static String buildMessage(Context ctx, String title, String diff) {
        // The title is bolded before it fills the format, as the duration already is.
        title = String.format("<b>%s</b>", title); // $NON-NLS-1$
        return ctx.getString(R.string.app_warning_msg_fmt, title, diff);
    }

    public static void showCategoryReminder(Context ctx, String pos, int categoryId, long timeRemaining) {
        int notyType = PrefWnd.getHighUsageNotyType(ctx);
        if (!PinLock.isLocked(ctx)) {
            // 设置下一次通知。
            boolean alertRing = (notyType == 2) || (notyType == 1);
            scheduleCheck(ctx, pos, categoryId, alertRing);
        }

        String catName = WidgetCatalog.InstanceHolder.INSTANCE.getLabel(categoryId).toString();
        String diff = DateHelper.formatDuration(ctx, timeRemaining, 0, 2);
        diff = String.format("<b>%s</b>", diff); // $NON-NLS-1$
        // The label is wrapped in category_name_fmt and then used in place of an app name.
        String catName2 = ctx.getString(R.string.category_name_fmt, catName);
        String msg = buildMessage(ctx, catName2, diff);

        if (notyType == 2) {
            // 显示Toast。
            MyToastSrvc.show(ctx, pos, categoryId, msg, 1);
            playAlert(ctx);
        } else if (notyType == 1) {

            String diff2 = DateHelper.formatDuration(ctx, timeRemaining, 1, 2);
            // One id per category, for example category 3 gives 1895825411.
            final int notyId = 1895825408 + categoryId;
            NotificationManager notyMan = cancelNotification(ctx, notyId);
            if (null == notyMan) {
                return;
            }

            Resources res = ctx.getResources();
            String title = getReminderTitle(ctx);

            String contentText = res.getString(R.string.app_warning2_msg_fmt,
                    catName2, diff2);

            PendingIntent contentIntent = HUReminderForCategoryDlgWnd.createPendingIntent(ctx, pos, categoryId, msg);

            NotificationCompat.Builder notiBuilder = buildNotification(ctx,
                    R.drawable.ic_noty, title, contentText,
                    contentIntent);
            // 发出通知。
            postNotification(ctx, notyId, notyMan, notiBuilder);
        } else {
            HUReminderForCategoryDlgWnd.show(ctx, pos, categoryId, msg, false);
        }
    }

    public static void playAlert(Context ctx) {
        // 报警。
        Uri notySound = PrefWnd.getHighUsageNotySound(ctx);
        // Plays the same sound and vibrate preferences that postNotification applies, for the
        // toast path, which has no notification of its own.
        if (null != notySound) {
            AppContext2.current().playUri(notySound);
        }

        if (PrefWnd.isHighUsageNotyVibrate(ctx)) {
            // 震动。
            VibrateUtils.vibrate(ctx);
        }
    }

    /**
     * 获取当前有监视任务的APP数量。
     */
    public int countActiveApps() {
        int count = 0;
        synchronized (UsageMonitor.instance) {
            for (TimedEntry ci : appUsage.values()) {
                // Same rule as isMonitored, so this counts the packages that have a limit in
                // force.
                if ((null != ci) && !ci.isNeverExpiring()) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * 获取当前有监视任务的 uid 数量。
     */
    public int countActiveUids() {
        // Counts with the same rule as countActiveApps: a next-check time is set.
        int count = 0;
        synchronized (UsageMonitor.instance) {
            int size = uidUsage.size();
            for (int i = 0; i < size; ++i) {
                ByteRange ci = uidUsage.valueAt(i);
                // Counts uid entries whose lcTime is not -1.
                if ((null != ci) && (ci.lcTime != -1)) {
                    ++count;
                }
            }
        }
        return count;
    }

    public static final class UsageLoadTask extends DelegatingTask {
        /**
         * Shared by all tasks so only one load runs at a time; loadUsage sets reloadPending when
         * it finds a load running.
         */
        public static AtomicBoolean isLoading = new AtomicBoolean(false);
        private static final AtomicBoolean reloadPending = new AtomicBoolean(false);
        public final Context ctx;

        public UsageLoadTask(Context c) {
            ctx = c;
        }

        @Override
        public void onPostExecute(Object result) {
            Boolean isDirty = (Boolean) result;
            // A null or false result means this task did not run a load, for example it lost the
            // compareAndSet, so it leaves the flag to the task that owns it.
            if (null == isDirty) {
                return;
            }
            if (!isDirty) {
                return;
            }

            // Cleared before reloadPending is checked, so the follow-up loadUsage starts a new
            // load instead of being deferred again.
            isLoading.set(false);
            if (reloadPending.getAndSet(false)) {
                getInstance(ctx).loadUsage(ctx, false);
            }

            // Both broadcasts are sent only once AppContext2 reports ready: a local one with
            // ACTION_CNT_CHANGED and an explicit one to MainRecv.
            if (AppContext2.current().ready) {
                LocalBroadcastManager _lbm = LocalBroadcastManager.getInstance(ctx);
                Intent intent = new Intent(ACTION_CNT_CHANGED);
                _lbm.sendBroadcast(intent);

                intent = new Intent(ctx, MainRecv.class);
                intent.setAction("com.lorsaza.gphone.uninstaller.ActionHighUsageAppsContentChanged");
                PermissionUtils.sendBroadcastSafely(ctx, intent);
            }
        }

        @Override
        public Object doInBackground(Object[] args) {
            return loadUsageFromDb();
        }

        public Boolean loadUsageFromDb() {
            // A second concurrent task returns false at once and leaves the cache as it is.
            if (!isLoading.compareAndSet(false, true)) {
                return false;
            }

            HashMap<String, TimedEntry> newAppUsage = new HashMap<>();
            Cursor c = UsageDao.queryAllHighUsage(ctx);
            if (null != c) {
                // Reads before moving, so it expects UsageDao to return either null or a cursor
                // already on its first row.
                do {
                    long ts = c.getLong(1);
                    long expiry = c.getLong(2);
                    String pkg = c.getString(3);
                    c.getLong(4);
                    // Columns 1 and 2 give lcTime and huTime; a row with both -1 is skipped, so
                    // the cache only holds packages with at least one value.
                    if ((ts != -1) || (expiry != -1)) {
                        newAppUsage.put(pkg, new TimedEntry(pkg, ts, expiry));
                    }
                } while (c.moveToNext());
                c.close();
            }
            SparseArray<ByteRange> newUidUsage = new SparseArray<>();
            c = UsageDao.queryAllPkgs(ctx);
            if (null != c) {
                do {
                    long ts = c.getLong(1);
                    long expiry = c.getLong(2);
                    c.getString(3);
                    // The uid comes from column 4, and the same both-minus-one rule applies.
                    int uid = c.getInt(4);
                    if ((ts != -1) || (expiry != -1)) {
                        newUidUsage.put(uid, new ByteRange(uid, ts, expiry));
                    }
                } while (c.moveToNext());
                c.close();
            }

            boolean isDirty = false;
            // The maps are built outside the lock, so readers wait only for the copy; SparseArray
            // has no putAll, so entries are copied one by one.
            synchronized (UsageMonitor.instance) {
                UsageMonitor instance = UsageMonitor.instance;
                instance.appUsage.clear();
                instance.appUsage.putAll(newAppUsage);
                instance.uidUsage.clear();
                {
                    int size = newUidUsage.size();
                    for (int i = 0; i < size; ++i) {
                        instance.uidUsage.put(newUidUsage.keyAt(i), newUidUsage.valueAt(i));
                    }
                }
                isDirty = true;
            }

            synchronized (this) {
                // Wakes a synchronous loadUsage that is waiting on this task.
                this.notifyAll();
            }
            return isDirty;
        }
    }

    static {
        // Built once when the class loads, before any load can broadcast it.
        ACTION_CNT_CHANGED = StringUtils2.buildName(UsageMonitor.class, new StringBuilder(), ".CntChanged"); // $NON-NLS-1$
    }

    /**
     * 数据变化后延迟重新载入的状态。
     */
    public static final class ObserverState {
        /**
         * Runs on the main thread after the debounce delay: clears busy, then starts an
         * asynchronous load through the singleton.
         */
        public final Action callback = new Action() {
            @Override
            public void run() {
                busy = false;
                AppContext2 ctx = AppContext2.current();
                UsageMonitor i = UsageMonitor.getInstance(ctx);
                i.loadUsage(ctx, false);
            }
        };
        // 已安排刷新。
        public boolean busy;
    }
}
