/*
 * Builds the app list for a usage screen and publishes it through the apps LiveData. obtain seeds
 * baseTime, rangeDays, queryMode and maxCount once, from saved state or fragment arguments, and
 * triggers a load. queryApps runs on a pool thread: in mode 3 it finds installed user apps with
 * little or no use in the range, and in any other mode it lists used apps for the day range.
 * Content observers on the usage and package URIs reload on change and are unregistered in
 * onCleared. While a query is in flight, refresh calls reload instead of starting another.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.lorsaza.gphone.uninstaller.AppList.AppObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UsageAppsViewModel extends BaseViewModel {
    /**
     * Bundle keys are built from KEY_PREFIX and a short suffix, one each for time, duration, type
     * and maximum count.
     */
    public static final String KEY_PREFIX = "ceu";
    public static final String KEY_TIME = StringUtils2.concat(new StringBuilder(), KEY_PREFIX, ".tm");
    public static final String KEY_DURATION = StringUtils2.concat(new StringBuilder(), KEY_PREFIX, ".du");
    public static final String KEY_TYPE = StringUtils2.concat(new StringBuilder(), KEY_PREFIX, ".tp");
    public static final String KEY_MAX_COUNT = StringUtils2.concat(new StringBuilder(), KEY_PREFIX, ".ma");

    public final MutableLiveData<ArrayList<AppObj>> apps = new MutableLiveData<>();
    /**
     * Set before a queryApps task is submitted and cleared in onFinally, whether or not the query
     * succeeded.
     */
    public final AtomicBoolean loading = new AtomicBoolean();
    /**
     * Both onChange overloads reload, so a change on either URI refreshes the list.
     */
    public final ContentObserver contentObserver = new SimpleContentObserver() {
        @Override
        public void onChange(boolean selfChange) {
            reload();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            reload();
        }
    };
    /**
     * Zero marks an unconfigured instance; obtain reads the bundle only while this is still 0.
     */
    public long baseTime;
    /**
     * Length of the window in days, counted back from baseTime's day.
     */
    public int rangeDays;
    /**
     * 3 selects the unused-apps search, 2 the usage ranking, and any other value the plain usage
     * range query.
     */
    public int queryMode;
    /**
     * Result cap; it becomes Integer.MAX_VALUE when the bundle lacks the key.
     */
    public int maxCount;

    public UsageAppsViewModel() {
        // With notifyForDescendants false, only changes reported on these URIs or their ancestors
        // trigger the observer.
        appContext.getContentResolver().registerContentObserver(UsageColumns.USAGE_URI, false, contentObserver);
        appContext.getContentResolver().registerContentObserver(PackageContract.CONTENT_URI, false, contentObserver);
    }

    public static UsageAppsViewModel obtain(Fragment fragment, Bundle savedInstanceState) {
        UsageAppsViewModel vm = new ViewModelProvider(fragment).get(UsageAppsViewModel.class);
        // ViewModelProvider returns the same instance for the fragment, so a non-zero baseTime
        // means it is already configured; saved state wins, arguments are the fallback, and with
        // neither nothing loads.
        if (vm.baseTime == 0) {
            if (savedInstanceState == null) {
                savedInstanceState = fragment.getArguments();
            }
            if (savedInstanceState != null) {
                vm.maxCount = savedInstanceState.getInt(KEY_MAX_COUNT, Integer.MAX_VALUE);
                final long baseTime = savedInstanceState.getLong(KEY_TIME, 0);
                // Defaults are a one-day range and mode 1; a stored baseTime of 0 leaves the
                // instance unconfigured, so the next obtain reads the bundle again.
                final int rangeDays = savedInstanceState.getInt(KEY_DURATION, 1);
                final int queryMode = savedInstanceState.getInt(KEY_TYPE, 1);
                vm.baseTime = baseTime;
                vm.rangeDays = rangeDays;
                vm.queryMode = queryMode;
                vm.reload();
            }
        }
        return vm;
    }

    @Override
    public void onCleared() {
        // The same observer was registered for both URIs, so one unregister call removes it from
        // both.
        appContext.getContentResolver().unregisterContentObserver(contentObserver);
        super.onCleared();
    }

    @Override
    public void refresh() {
        if (loading.get() == false) {
            loading.set(true);
            TaskExecutor.executeOn(new TaskExecutor.NoErrorListener() {
                @Override
                public void run() {
                    queryApps(UsageAppsViewModel.this);
                }

                @Override
                public void onFinally() {
                    loading.set(false);
                }
            }, ThreadPool.defaultPool);
        } else {
            reload();
        }
    }

    public static void queryApps(UsageAppsViewModel vm) {
        final ArrayList<AppObj> resultApps = new ArrayList<>();
        // The window counts baseTime's own day, so only rangeDays - 1 days are subtracted:
        // rangeDays 7 starts six days before baseTime.
        final long beginTime = DateHelper.subtractDays(vm.baseTime, vm.rangeDays - 1);
        final long endTime = DateHelper.endOfDay(vm.baseTime);

        final Context context = AppContext2.getContext();
        final int mode = vm.queryMode;

        if (mode == 3) {
            // Mode 3 looks back the full rangeDays; the search runs only when usage history
            // reaches that far back, otherwise an empty list is posted.
            long createTime = DateHelper.subtractDays(vm.baseTime, vm.rangeDays);
            long records = UsageDao.getEarliestUsageTime(context);

            if (records <= createTime) {
                // there's enough days before 'createTime', calc
                HashMap<String, AppObj> appIndex = new HashMap<>();

                Cursor c = UsageDao.queryUserPackages(context);
                if (c != null) {
                    HashSet<String> ignore = UsageIgnoredApps.getInstance(context).getIgnoredApps();

                    if (null == ignore) {
                        ignore = new HashSet<>();
                    }

                    PackageManager pm = context.getPackageManager();
                    String label = null;
                    String pkg = null;
                    do {
                        try {
                            // Column 2 holds the label and column 1 the package; a failed read is
                            // ignored and leaves the previous row's values in place.
                            label = c.getString(2);
                            pkg = c.getString(1);
                        } catch (Exception ignored) {
                        }

                        // Candidates must have a non-empty package that is not ignored, be a user
                        // app and have a launch intent.
                        if (TextUtils.isEmpty(pkg) == false &&
                                ignore.contains(pkg) == false &&
                                AppUtils2.isUserApp(pm, pkg) &&
                                AppUtils2.hasLaunchIntent(pm, pkg)) {
                            PackageInfo info = DumpWriter.getPackageInfo(context, pkg);
                            // Apps installed after createTime are skipped, so a recent install is
                            // not reported as unused for the whole window.
                            if (info != null && info.firstInstallTime <= createTime) {
                                AppObj app = new AppObj(pkg, label, 0, 0, -1, -1);
                                resultApps.add(app);
                                appIndex.put(pkg, app);
                            }
                        }
                    } while (c.moveToNext());
                    c.close();
                }

                if (resultApps.size() != 0) {
                    final HashSet<String> usageSet = new HashSet<>();
                    // Use counts only above 10 seconds for windows up to 31 days, and above 60
                    // seconds for longer windows.
                    final long timeThresh = vm.rangeDays > 31 ? 60 * 1000 : 10 * 1000;
                    c = UsageDao.queryUsageByPeriod(context, vm.baseTime, vm.rangeDays);
                    if (c != null) {
                        do {
                            // Column 4 holds the package and column 1 the duration.
                            final String pkg = c.getString(4);
                            final long duration = c.getLong(1);
                            final int hour = c.getInt(2);
                            final int count = c.getInt(3);
                            if (duration > timeThresh && appIndex.containsKey(pkg)) {
                                usageSet.add(pkg);
                            }
                        } while (c.moveToNext());
                        c.close();
                    }

                    // For windows over 31 days, a 31-day period from baseTime is scanned again
                    // with any non-zero duration counting, so even brief use there excludes an
                    // app.
                    if (vm.rangeDays > 31) {
                        c = UsageDao.queryUsageByPeriod(context, vm.baseTime, 31);
                        if (c != null) {
                            do {
                                final String pkg = c.getString(4);
                                final long duration = c.getLong(1);
                                final int hour = c.getInt(2);
                                final int count = c.getInt(3);
                                if (duration > 0 && appIndex.containsKey(pkg)) {
                                    usageSet.add(pkg);
                                }
                            } while (c.moveToNext());
                            c.close();
                        }
                    }

                    // Removing every package with qualifying use leaves only the unused apps.
                    Iterator<AppObj> iter = resultApps.iterator();
                    while (iter.hasNext()) {
                        if (usageSet.contains(iter.next().packageName)) {
                            iter.remove();
                        }
                    }

                    if (resultApps.size() != 0) {
                        // Every surviving package is passed to calculate; results come back
                        // through onSizeResult, which writes the size fields into these same
                        // AppObj instances.
                        final UsageStatsFiller filler = new UsageStatsFiller(context, resultApps);
                        filler.calculate(filler.appsByPackage.keySet());

                        Collections.sort(resultApps, new AppObjComparator(vm));

                        // Trims to maxCount by removing at index maxCount repeatedly: 12 apps with
                        // maxCount 10 drop 2, removing index 10 twice.
                        if (resultApps.size() > vm.maxCount) {
                            final int drop = resultApps.size() - vm.maxCount;
                            for (int d = 0; d < drop; ++d) {
                                resultApps.remove(vm.maxCount);
                            }
                        }
                    }
                }
            }
        } else {
            Cursor c;
            if (mode == 2) {
                c = UsageDao.queryAppUsageRanking(context, beginTime, endTime, 1, 1, true, true);
            } else {
                c = UsageDao.queryUsageRange(context, 1, beginTime, endTime);
            }

            if (c != null) {
                PackageManager pm = context.getPackageManager();
                UsageRecord2 brief = new UsageRecord2();
                // Keeps only packages still installed and stops once maxCount apps are kept or the
                // cursor is exhausted, so rows for uninstalled packages do not use up the cap.
                for (; ; ) {
                    UsageDao.readRecord(c, brief);
                    if (AppUtils2.exists(pm, brief.packageName)) {
                        AppObj app = new AppObj(brief.packageName, brief.title, 0, 0, -1, -1);
                        // The record's rowId is stored in cacheTime and its count in usageCount.
                        app.cacheTime = brief.rowId;
                        app.usageCount = brief.count;
                        resultApps.add(app);
                    }
                    if (resultApps.size() >= vm.maxCount || false == c.moveToNext()) {
                        break;
                    }
                }
                c.close();
            }
        }

        // postValue is used because this runs on a pool thread; an empty list is posted when
        // nothing matched.
        vm.apps.postValue(resultApps);
    }

    /**
     * Maps each package name to its AppObj so size callbacks can update entries in place.
     */
    public static final class UsageStatsFiller extends PackageSizeCalculator {
        public final HashMap<String, AppObj> appsByPackage = new HashMap<>();

        public UsageStatsFiller(Context context, ArrayList<AppObj> apps) {
            super(context);

            for (AppObj app : apps) {
                appsByPackage.put(app.packageName, app);
            }
        }

        @Override
        public void onSizeResult(String pkgName, boolean succeeded, int code, int failedMethod,
                                    long total, long codeSize, long dataSize, long cacheSize, long extCodeSize, long extDataSize) {
            // Failed results and unknown packages are ignored, leaving those size fields
            // unchanged.
            if (succeeded) {
                AppObj programInfo = appsByPackage.get(pkgName);
                if (programInfo != null) {
                    programInfo.appSize = total;
                    programInfo.codeSize = codeSize;
                    programInfo.dataSize = dataSize;
                    programInfo.cacheSize = cacheSize;
                    programInfo.extCodeSize = extCodeSize;
                    programInfo.extDataSize = extDataSize;
                }
            }
        }
    }
}
