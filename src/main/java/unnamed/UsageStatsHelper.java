/*
 * Works out which app is in the foreground from UsageStatsManager events, and keeps the result in
 * static fields shared by every caller. While currentPackage is null, getForegroundPackage seeds
 * it from timeline segments built by queryUsageSegments over widening windows. It then scans
 * recent events from just before lastEventTime and hands the newest foreground or background
 * marker to setForeground. Two marker strings stand for a package that moved to the background;
 * they are stored like package names but never returned. The shared fields change only inside
 * setForeground, under the class lock.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

public final class UsageStatsHelper {
    /**
     * Last known foreground label or one of the two marker strings; null until a first event is
     * recorded.
     */
    public static String currentPackage;
    public static UsageStatsManager usageStatsManager;
    /**
     * Holds the package that was current when a temporary background marker arrived, and is
     * cleared by any other label.
     */
    public static String previousPackage = null;
    /**
     * Starting at Long.MAX_VALUE makes the first scan cover the last ten seconds instead of an
     * offset from a stored time.
     */
    public static long lastEventTime = Long.MAX_VALUE;

    @SuppressLint({"WrongConstant", "NewApi"})
    public static UsageStatsManager getUsageStatsManager(Context context) {
        // The manager is looked up once, from the first caller's context, and reused afterwards.
        if (usageStatsManager == null) {
            synchronized (UsageStatsHelper.class) {
                if (usageStatsManager == null) {
                    usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
                }
            }
        }
        return usageStatsManager;
    }

    public static String getForegroundPackage(Context context) {
        if (!isSupported()) {
            return null;
        }

        UsageStatsManager stats = getUsageStatsManager(context);
        long now = System.currentTimeMillis();

        // Last package initialization
        if (currentPackage == null) {
            // Seeding tries 1 minute, then 1 day, then 30 days, and stops at the first window
            // whose timeline contains a foreground segment.
            if (!updateLastPackage(stats, now - 60 * 1000, now)) { // within 1 min
                if (!updateLastPackage(stats, now - 24 * 60 * 60 * 1000, now)) { // within 1 day
                    updateLastPackage(stats, now - 30L * 24 * 60 * 60 * 1000, now); // within 1 month
                }
            }
        }

        long startTime;
        // For example, lastEventTime = now - 5000 gives a start of now - 5100, a 100 ms overlap so
        // an event at exactly lastEventTime is seen again. With no earlier time, the scan covers
        // the last 10 s.
        if (lastEventTime < now) {
            startTime = lastEventTime - 100;
        } else {
            startTime = now - 10 * 1000;
        }

        UsageEvents usageEvents = null;
        try {
            // The end lies 20 s past now. A failed query leaves usageEvents null, so the stored
            // package stands.
            usageEvents = stats.queryEvents(startTime, now + 20 * 1000);
        } catch (Throwable e) {
        }

        String eventPkg = null;
        long eventTime = 0;
        if (usageEvents != null) {
            int lastEventType = -1;
            UsageEvents.Event event = new UsageEvents.Event();
            while (usageEvents.getNextEvent(event)) {
                long ts = event.getTimeStamp();
                int type = event.getEventType();
                // Using >= means the latest of several foreground events wins, including ties.
                if (type == UsageEvents.Event.MOVE_TO_FOREGROUND && ts >= eventTime) {
                    eventPkg = event.getPackageName();
                    eventTime = ts;
                }
                // A background event counts only for the package already picked and not earlier
                // than it, and it replaces that package with a marker.
                if (type == UsageEvents.Event.MOVE_TO_BACKGROUND && eventPkg != null && eventPkg.equals(event.getPackageName()) && ts >= eventTime) {
                    // On API 26 and later, a background event that directly follows
                    // SCREEN_NON_INTERACTIVE gives the final marker; any other case gives the
                    // temporary one.
                    if (Build.VERSION.SDK_INT >= 26 && lastEventType == UsageEvents.Event.SCREEN_NON_INTERACTIVE) {
                        eventPkg = "__move_to_bg__";
                        eventTime = ts;
                    } else {
                        eventPkg = "__move_to_bg_temp__";
                        eventTime = ts;
                    }
                }
                lastEventType = type;
            }
        }

        synchronized (UsageStatsHelper.class) {
            // With no event, setForeground only turns a stored temporary marker into
            // __move_to_bg__, and the stored package is used instead.
            setForeground(eventPkg, eventTime);
            if (eventPkg == null) {
                eventPkg = currentPackage;
            }
        }
        // Marker strings are never returned; they map to null.
        if (eventPkg != null && !eventPkg.equals("__move_to_bg_temp__") && !eventPkg.equals("__move_to_bg__")) {
            return eventPkg;
        }
        return null;
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static void startActivity(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // A non-activity context cannot join an existing task, so the intent gets
            // FLAG_ACTIVITY_NEW_TASK and requestCode is not used.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static synchronized String getCurrentPackage(Context context) {
        String pkg = getForegroundPackage(context);
        if (pkg != null) {
            return pkg;
        }
        // Only a temporary marker triggers a second look. Off the main thread it first waits 550
        // ms while holding the class lock, so other updates wait too; on the main thread it
        // re-queries at once.
        if ("__move_to_bg_temp__".equals(currentPackage)) {
            if (!ProcessHelper.isCurrentMainThread()) {
                try {
                    Thread.sleep(550);
                } catch (InterruptedException e) {
                }
            }
            // The second query can still return null.
            pkg = getForegroundPackage(context);
        }
        return pkg;
    }

    public static boolean updateLastPackage(UsageStatsManager manager, long begin, long end) {
        // Walks the segments from the end to find the newest type-1 segment, whose label and start
        // become the foreground state.
        ArrayList<Region> segments = queryUsageSegments(AppContext.getInstance(), begin, end);
        if (segments == null) {
            return false;
        }
        long lastStart = 0;
        String lastPkg = null;
        int i = segments.size() - 1;
        while (true) {
            if (i < 0) {
                break;
            }
            Region seg = segments.get(i);
            if (seg.type == 1) {
                lastStart = ((Region.NamedRegion) seg).start;
                lastPkg = ((Region.NamedRegion) seg).label;
                break;
            }
            i--;
        }

        boolean success;
        synchronized (UsageStatsHelper.class) {
            // Returns false when no type-1 segment exists, which moves the caller on to the next
            // wider window.
            success = setForeground(lastPkg, lastStart);
        }
        return success;
    }

    public static boolean setForeground(String label, long currentTime) {

        synchronized (UsageStatsHelper.class) {
            boolean changed;
            // A label replaces currentPackage and lastEventTime and returns true. A null label
            // only promotes a stored temporary marker to __move_to_bg__ and returns false.
            if (label != null) {
                if ("__move_to_bg_temp__".equals(label)) {
                    previousPackage = currentPackage;
                } else {
                    if (!CommonUtils.equalsNullSafe(label, currentPackage)) {
                        CommonUtils.equalsNullSafe(label, previousPackage);
                    }
                    previousPackage = null;
                }
                currentPackage = label;
                lastEventTime = currentTime;
                changed = true;
            } else {
                if ("__move_to_bg_temp__".equals(currentPackage)) {
                    previousPackage = null;
                    currentPackage = "__move_to_bg__";
                }
                changed = false;
            }
            return changed;
        }
    }

    /**
     * Scans usage events in the given time range and builds a list of timeline segments.
     */
    public static ArrayList<Region> queryUsageSegments(Context context, long beginTime, long endTime) {

        UsageStatsManager manager = getUsageStatsManager(context);
        UsageEvents events = null;

        try {
            events = manager.queryEvents(beginTime, endTime);
        } catch (Throwable e) {
        }

        // Returns null when the query fails, yields no events, or produces no segments.
        if (events != null && events.hasNextEvent()) {
            ArrayList<Region> segments = new ArrayList<Region>();
            UsageEvents.Event event = new UsageEvents.Event();
            String lastPkg = null;
            // lastPkg and lastTime hold the most recent background event, and are cleared once a
            // foreground event consumes it.
            long lastTime = 0;

            while (events.getNextEvent(event)) {

                long ts = event.getTimeStamp();
                String packageName = event.getPackageName();
                int eventType = event.getEventType();

                if (eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    boolean sameApp = false;
                    if (lastPkg != null) {
                        Region.NamedRegion lastSeg = findLastForeground(segments);
                        if (lastSeg != null) {
                            // A foreground event for the same package as both the newest
                            // foreground segment and the pending background event, 0 to 550 ms
                            // later, counts as the same stay, so no new segment starts.
                            if (packageName.equals(lastSeg.label) && packageName.equals(lastPkg)) {
                                long dt = ts - lastTime;
                                if (dt >= 0 && dt <= 550) {
                                    sameApp = true;
                                }
                            }
                            if (!sameApp) {
                                long dt = ts - lastTime;
                                // For example, a background event at 10000 followed by a
                                // foreground event at 13000 gives dt 3000. That adds a type 3
                                // region at 10000 with length 2400 and a type 2 region at 12400
                                // with length 600. Gaps under 1000 ms add nothing.
                                if (dt >= 1000) {
                                    long unknownEnd = dt - 600;
                                    segments.add(new Region(3, lastTime, unknownEnd));
                                    segments.add(new Region(2, lastTime + unknownEnd, 600));
                                }
                            }
                        }
                    }
                    if (!sameApp) {
                        // A new foreground segment starts with length 0 until its background event
                        // arrives.
                        segments.add(new Region.NamedRegion(packageName, ts, 0));
                    }
                    // The last background event only pairs with the next foreground event.
                    lastPkg = null;
                    lastTime = 0;
                } else if (eventType == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                    Region.NamedRegion lastSeg = findLastForeground(segments);
                    if (lastSeg != null && packageName.equals(lastSeg.label)) {
                        // The length is the time since the segment's start, clamped at 0.
                        // Background events for other packages only update the pending background.
                        lastSeg.end = Math.max(0, ts - lastSeg.start);
                    }
                    lastPkg = packageName;
                    lastTime = ts;
                } else if (eventType == 26) { // DEVICE_SHUTDOWN
                    if (Build.VERSION.SDK_INT >= 29) {
                        // The third argument is a length, as with the foreground segments.
                        segments.add(new Region(4, ts, 100));
                    }
                } else if (eventType == 27) { // DEVICE_STARTUP
                    if (Build.VERSION.SDK_INT >= 29) {
                        int index = segments.size();
                        Region sameTypeRegion;
                        do {
                            // Searches back for the newest type 4 region and extends its length up
                            // to the startup time when that is positive. For example, a shutdown
                            // at 5000 and a startup at 65000 give length 60000.
                            if (--index < 0) {
                                sameTypeRegion = null;
                                break;
                            }
                            sameTypeRegion = segments.get(index);
                        } while (sameTypeRegion.type != 4);
                        if (sameTypeRegion != null) {
                            long dt = ts - sameTypeRegion.start;
                            if (dt > 0) {
                                sameTypeRegion.end = dt;
                            }
                        }
                        segments.add(new Region(5, ts, 100));
                    }
                }
            }
            return segments.size() > 0 ? segments : null;
        }

        return null;
    }

    public static Region.NamedRegion findLastForeground(ArrayList<Region> list) {
        // Returns the newest type-1 segment, or null when there is none.
        for (int i = list.size() - 1; i >= 0; i--) {
            Region region = list.get(i);
            if (region.type == 1) {
                return (Region.NamedRegion) region;
            }
        }
        return null;
    }
}
