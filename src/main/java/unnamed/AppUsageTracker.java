/*
 * Tracks how long the foreground app has been in use. One process-wide instance holds the active
 * package, a start stamp on the elapsed-realtime clock, and wall-clock open and stop times, and
 * mirrors them to the app_usage_mgr preferences. switchActiveApp closes the running session into a
 * usage record, then either clears the counters or starts a new session with alarms, a bubble
 * refresh and a minute tick. Construction restores the saved session and, where supported, replays
 * the usage segments since then through restoreEvents. switchActiveApp writes a closed session
 * only while state is 1.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pair;

import com.lorsaza.gphone.uninstaller.bg.BgSrvc;
import com.lorsaza.gphone.uninstaller.bg.HighUsageBubbleSrvc;
import com.lorsaza.gphone.uninstaller.srvc.MainRecv;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppUsageTracker {

    /**
     * Holds the repeating tick task that switchActiveApp restarts on each app start.
     */
    public final UsageCallbacks usageCallbacks;
    /**
     * Package whose session is running. setLastPackage stores an empty string in place of null,
     * and an empty value means no app is active.
     */
    public String lastPackage;
    /**
     * SystemClock.elapsedRealtime() value at which the current session began; 0 means no session
     * is counting.
     */
    public long activeStartTime;
    /**
     * Wall-clock time of the latest session start. recordUsage uses it as the record time, and
     * treats 0 as the current time.
     */
    public long lastOpenTime;
    /**
     * Wall-clock time the last session stopped. Only a stop with saveStateNow true sets it;
     * otherwise it is 0.
     */
    public long lastStopTime;
    public volatile static AppUsageTracker instance;
    /**
     * Category that getUsageTimeSince resolved for lastPackage. Integer.MIN_VALUE means not yet
     * resolved.
     */
    public int cachedAppId;
    /**
     * 0 before any instance exists, -1 while the constructor replays past usage, and 1 once ready.
     * isReady and the recording checks in switchActiveApp accept only 1.
     */
    public final static AtomicInteger state = new AtomicInteger(0);

    public static boolean isReady() {
        return state.get() == 1;
    }

    /**
     * Double-checked locking on the volatile field builds a single instance. The compare-and-set
     * moves state from 0 to 1 only when the constructor left it at 0.
     */
    public static AppUsageTracker getInstance() {
        if (instance == null) {
            synchronized (AppUsageTracker.class) {
                if (instance == null) {
                    instance = new AppUsageTracker();
                    state.compareAndSet(0, 1);
                }
            }
        }
        return instance;
    }

    public final void setLastPackage(String packageName) {
        lastPackage = packageName != null ? packageName : "";
        // Reset because the resolved category belongs to the previous package, so the next
        // getUsageTimeSince looks the new one up once.
        cachedAppId = Integer.MIN_VALUE;
    }

    /**
     * false gives the -1 restoring state, not the initial 0.
     */
    public static void setState(boolean ready) {
        state.set(ready ? 1 : -1);
    }

    public AppUsageTracker() {
        usageCallbacks = new UsageCallbacks();

        final Context context = AppContext2.getContext();
        // A missing sys.boot_completed property is reported and treated as booted. Only a value
        // other than "1" counts as still booting.
        String prop = DumpWriter.getSystemProperty("sys.boot_completed", null);
        boolean bootCompleted = true;
        if (prop == null) {
            CommonUtils.postNotification(AppContext.getInstance(), "system property [sys.boot_completed] not found");
        } else {
            bootCompleted = prop.equals("1");
        }
        if (bootCompleted) {
            SharedPreferences pref = context.getSharedPreferences("app_usage_mgr", Context.MODE_PRIVATE);
            setLastPackage(pref.getString("caapn", null));
            this.activeStartTime = pref.getLong("oet", 0);
            this.lastOpenTime = pref.getLong("ost", 0);
            this.lastStopTime = pref.getLong("lsf", 0);
        } else {
            // While booting, the saved fields are ignored and state is left untouched, so
            // getInstance later sets it to 1.
            setLastPackage(null);
            this.activeStartTime = 0;
            this.lastOpenTime = 0;
            this.lastStopTime = 0;

            CommonUtils.postNotification(context, "booting, don't restored last active app usage vars");
            return;
        }
        // restore from the last open time if an app was active, else from the last stop time
        final boolean hadActiveApp = !TextUtils.isEmpty(lastPackage) && activeStartTime != 0;
        // Example: a saved package with activeStartTime 5000 and lastOpenTime 1_000_000 gives
        // since 1_000_000. With no saved package, since is the saved stop time.
        final long since = hadActiveApp ? lastOpenTime : lastStopTime;
        if (since != 0) {
            // State stays -1 for the whole replay, so isReady and switchActiveApp treat tracking
            // as not ready until setState(true) below.
            setState(false);
            int restored;
            CommonUtils.insertRecordOfType11(context, since);
            // restored -1 marks the path where no segments can be queried; the saved session is
            // then kept.
            if (!UsageStatsHelper.isSupported() || Build.VERSION.SDK_INT < 21) {
                restored = -1;
            } else {
                restored = 0;
                // The window starts one second before since and ends 20 seconds after now, e.g.
                // since 1_000_000 queries from 999_000.
                ArrayList<Region> events = UsageStatsHelper.queryUsageSegments(context, since - 1000, System.currentTimeMillis() + 20000);
                if (events != null && events.size() != 0) {
                    Region first = events.get(0);
                    // Gaps are patched only when the first segment is an app segment.
                    if (first.type == 1) {
                        Region.NamedRegion event = (Region.NamedRegion) first;
                        if (hadActiveApp) {
                            // If the first segment belongs to another app and starts after since,
                            // the saved active app is missing from the result, so a segment for it
                            // with duration 0 is put first.
                            if (!lastPackage.equals(event.label) && since < event.start) {
                                events.add(0, new Region.NamedRegion(lastPackage, since, 0));
                            }
                        } else if (event.start >= since + 1000) {
                            // Without a saved app, a first segment that starts at least one second
                            // after since gets a type 2 region placed 600 before it, with 600 in
                            // its end field.
                            events.add(0, new Region(2, event.start - 600, 600));
                        }

                        Region last = events.get(events.size() - 1);
                        // When the newest segment is an app, it becomes the active session.
                        // Example: elapsedRealtime 500_000 and a 120_000 duration give
                        // activeStartTime 380_000, so getCurrentSessionTime reports 120_000 at
                        // once.
                        if (last.type == 1) {
                            String prevLastPackage = lastPackage;
                            long prevOpenTime = lastOpenTime;
                            setLastPackage(((Region.NamedRegion) last).label);
                            this.activeStartTime = SystemClock.elapsedRealtime() - last.end;
                            this.lastOpenTime = last.start;
                            // restoreEvents receives the newly chosen package, so a first segment
                            // of that same package is not counted as a launch.
                            restoreEvents(context, events, lastPackage, null);
                            CommonUtils.postNotification(context, "=> update last open time from " + DateHelper.formatDate(context, prevOpenTime) + " to " + DateHelper.formatDate(context, lastOpenTime));
                            CommonUtils.postNotification(context, "=> update last open pkg from " + prevLastPackage + " to " + lastPackage);
                            restored = events.size();
                        }
                    }
                }
            }
            // A stored start later than the current elapsed clock gives negative usage, and
            // everything is reset and saved.
            if (restored < 0) {
                long usage = SystemClock.elapsedRealtime() - this.activeStartTime;
                if (usage < 0) {
                    //force reset active app usage
                    setLastPackage(null);
                    this.activeStartTime = 0;
                    this.lastOpenTime = 0;
                    this.lastStopTime = 0;
                    this.saveState(context, false);

                    CommonUtils.postNotification(context, "reset last active app usage vars");
                } else {
                    CommonUtils.postNotification(context, "restored last active app [" + lastPackage + "] usage " + (usage / 1000) + "s");
                    if (lastOpenTime != 0) {
                        CommonUtils.postNotification(context, "=> last open at " + DateHelper.formatDate(context, lastOpenTime));
                    }
                }
            } else {
                // After a query, even one that found nothing, the active fields are cleared and
                // saved.
                setLastPackage(null);
                this.activeStartTime = 0;
                this.lastOpenTime = 0;
                this.lastStopTime = 0;
                this.saveState(context, false);
            }
            setState(true);
        } else {
            // With nothing to restore, the fields are zeroed without writing preferences.
            setLastPackage(null);
            this.activeStartTime = 0;
            this.lastOpenTime = 0;
            this.lastStopTime = 0;
        }
    }


    /**
     * Holds the minute tick that runs while the screen is on.
     */
    public final static class UsageCallbacks {
        public final BaseWindow tickTask = new BaseWindow() {
            @Override
            public void run() {
                // While ready and with notifications enabled, each tick runs the category nine
                // check.
                if (isReady()) {
                    final AppContext2 context = AppContext2.getContext();
                    if (PrefWnd.isNotyEnabled(context)) {
                        CommonUtils.isCategoryNineAllowed(context);
                    }
                }
                // The task reposts itself every 60 seconds only while the screen is on. After
                // screen off it stops until switchActiveApp posts it again.
                if (AppUtils.isScreenOn(AppContext2.getContext()))
                    GlobalWorkerHandler.INSTANCE.postDelayed(UsageCallbacks.this.tickTask, 60 * 1000);
            }
        };
    }

    /**
     * Replays queried regions into the usage store; it does nothing unless isAppUsageV2 is set.
     * Type 1 is a named app segment whose end field is its duration. Type 2 opens a span, type 3
     * closes it, and types 4 and 5 are stored as records 1 and 2. A non-null listener must be a
     * ProgressCallback.
     */
    public static void restoreEvents(Context context, ArrayList<Region> events, String lastPakage, RestoreListener listener) {
        if (!PrefWnd.isAppUsageV2(context)) return;

        // This setting gates every secondary record written below; app usage records are posted
        // regardless.
        final boolean readAppUsageEventType = PrefWnd.isNotyEnabled(context);
        final PackageManager pm = AppContext2.getContext().getPackageManager();
        // Caches existence per package, so each name costs a single PackageManager lookup.
        // Segments of missing packages are skipped, progress callbacks included.
        HashMap<String, Boolean> appExistsCache = new HashMap<>();
        SimpleArrayMap<String, Long> usageCache = new SimpleArrayMap<>();

        long resumeTime = 0;

        for (int i = 0; i < events.size(); ++i) {
            Region event = events.get(i);
            if (event.type == 1) {

                Region.NamedRegion fgEvent = (Region.NamedRegion) event;
                String appName = fgEvent.label;

                Boolean exists = appExistsCache.get(appName);
                if (exists == null) {
                    exists = AppUtils2.exists(pm, appName);
                    appExistsCache.put(appName, exists);
                }
                if (exists) {
                    boolean isLaunch = false;
                    // Every segment after the first counts as a launch. The first counts only when
                    // its package differs from lastPakage, since it may continue the saved
                    // session.
                    if (i >= 1) {
                        if (readAppUsageEventType)
                            CommonUtils.insertSearchRecord(context, appName, fgEvent.start, fgEvent.end, true);
                        isLaunch = true;
                    } else {
                        isLaunch = !fgEvent.label.equals(lastPakage);
                    }

                    // A segment with duration 0, such as the one the constructor prepends, posts
                    // no record. Positive durations add to the per-app totals used in the summary.
                    if (fgEvent.end > 0) {
                        Long totalUsage = usageCache.get(appName);
                        if (totalUsage == null) {
                            totalUsage = Long.valueOf(0);
                        }
                        totalUsage = totalUsage + fgEvent.end;
                        usageCache.put(appName, totalUsage);

                        UsageDao.postUsageRecord(context, appName, fgEvent.end, isLaunch ? 1 : 0, 0, fgEvent.start);
                    }

                    if (listener != null) {
                        ((ProgressCallback) listener).onProgress(i, fgEvent.start);
                    }
                }
            } else if (event.type == 2) {
                // resumeTime remembers where the span opened, so the next type 3 can post the
                // span's length.
                resumeTime = event.start;
                if (readAppUsageEventType) {
                    UsageDao.postCheckyRecord(context, 1, 0, event.start);
                    CommonUtils.insertRecordWithFlags(context, false, true, event.start, event.end, true);
                }

                if (listener != null) {
                    ((ProgressCallback) listener).onProgress(i, event.start);
                }
            } else if (event.type == 3) {
                if (readAppUsageEventType) {
                    // Example: a type 2 at 10_000 then a type 3 at 70_000 posts 60_000. A type 3
                    // with no earlier opener posts nothing.
                    if (resumeTime != 0 && event.start - resumeTime > 0)
                        UsageDao.postCheckyRecord(context, 0, event.start - resumeTime, event.start);
                    CommonUtils.insertRecordWithOptions(context, true, event.start, event.end, true);
                }

                if (listener != null) {
                    ((ProgressCallback) listener).onProgress(i, event.start);
                }

                // Cleared on every close, so a second type 3 cannot reuse the same opener.
                resumeTime = 0;
            } else if (event.type == 4) {
                if (readAppUsageEventType)
                    CommonUtils.insertRecord(context, 1, event.start, event.end);

                if (listener != null) {
                    ((ProgressCallback) listener).onProgress(i, event.start);
                }
            } else if (event.type == 5) {
                if (readAppUsageEventType)
                    CommonUtils.insertRecord(context, 2, event.start, event.end);

                if (listener != null) {
                    ((ProgressCallback) listener).onProgress(i, event.start);
                }
            }
        }
        // The count covers all events, including skipped app segments and unhandled types.
        CommonUtils.postNotification(context, events.size() + " events restored");

        // One line follows per app, with its summed duration.
        int apps = usageCache.size();
        if (apps > 0) {
            CommonUtils.postNotification(context, "- " + apps + " app events");
            for (int i = 0; i < apps; ++i) {
                CommonUtils.postNotification(context, (i + 1) + ": " + usageCache.keyAt(i) + ":" + DateHelper.formatDuration(context, usageCache.valueAt(i), 2));
            }
        }
    }

    public static void recordUsage(Context context, String packageName, long usage, int usageType, long openTime) {
        // An openTime of 0 stamps the record with the current wall-clock time.
        long time = openTime == 0 ? System.currentTimeMillis() : openTime;

        UsageDao.postUsageRecord(context, packageName, usage, usageType, 0, time);
        MainRecv.sendShowTodayUsage(context, true);
    }

    /**
     * The live session time is added only when packageName is the active app.
     */
    public long getAppUsageTime(Context context, String packageName) {
        long usage = UsageDao.getAppUsageTime(context, packageName, System.currentTimeMillis());
        final long curTime = getCurrentSessionTime(packageName);
        return usage + curTime;
    }

    public long getUsageTimeSince(Context context, int category) {
        long totalUsage = 0;
        final long now = System.currentTimeMillis();
        // The stored total comes from column 1 of the category query for now. A null or empty
        // cursor counts as 0.
        final Cursor cursor = UsageDao.queryFcatUsage(context, now, now, false, category);
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                cursor.getLong(6);
                totalUsage = cursor.getLong(1);
                cursor.getInt(2);
                cursor.getInt(3);
                cursor.getInt(7);
                cursor.getInt(8);
                cursor.close();
            }
        }
        long activeUsage = 0;
        // The live session is added only when the active app's category matches. cachedAppId is
        // resolved on first need and kept until the package changes.
        if (category != Integer.MIN_VALUE && this.activeStartTime != 0) {
            if (cachedAppId == Integer.MIN_VALUE && !TextUtils.isEmpty(lastPackage)) {
                cachedAppId = UsageDao.getResolvedCategory(AppContext2.getContext(), lastPackage);
            }
            if (category == cachedAppId) {
                activeUsage = SystemClock.elapsedRealtime() - this.activeStartTime;
                // Clamped to 0 when the stored start lies after the current elapsed clock.
                if (activeUsage < 0) {
                    activeUsage = 0;
                }
            }
        }
        return totalUsage + activeUsage;
    }

    /**
     * Returns 0 for null, for any package other than the active one, and when no session is
     * running.
     */
    public long getCurrentSessionTime(String packName) {
        if (packName == null) {
            return 0;
        }
        if (activeStartTime != 0 && packName.equals(lastPackage)) {
            long usage = SystemClock.elapsedRealtime() - this.activeStartTime;
            return usage >= 0 ? usage : 0;
        }
        return 0;
    }

    /**
     * isForegroundEvent true stops counting, and false starts a session for packName. In both
     * cases the running session is first closed into a usage record.
     */
    public final void switchActiveApp(Context context, String packName, boolean isForegroundEvent, boolean saveStateNow) {
        //save app usage for old app
        final long openTime = isForegroundEvent ? 0 : System.currentTimeMillis();

        // Only a start while ready forwards message 300, with the package and open time, to the
        // background service's handler.
        if (!isForegroundEvent && state.get() == 1 && BgSrvc.sThis != null && BgSrvc.sThis.mHandler != null) {
            Handler handler = BgSrvc.sThis.mHandler;
            DumpWriter.sendHandlerMessage(handler, handler.obtainMessage(300, new Pair<>(packName, Long.valueOf(openTime))), true, 0L);
        }

        final long now = SystemClock.elapsedRealtime();
        if (activeStartTime != 0 && !TextUtils.isEmpty(lastPackage)) {
            long diff = now - activeStartTime;
            // The record is typed 1 when a different package follows and 0 when the same package
            // restarts. Non-positive spans and a not-ready state write nothing.
            boolean launched = !lastPackage.equals(packName);
            if (diff > 0 && state.get() == 1) {
                AppUsageTracker.recordUsage(context, lastPackage, diff, launched ? 1 : 0, lastOpenTime);
            }
        }

        if (isForegroundEvent) { //should stop counter
            setLastPackage(null);
            this.activeStartTime = 0;
            this.lastOpenTime = 0;
            // The stop time is kept only when the state is also committed at once.
            this.lastStopTime = saveStateNow ? System.currentTimeMillis() : 0;

            this.saveState(context, saveStateNow);
        } else { //should start counter because app entered foreground
            UsageCheckAlarms alarms = UsageCheckAlarms.getInstance();
            alarms.scheduleAll(context);

            setLastPackage(packName);
            this.activeStartTime = now;
            this.lastOpenTime = openTime;
            this.lastStopTime = 0;

            this.saveState(context, false);
            // Runs after setLastPackage so it receives the new package, with null already mapped
            // to an empty string.
            alarms.startChecker(context, lastPackage);

            HighUsageBubbleSrvc.refreshBubble(context);

            UsageCallbacks cb = usageCallbacks;
            // Removing first keeps a single pending tick: the first runs after one second, then
            // every minute.
            GlobalWorkerHandler.INSTANCE.removeCallbacks(cb.tickTask);
            GlobalWorkerHandler.INSTANCE.postDelayed(cb.tickTask, 1000);
        }
    }

    @SuppressLint("ApplySharedPref")
    public final void saveState(Context context, boolean now) {
        SharedPreferences pref = context.getSharedPreferences("app_usage_mgr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("st", System.currentTimeMillis());
        editor.putString("caapn", lastPackage);
        editor.putLong("oet", this.activeStartTime);
        editor.putLong("ost", this.lastOpenTime);
        editor.putLong("lsf", this.lastStopTime);
        if (now) {
            editor.commit();
        } else {
            DumpWriter.applyEditor(editor);
        }
    }

    public interface RestoreListener {
    }
}
