/*
 * Shows one day's notification-count logs on three pager pages: a usage chart, a timeline and an
 * app list, all keyed by the date field. The date comes from the intent, is replaced by the
 * saved-state value after recreation, and can be changed through the date dialog opened from the
 * title or the menu. setDate then updates the title, the adapter and every page fragment already
 * created. The first page is restored from a stored view code or taken from the start-tab extra,
 * and onPause writes the code back only when restoring is enabled. tryNext steps through the
 * current fragment's children, using retryCount and rewinding.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.widget.MyPagerSlidingTabStrip;
import com.lorsaza.gphone.uninstaller.widget.MyViewPager;

import unnamed.FragmentFilter;
import unnamed.ActivityLauncher;
import unnamed.BaseRefreshFragment;
import unnamed.AppTimelineFragment;
import unnamed.BaseFragment;
import unnamed.BaseAdActivity;
import unnamed.AppListFragment;
import unnamed.DayPageChangeListener;
import unnamed.DatePickerBase;
import unnamed.TitledPagerAdapter;
import unnamed.PermissionUtils;
import unnamed.InterstitialAdManager;
import unnamed.BaseFragment2;
import unnamed.StringUtils2;
import unnamed.TapTargetHelper;
import unnamed.AdManager;
import unnamed.UsageChartFragment2;

public final class NotyCountLogOfDayWnd extends BaseAdActivity implements FragmentFilter,
        ActionBar.OnNavigationListener,
        BaseFragment2.OnSelectionCallback, InterstitialAdManager.AdCallback,
        UsageChartFragment2.HostCallback,
        TapTargetHelper.DismissCallback {
    public static final String TAG = NotyCountLogOfDayWnd.class.getName();
    public static final String EXTRA_DATE = StringUtils2.appendTo(new StringBuilder(), TAG, ".t");
    public static final String EXTRA_START_TAB = StringUtils2.appendTo(new StringBuilder(), TAG, ".spo"); // Integer
    /**
     * A boolean extra. start() always sets it to true, so activities launched through start()
     * ignore EXTRA_START_TAB.
     */
    public static final String EXTRA_RESTORE_TAB = StringUtils2.appendTo(new StringBuilder(), TAG, ".slp"); // restore last tab position

    public DayLogPagerAdapter pagerAdapter;

    /**
     * Index of the child that tryNext passes to getMaxDepth. The menu resets it to 0, and
     * onDismiss and tryNext's depth-2 branch increment it.
     */
    public int retryCount;
    public long date;
    /**
     * Copied from EXTRA_RESTORE_TAB. It gates both the page restore in onCreate and the save in
     * onPause.
     */
    public boolean saveTab;
    /**
     * Used only when saveTab is false, and defaults to page 0. It is not range-checked before
     * being handed to the pager.
     */
    public int initialTab;
    public MyViewPager pager;
    public boolean wide;
    /**
     * Set by the menu's cre item and cleared by tryNext once a depth of 1 comes back. While it is
     * true, tryNext asks for descending order.
     */
    public boolean rewinding;

    public static void start(Context ctx, long date) {
        Intent it = new Intent(ctx, NotyCountLogOfDayWnd.class);
        it.putExtra(EXTRA_DATE, date);
        it.putExtra(EXTRA_RESTORE_TAB, true);
        ctx.startActivity(it);
    }

    @Override
    public void onBackPressed() {
        // An ad is tried only when the back stack is empty. If tryShowAd returns true, the back
        // press is consumed and the activity stays open.
        if (ActivityLauncher.getInstance().hasEmptyBackStack(this)) {
            if (ActivityLauncher.getInstance().tryShowAd(this, true, true)) {
                // ad is shown, prevents default behaviour
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bak);
        SetSupportActionBar(R.id.ctb);

        // A missing date becomes Long.MIN_VALUE and is passed on unchanged to setDate and the
        // adapter.
        date = getIntent().getLongExtra(EXTRA_DATE, Long.MIN_VALUE);
        saveTab = getIntent().getBooleanExtra(EXTRA_RESTORE_TAB, false);
        initialTab = getIntent().getIntExtra(EXTRA_START_TAB, 0); // first tab ID
        // The saved-state value wins over the intent, so a date picked in the dialog survives
        // recreation; onSaveInstanceState writes it under the same key.
        if (savedInstanceState != null) {
            date = savedInstanceState.getLong(EXTRA_DATE, date);
        }
        wide = getResources().getBoolean(R.bool.is_wide);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            // Tapping the title opens the date dialog, but only when an action bar exists and its
            // title view can be found.
            View titleView = PermissionUtils.findActionBarTitle(this);
            if (titleView != null) {
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DateDialogFrag.show(NotyCountLogOfDayWnd.this, date);
                    }
                });
            }
            ab.setNavigationMode(wide ?
                    ActionBar.NAVIGATION_MODE_STANDARD : ActionBar.NAVIGATION_MODE_LIST);
        }
        // pagerAdapter is still null here, so this call only sets the title; the adapter is built
        // with the same date just below.
        setDate(date);
        ActionBar ab2 = getSupportActionBar();

        final int PAGE_FILTER_CHART = 0, PAGE_FILTER_TIMELINE = 1, PAGE_FILTER_APP = 2;

        pager = findViewById(R.id.pager);
        // A limit of 3 keeps all three pages alive, so setDate can usually reach each page's
        // fragment by tag.
        pager.setOffscreenPageLimit(3);
        pagerAdapter = new DayLogPagerAdapter(this, getSupportFragmentManager(), date);
        pager.setAdapter(pagerAdapter);

        MyPagerSlidingTabStrip strip = findViewById(R.id.tab);
        if (!wide) {
            strip.setVisibility(View.GONE);
        }
        strip.setViewPager(pager);
        strip.setOnPageChangeListener(new DayPageChangeListener(this));

        if (ab2 != null) {
            ArrayAdapter<String> navAdapter = new ArrayAdapter<>(ab2.getThemedContext(),
                    R.layout.ss, pagerAdapter.titles);
            navAdapter.setDropDownViewResource(R.layout.s2);
            ab2.setListNavigationCallbacks(navAdapter, this);
        }
        // Stored code 3 maps to the timeline (1), code 1 to the app list (2), and anything else to
        // the chart (0). This is the reverse of onPause's mapping.
        if (saveTab) {
            int dupt = PrefWnd.getNclodVt(this);
            int toPage = PAGE_FILTER_CHART;
            switch (dupt) {
            case 3: toPage = PAGE_FILTER_TIMELINE; break;
            case 1: toPage = PAGE_FILTER_APP; break;
            }
            pager.setCurrentItem(toPage);
        } else {
            pager.setCurrentItem(initialTab);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        InflateMenu(R.menu.ncl_date, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        ActivityLauncher.getInstance().removeCallback(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.cdt: {
            DateDialogFrag.show(this, date);
            return true;
        }
        case R.id.cre: {
            // Starts a new pass from child 0 with rewinding on. Each onDismiss then advances one
            // child.
            retryCount = 0;
            rewinding = true;
            tryNext();
            return true;
        }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (saveTab) {
            int saveTab;
            // Example: leaving on the app-list page (2) stores 1, which onCreate maps back to page
            // 2. Leaving on the timeline stores 3, and leaving on the chart stores 2.
            switch (pager.getCurrentItem()) {
            case 1: saveTab = 3; break;
            case 2: saveTab = 1; break;
            default: saveTab = 2;
            }
            PrefWnd.setNclodVt(this, saveTab);
        }
        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        if (GetResumeFragmentsCalledCount() == 1) {
            AdManager adMgr = (AdManager) GetAdManager();
            if (null != adMgr) {
                adMgr.showAd(this, "/Ad/NotyCountLog/Date");
            }
            ActivityLauncher.restartActivityDelayed(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_DATE, date);
    }

    @Override
    public String getScreenName() {
        return "/NotyCountLog/Date";
    }

    @Override
    public boolean accept(Fragment fragment) {
        return pagerAdapter.isCurrentFragment(fragment);
    }

    @Override
    public void onDismiss() {
        // Each dismissal moves to the next child index before trying again.
        retryCount ++;
        tryNext();
    }

    @Override
    public void onDismiss2() {
        // un-block swipe gesture
        if (pager != null) {
            pager.swipeEnabled = true;
        }
    }

    @Override
    public void onTitleChanged(String title) {
    }

    @Override
    public boolean onNavigationItemSelected(int pos, long id) {
        selectTab(pos);
        return true;
    }

    @Override
    public void onAdDismissed() {
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void onSelectionChanged(boolean animationShown) {
    }

    @Override
    public void setPendingAd(boolean sensored) {
    }

    @Override
    public void onRetry() {
        // Swiping is blocked here and unblocked again in onDismiss2.
        if (pager != null) {
            pager.swipeEnabled = false;
        }
    }

    /**
     * Static entry point that lets DateDialogFrag push a picked date into this activity.
     */
    public static void setDateOfWnd(NotyCountLogOfDayWnd wnd, long date) {
        wnd.setDate(date);
    }

    public final void selectTab(int pos) {
        ActionBar ab = getSupportActionBar();
        if (!wide && ab != null) {
            try {
                ab.setSelectedNavigationItem(pos);
            } catch (Exception ignored) {}
        }
        if (pos != pager.getCurrentItem()) {
            pager.setCurrentItem(pos, true);
        }
    }

    public static class DayLogPagerAdapter extends TitledPagerAdapter {
        public long date;

        public DayLogPagerAdapter(FragmentActivity ctx, FragmentManager fm, long date) {
            // Titles are entries 1 and 2 of the shared page-titles array plus entry 1 of the date
            // page descriptions, in the same order as getItem's positions 0, 1 and 2.
            super(ctx, fm, new String[] {
                    ctx.getResources().getStringArray(R.array.noty_count_log_page_titles)[1],
                    ctx.getResources().getStringArray(R.array.noty_count_log_page_titles)[2],
                    ctx.getResources().getStringArray(R.array.ncl_date_pg_desc)[1]});
            this.date = date;
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment frag = null;

            switch (pos) {
            case 0: {
                frag = new UsageChartFragment2();
                Bundle args = new Bundle();
                // The chart gets its date through the "tm" argument only at creation; setDate
                // later updates it through setStartTime instead.
                args.putInt("it", 10);
                args.putLong("tm", date);
                frag.setArguments(args);
            } break;
            case 1:
                frag = AppTimelineFragment.newInstanceWithTime(date, 1,
                        false, false, true);
                break;
            case 2:
                frag = AppListFragment.newInstance(10, date);
                break;
            }
            return frag;
        }
    }

    public static final class DateDialogFrag extends DatePickerBase {
        public static void show(FragmentActivity ctx, long curDate) {
            showDialog(ctx, DateDialogFrag.class, curDate);
        }

        @Override
        public void onDateSet(FragmentActivity ctx, long date) {
            // The cast holds because both show() calls in this activity pass the activity itself.
            NotyCountLogOfDayWnd.setDateOfWnd((NotyCountLogOfDayWnd) ctx, date);
        }
    }

    public final void setDate(long date) {
        this.date = date;
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Uses the device's medium date format, so the title follows the user's locale.
            String dateText = DateFormat.getMediumDateFormat(this).format(this.date);
            ab.setTitle(dateText);
        }
        String fragTag;
        DayLogPagerAdapter pagerAdapt = this.pagerAdapter;
        // The adapter is null during the first call from onCreate, so only the title is updated
        // then.
        if (pagerAdapt != null) {
            // Pages created after this point take the new date from the adapter in getItem.
            pagerAdapt.date = date;
            FragmentManager fm = pagerAdapt.fragmentManager;
            int fragCount = pagerAdapt.titles.length;
            // Pages without a tag, or whose fragment has not been created yet, are skipped; they
            // pick up the date from the adapter later.
            for (int idx = 0; idx < fragCount; ++ idx) {
                fragTag = pagerAdapt.getFragmentTag(idx);
                if (fragTag == null) continue;

                Fragment frag = fm.findFragmentByTag(fragTag);
                if (frag == null) continue;

                if (frag instanceof UsageChartFragment2) {
                    ((UsageChartFragment2) frag).setStartTime(date);
                } else if (frag instanceof AppTimelineFragment) {
                    AppTimelineFragment ats = (AppTimelineFragment) frag;
                    Bundle args = ats.getArguments();
                    if (null != args) {
                        // The timeline and the app list receive the date through their argument
                        // bundles, under KEY_TIMESTAMP and "t". They reload only if already
                        // started, and do nothing when they have no arguments.
                        args.putLong(AppTimelineFragment.KEY_TIMESTAMP, date);
                        ats.restartLoaderIfStarted();
                    }
                } else if (frag instanceof AppListFragment) {
                    AppListFragment lsta = (AppListFragment) frag;
                    Bundle args = lsta.getArguments();
                    if (null != args) {
                        args.putLong("t", date);
                        lsta.reloadIfStarted();
                    }
                }
            }
        }
    }

    public final int tryNext() {
        // Returns 1 without touching retryCount or rewinding when the window is invalid.
        if (IsWndInvalid()) {
            return 1;
        }

        int depth;
        int childIdx = retryCount - 0;
        boolean ascending = !rewinding;
        Fragment currentFrag = pagerAdapter.currentFragment;
        if (currentFrag instanceof BaseFragment) {
            // Fragments that are neither base type count as depth 1, which ends a rewind.
            depth = ((BaseFragment) currentFrag).getMaxDepth(childIdx, ascending);
        } else if (currentFrag instanceof BaseRefreshFragment) {
            depth = ((BaseRefreshFragment) currentFrag).getMaxDepth(childIdx, ascending);
        } else {
            depth = 1;
        }
        // Example: with rewinding on and retryCount 0, child 0 reports 2, so retryCount becomes 1
        // and tryNext recurses. If child 1 then reports 1, rewinding turns off. The outer call
        // still returns 2 because the recursive result is ignored, and each further depth-2 child
        // adds one level of recursion.
        if (depth == 2) {
            // try next child
            retryCount ++;
            tryNext();
        } else if (depth == 1 && rewinding) {
            // turn off rewinding
            rewinding = false;
        }
        return depth;
    }
}
