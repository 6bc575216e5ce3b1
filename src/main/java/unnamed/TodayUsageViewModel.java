/*
 * Holds the usage figures for one selected day as a LiveData snapshot. The day is a time value
 * kept in the SavedStateHandle; 0 means none is selected, and refresh and loadUsage then do
 * nothing. Changes to the usage content URI, to preferences, to the day, and to MainViewModel's
 * hasMainFlag through RefreshObserver all call the inherited reload(). refresh launches
 * RefreshCoroutine on the IO context, which calls loadUsage to query UsageDao and PrefWnd and post
 * a new UsageSnapshot.
 */
package unnamed;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelProvider;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class TodayUsageViewModel extends BaseViewModel {

    /**
     * Immutable result of one loadUsage pass; equality and hash cover all seven fields.
     */
    public static final class UsageSnapshot {
        public final int accessCount;
        public final long useTime;
        public final long aveUseTime;
        public final long highUsageTime;
        public final int phoneCheckCount;
        public final int avePhoneCheckCount;
        public final int highPhoneCheckCount;

        public UsageSnapshot(int m_nAccessCount, long m_lUseTime, long m_lAveUseTime, long m_lHighUsageTime, int m_nPhoneCheckCount, int m_nAvePhoneCheckCount, int m_nHighPhoneCheckCount) {
            this.accessCount = m_nAccessCount;
            this.useTime = m_lUseTime;
            this.aveUseTime = m_lAveUseTime;
            this.highUsageTime = m_lHighUsageTime;
            this.phoneCheckCount = m_nPhoneCheckCount;
            this.avePhoneCheckCount = m_nAvePhoneCheckCount;
            this.highPhoneCheckCount = m_nHighPhoneCheckCount;
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier combination in declaration order; Long.hashCode folds each
            // 64-bit field to 32 bits.
            int result = this.accessCount;
            return (((((((((((result * 31) + Long.hashCode(this.useTime)) * 31) + Long.hashCode(this.aveUseTime)) * 31) + Long.hashCode(this.highUsageTime)) * 31) + this.phoneCheckCount) * 31) + this.avePhoneCheckCount) * 31) + this.highPhoneCheckCount;
        }

        @Override
        public boolean equals(Object other) {
            UsageSnapshot snapshot;
            // The same reference is equal at once; otherwise the other object, null included, must
            // be a UsageSnapshot with all seven fields equal.
            if (this != other) {
                if (other instanceof UsageSnapshot) {
                    snapshot = (UsageSnapshot) other;
                    if (this.accessCount == snapshot.accessCount && this.useTime == snapshot.useTime && this.aveUseTime == snapshot.aveUseTime && this.highUsageTime == snapshot.highUsageTime && this.phoneCheckCount == snapshot.phoneCheckCount && this.avePhoneCheckCount == snapshot.avePhoneCheckCount && this.highPhoneCheckCount == snapshot.highPhoneCheckCount) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            StringBuilder sb = StringUtils2.builder("TodayUsage(m_nAccessCount=");
            sb.append(this.accessCount);
            sb.append(", m_lUseTime=");
            sb.append(this.useTime);
            sb.append(", m_lAveUseTime=");
            sb.append(this.aveUseTime);
            sb.append(", m_lHighUsageTime=");
            sb.append(this.highUsageTime);
            sb.append(", m_nPhoneCheckCount=");
            sb.append(this.phoneCheckCount);
            sb.append(", m_nAvePhoneCheckCount=");
            sb.append(this.avePhoneCheckCount);
            sb.append(", m_nHighPhoneCheckCount=");
            return StringUtils2.appendAndClose(sb, this.highPhoneCheckCount, ")");
        }
    }

    public static final class TodayUsageFactory {
        public TodayUsageFactory() {
        }

        public final TodayUsageViewModel getViewModel(Fragment fragment) {
            // A ViewModelProvider scoped to the fragment returns the same instance for the
            // fragment's lifetime, so both binders share it.
            return new ViewModelProvider(fragment).get(TodayUsageViewModel.class);
        }

        public final TodayUsageViewModel bindTo(Fragment owner, Observer<UsageSnapshot> observer) {
            TodayUsageViewModel viewModel = getViewModel(owner);
            // Observers are tied to the view lifecycle and removed when the view is destroyed;
            // getViewLifecycleOwner throws if the fragment has no view yet.
            viewModel.usage.observe(owner.getViewLifecycleOwner(), observer);
            // Every change of MainViewModel's hasMainFlag reloads this view model, whatever its
            // value.
            EventBusViewModel.obtain(owner, MainViewModel.class).hasMainFlag.observe(owner.getViewLifecycleOwner(), new RefreshObserver<>(viewModel));
            return viewModel;
        }

        /** As bindTo, with the fragment itself as the owner: for a caller that has no view yet. */
        public final TodayUsageViewModel observe(Fragment owner, Observer<UsageSnapshot> observer) {
            TodayUsageViewModel viewModel = getViewModel(owner);
            viewModel.usage.observe(owner, observer);
            EventBusViewModel.obtain(owner, MainViewModel.class).hasMainFlag.observe(owner, new RefreshObserver<>(viewModel));
            return viewModel;
        }
    }

    public static final TodayUsageFactory FACTORY;
    /**
     * Saved-state key for the selected day, built once from this class and the suffix ".t".
     */
    public static final String TIME_KEY;
    public final SavedStateHandle handle;
    public final MutableLiveData<UsageSnapshot> usage;
    public final ContentObserver usageObserver;
    public final AbstractPreferencesProvider.PreferenceStore.KeyChangeListener settingsListener;

    public final void setUseTime(long value) {
        // Keeping the day in the handle lets it survive saved-state restore; the reload then
        // brings the snapshot in line with the new day.
        this.handle.set(TIME_KEY, value);
        reload();
    }

    public final long getUseTime() {
        Long time = this.handle.get(TIME_KEY);
        // An unset key reads as 0, the no-day value.
        return time == null ? 0L : time;
    }

    public TodayUsageViewModel(SavedStateHandle savedStateHandle) {
        this.handle = savedStateHandle;
        this.usage = new MutableLiveData<>();
        this.usageObserver = new SimpleContentObserver() {
            @Override
            public void onChange(boolean selfChange) {
                TodayUsageViewModel.this.reload();
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                TodayUsageViewModel.this.reload();
            }
        };
        // With notifyForDescendants false, only changes reported for USAGE_URI itself or its
        // ancestors trigger a reload, not those for URIs beneath it.
        appContext.getContentResolver().registerContentObserver(UsageColumns.USAGE_URI, false, this.usageObserver);
        this.settingsListener = new AbstractPreferencesProvider.PreferenceStore.KeyChangeListener() {
            @Override
            public final void onKeyChanged(AbstractPreferencesProvider.PreferenceStore prefs, String key) {
                TodayUsageViewModel.this.reload();
            }
        };
        PrefWnd.registerPrefListener(appContext, this.settingsListener);
        // Seeds an all-zero snapshot so observers receive a value before the first load.
        this.usage.setValue(new UsageSnapshot(0, 0L, 0L, 0L, 0, 0, 0));
        // Writes back the restored day, or 0 when none, and triggers the first reload.
        setUseTime(getUseTime());
    }

    static {
        FACTORY = new TodayUsageFactory();
        TIME_KEY = StringUtils2.joinClassName(TodayUsageViewModel.class, new StringBuilder(), ".t");
    }

    @Override
    public void onCleared() {
        // Undoes both registrations from the constructor; without this the resolver and preference
        // store would keep calling a cleared view model.
        appContext.getContentResolver().unregisterContentObserver(this.usageObserver);
        PrefWnd.unregisterPrefListener(appContext, this.settingsListener);
        super.onCleared();
    }

    // Sums today's open counts and reads the usage figures of the selected day and the last 31 days.
    public final void loadUsage() {
        if (getUseTime() == 0L) {
            return;
        }
        AppContext2 ctx = AppContext2.getInstance();
        // Locking on usage makes overlapping loads from separate launches run one at a time, each
        // posting a complete snapshot.
        synchronized (this.usage) {
            // Read again inside the lock, since the value checked above may have changed.
            long time = getUseTime();
            int accessCount = 0;
            Cursor cursor = UsageDao.queryAppUsageRanking(ctx, time, time, 1, 1, true, true);
            if (cursor != null) {
                // An empty cursor is closed with accessCount left at 0, and a null cursor also
                // leaves it at 0.
                if (cursor.getCount() == 0) {
                    cursor.close();
                } else {
                    long total = 0;
                    // Sums column 2 over rows whose column 4 is non-null, in a long that is
                    // narrowed to int afterwards. Example: rows (name, 3), (null, 5), (name, 4)
                    // give 7.
                    do {
                        String itemName = cursor.getString(4);
                        cursor.getLong(1);
                        int checkCount = cursor.getInt(2);
                        cursor.getInt(3);
                        if (itemName != null) {
                            total += checkCount;
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                    accessCount = (int) total;
                }
            }
            // The averages span from 31 days before the selected time up to it.
            long since = DateHelper.subtractDays(time, 31);
            long todayUsage = UsageDao.getTotalUsageTime(ctx, time, time);
            long aveUsage = UsageDao.getAverageUsageTime(ctx, since, time);
            // Each threshold reads as 0 when its preference is disabled.
            long highUsage = PrefWnd.isHighTotalUsageEnabled(ctx) ? PrefWnd.getHighTotalUsageTime(ctx) : 0L;
            int todayAccess = UsageDao.countAccessBetween(ctx, time, time);
            int aveAccess = UsageDao.getAverageAccessCount(ctx, since, time);
            int highAccess = PrefWnd.isHighPhoneCheckEnabled(ctx) ? PrefWnd.getHighPhoneCheckCount(ctx) : 0;
            // postValue can be called from any thread, and loadUsage is reached from the coroutine
            // launched in refresh.
            this.usage.postValue(new UsageSnapshot(accessCount, todayUsage, aveUsage, highUsage, todayAccess, aveAccess, highAccess));
        }
    }

    /**
     * Static entry point that RefreshCoroutine uses to call loadUsage.
     */
    public static final void reloadUsage(TodayUsageViewModel this$0) {
        this$0.loadUsage();
    }

    @Override
    public void refresh() {
        if (getUseTime() == 0L) {
            return;
        }
        // viewModelScope cancels the launch when the view model is cleared; DEFAULT start
        // schedules it at once on the IO context.
        CoroutineScope scope = ViewModelKt.getViewModelScope(this);
        BuildersKt.launch(scope, CoroutineContexts.ioContext, CoroutineStart.DEFAULT, new RefreshCoroutine(this, null));
    }

}
