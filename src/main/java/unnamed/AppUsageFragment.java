/*
 * Shows seven days of usage for one app inside an AppOpts2Wnd: a small bar chart, the start day's
 * time and launch count, and the week's total, plus buttons to ignore the app or edit its
 * settings. show adds the fragment once under a fixed tag and passes the start time and app as
 * arguments. onCreate copies them into a retained AppUsageViewModel and runs LoadUsageTask on a
 * background pool. The task posts UsageData to the view model's LiveData, and the observer set in
 * onActivityCreated renders it. onClick dispatches clicks by view id.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.comm.MiniUsageBarChartView;
import com.lorsaza.gphone.uninstaller.comm.PseudoAppObj;
import com.lorsaza.gphone.uninstaller.high.ui.EditHUAWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfAppWnd;
import com.google.firebase.crashlytics.R;

import java.util.ArrayList;
import java.util.Locale;

public final class AppUsageFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = AppUsageFragment.class.getName();
    public static final String ARG_TIME = TAG + ".td";
    public static final String ARG_APP = TAG + ".ao";
    public static final String FRAGMENT_TAG = AppUsageFragment.class.getName();

    public AppUsageViewModel viewModel;
    public MiniUsageBarChartView chartView;
    public TextView timeText;
    public TextView sizeText;

    /**
     * Returns the fragment already registered under FRAGMENT_TAG if there is one, and then time
     * and appObj are not applied; otherwise it creates a fragment with them as arguments and adds
     * it to containerId.
     */
    public static AppUsageFragment show(FragmentActivity fragAct, int containerId, long time, PseudoAppObj appObj) {
        final FragmentManager fragmentManager = fragAct.getSupportFragmentManager();

        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            fragment = new AppUsageFragment();
            final Bundle args = new Bundle();
            args.putLong(ARG_TIME, time);
            args.putParcelable(ARG_APP, appObj);
            fragment.setArguments(args);
            transaction.add(containerId, fragment, FRAGMENT_TAG);
            PermissionUtils.commitTransactionSafely(fragAct, transaction);
        }
        return (AppUsageFragment) fragment;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The result of getActivity() must be an AppOpts2Wnd or the cast throws. Null, or a null app below,
        // makes the click a no-op.
        final AppOpts2Wnd optionsWnd = (AppOpts2Wnd) getActivity();
        if (optionsWnd == null) {
            return;
        }

        final AppUsageViewModel vm = viewModel;
        final PseudoAppObj app = vm.app;
        if (app == null) {
            return;
        }

        final String appPkg = app.packageName;
        // The chart carries the all_usage id (see onCreateView), so a tap on the chart opens the
        // full usage log for the app.
        if (R.id.all_usage == id) {
            UsageLogOfAppWnd.start(optionsWnd, appPkg, app.appName);
            optionsWnd.finishOnResume = true;
        } else if (R.id.ignore == id) {
            UsageIgnoredApps.ignore(optionsWnd, appPkg);
            optionsWnd.finishDelayed();
        } else if (R.id.ignore_struc == id) {
            // Without usage access, the user is sent to PrefWnd's step 3 instead of the editor,
            // and the window is still marked to finish on resume.
            if (vm.hasUsageAccess) {
                EditHUAWnd.start(optionsWnd, appPkg);
            } else {
                PrefWnd.openWndStep3(optionsWnd);
            }
            optionsWnd.finishOnResume = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ViewModel outlives recreation, so the arguments are copied into it only while it
        // holds no app.
        final AppUsageViewModel vm = new ViewModelProvider(this).get(AppUsageViewModel.class);
        if (vm.app == null && getArguments() != null) {
            final Bundle args = getArguments();
            final AppContext2 appContext = AppContext2.getInstance();
            // A missing ARG_TIME reads as 0, and the check below then skips loading, so the
            // LiveData stays empty.
            vm.startTime = args.getLong(ARG_TIME, 0);
            vm.app = args.getParcelable(ARG_APP);
            // Both flags are read once here and kept in the view model; the chart total and the
            // size line are shown only when both are true.
            vm.hasUsageAccess = PrefWnd.hasUsageAccess(appContext);
            vm.hasPrefs = UsageMonitor.getInstance(appContext).isMonitored(vm.app.packageName);
            if (vm.app != null && 0 != vm.startTime) {
                // post empty data, then load the usage in the background
                vm.usageLiveData.setValue(new UsageData(null, null, null, 0, true));
                TaskExecutor.executeOn(new LoadUsageTask(vm), ThreadPool.BACKGROUND);
            }
        }
        this.viewModel = vm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_usage_history_layout, container, false);
        // These three fields are used later by the observer and listeners set in
        // onActivityCreated, so they must be bound here first.
        chartView = (MiniUsageBarChartView) CommonUtils.findViewByIdSafe(view, R.id.all_usage);
        timeText = (TextView) CommonUtils.findViewByIdSafe(view, R.id.used);
        sizeText = (TextView) CommonUtils.findViewByIdSafe(view, R.id.size);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final AppOpts2Wnd optionsWnd = (AppOpts2Wnd) getActivity();
        if (optionsWnd == null) {
            return;
        }

        final AppUsageViewModel vm = viewModel;
        final PseudoAppObj app = vm.app;
        if (app == null) {
            return;
        }

        // Observing with the view's lifecycle owner removes the observer when the view is
        // destroyed; a recreated view registers again, and the retained view model delivers its
        // latest UsageData to it.
        vm.usageLiveData.observe(getViewLifecycleOwner(), new Observer<UsageData>() {
            @Override
            public void onChanged(UsageData usageData) {
                if (usageData == null || viewModel.app == null) {
                    return;
                }

                final Context ctxt = requireContext();
                // The chart gets the week's total only when both flags are set, and 0 otherwise.
                chartView.setData(usageData.dates, usageData.values, usageData.counts,
                        viewModel.hasUsageAccess && viewModel.hasPrefs ? usageData.total : 0L);
                // Index 0 is the start day. The placeholder posted in onCreate has null lists and
                // total 0, so it shows zero time and count until the task's data arrives.
                timeText.setText(String.format(Locale.US, "%s %s",
                        DateHelper.formatDuration(ctxt, usageData.values != null ? usageData.values.get(0) : 0L, 1, 2),
                        AppThemeUtils.formatCount(usageData.counts != null ? usageData.counts.get(0) : 0)));
                sizeText.setText(DateHelper.formatDuration(ctxt, usageData.total, 1, 2));
            }
        });

        /* init two additional actions */
        {
            final View b1 = findViewById(R.id.ignore), b2 = findViewById(R.id.ignore_struc);
            b1.setOnClickListener(this);

            // The ignore_struc button is kept only when the app is flagged as installed and the
            // package manager still reports it installed; otherwise it is hidden and gets no
            // listener.
            final boolean canCDF = app.installed && app.isInstalled(AppContext2.getInstance().getPackageManager());
            if (canCDF) {
                b2.setOnClickListener(this);
            } else {
                b2.setVisibility(View.GONE);
            }

            chartView.setOnClickListener(this);
            ((TextView) findViewById(R.id.record_history)).setText(AppThemeUtils.getHistoryLabel(optionsWnd));

            // The size line and no_enable_rec_hist are shown or hidden together, using the same
            // two flags as the chart total.
            final boolean validUsage = vm.hasUsageAccess && vm.hasPrefs;
            sizeText.setVisibility(validUsage ? View.VISIBLE : View.GONE);
            findViewById(R.id.no_enable_rec_hist).setVisibility(validUsage ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Snapshot of the per-day lists and the total that is posted to the view model's LiveData; the
     * lists are null in the placeholder.
     */
    public static final class UsageData {
        public final long total;
        public final ArrayList<Long> dates;
        public final ArrayList<Long> values;
        public final ArrayList<Integer> counts;

        public UsageData(ArrayList<Long> dates, ArrayList<Long> values, ArrayList<Integer> counts, long total, boolean usesPerDay) {
            this.total = total;
            this.dates = dates;
            this.values = values;
            this.counts = counts;
        }
    }

    /**
     * Reads the app's usage time and launches of each of the seven days up to the start time,
     * that day first, and posts them with the week's total.
     */
    public static final class LoadUsageTask extends TaskExecutor.NoErrorListener {
        public final AppUsageViewModel vm;

        public LoadUsageTask(AppUsageViewModel vm) {
            this.vm = vm;
        }

        @Override
        public void run() {
            final Context context = AppContext2.getInstance();
            final String pkg = vm.app.packageName;
            final ArrayList<Long> dates = new ArrayList<>(7);
            final ArrayList<Long> values = new ArrayList<>(7);
            final ArrayList<Integer> counts = new ArrayList<>(7);
            long total = 0L;
            // For i = 0..6 the day is startTime minus i days, passed through toDayIndex and then
            // fromDayIndex. Index 0 is therefore the start day and index 6 is six days earlier,
            // and total sums the seven usage times.
            for (int i = 0; i < 7; i++) {
                final long day = DateHelper.fromDayIndex(DateHelper.toDayIndex(
                        vm.startTime - i * android.text.format.DateUtils.DAY_IN_MILLIS));
                final long time = UsageDao.getAppUsageTime(context, pkg, day);
                dates.add(day);
                values.add(time);
                counts.add(UsageDao.getAppAccessCount(context, pkg, day));
                total += time;
            }
            // postValue is needed because this runs on the background pool; setValue may only be
            // called on the main thread.
            vm.usageLiveData.postValue(new UsageData(dates, values, counts, total, true));
        }
    }

    /**
     * Holds, across configuration changes, the arguments copied in onCreate, the two permission
     * flags, and the LiveData that the task posts to and the fragment observes.
     */
    public static final class AppUsageViewModel extends ViewModel {
        public PseudoAppObj app;
        public long startTime;
        public boolean hasUsageAccess;
        public boolean hasPrefs;
        public MutableLiveData<UsageData> usageLiveData = new MutableLiveData<>();
    }
}
