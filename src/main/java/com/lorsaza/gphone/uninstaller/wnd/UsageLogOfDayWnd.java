/*
 * Shows one day's usage log as five pages in a view pager: summary, category, chart, timeline and
 * app list. The day comes in as an intent extra and is kept across recreation in saved state.
 * Tapping the action-bar title or the details item opens DayLauncher, whose date passes through
 * applyTime to setTime; setTime retitles the bar and pushes the new time into every page fragment
 * that already exists. Wide screens switch pages with a tab strip, and narrow ones with the action
 * bar's drop-down list, which selectTab keeps in step. dispatchPending hands a refresh level in
 * pendingCount to the current page; it is started by a delayed task, the refresh item or
 * onDismiss.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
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
import com.lorsaza.gphone.uninstaller.Usage.UsageLogCategoryViewFrg;
import com.lorsaza.gphone.uninstaller.widget.MyPagerSlidingTabStrip;
import com.lorsaza.gphone.uninstaller.widget.MyViewPager;

import unnamed.FragmentFilter;
import unnamed.ActivityLauncher;
import unnamed.AdManager;
import unnamed.AppListFragment;
import unnamed.AppTimelineFragment;
import unnamed.BaseAdActivity;
import unnamed.BaseFragment;
import unnamed.BaseFragment2;
import unnamed.BaseRefreshFragment;
import unnamed.DayPageListener;
import unnamed.DatePickerBase;
import unnamed.DaySummaryFragment;
import unnamed.InterstitialAdManager;
import unnamed.PermissionUtils;
import unnamed.StringUtils2;
import unnamed.TapTargetHelper;
import unnamed.TitledPagerAdapter;
import unnamed.UsageChartFragment2;

public final class UsageLogOfDayWnd extends BaseAdActivity implements FragmentFilter, ActionBar.OnNavigationListener
	, BaseFragment2.OnSelectionCallback, InterstitialAdManager.AdCallback, UsageChartFragment2.HostCallback
	, TapTargetHelper.DismissCallback {
	public final static String className = UsageLogOfDayWnd.class.getName();
	public static final String extraFromPrefs = StringUtils2.join(new StringBuilder(), className, ".slp");
	public static final String extraStartTab = StringUtils2.join(new StringBuilder(), className, ".spo");
	public static final String extraTime = StringUtils2.join(new StringBuilder(), className, ".t");

	/**
	 * @param context context
	 * @param time milliseconds time instance of a day
	 */
	public static void start(Context context, long time) {
		Intent it = new Intent(context, UsageLogOfDayWnd.class);
		it.putExtra(extraTime, time);
		// Opens on page 0 and does not restore the page stored through PrefWnd.
		it.putExtra(extraFromPrefs, false);
		it.putExtra(extraStartTab, 0);
		context.startActivity(it);
	}

	/**
	 * Sets fromPrefs and puts no start-tab extra, so onCreate opens the page stored through
	 * PrefWnd instead of a start tab.
	 */
	public static void startRestored(Context context, long time) {
		Intent it = new Intent(context, UsageLogOfDayWnd.class);
		it.putExtra(extraTime, time);
		it.putExtra(extraFromPrefs, true);
		context.startActivity(it);
	}

	public MyViewPager viewPager;
	public long time;
	public DayPagerAdapter pagerAdapter;
	public boolean isWide;
	public boolean fromPrefs;
	public int startTab;

	/**
	 * True while a refresh started from the menu is running; dispatchPending passes its inverse as
	 * force and clears it once the page answers 1.
	 */
	public boolean refreshing;
	/**
	 * Refresh level handed to the current page; it is reset to 0 for each new refresh and raised
	 * by onDismiss and whenever the page answers 2.
	 */
	public int pendingCount;
	/**
	 * The runnable sets this back to null before dispatching, so a non-null value means the
	 * startup dispatch is still queued.
	 */
	public Runnable delayedTask;
	public Handler handler;

	@Override
	public void onBackPressed() {
		final InterstitialAdManager iam = ActivityLauncher.getInstance();
		// When nothing is left on the back stack, an interstitial may be shown instead of leaving;
		// onAdDismissed then finishes the activity.
		if (iam.hasEmptyBackStack(this) && iam.tryShowAd(this, true, true)) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.un_usage_tab_home2);
		SetSupportActionBar(R.id.lib_toolbar);
		// A missing time extra gives Long.MIN_VALUE, and a missing start tab gives 3, the timeline
		// page.
		time = getIntent().getLongExtra(extraTime, Long.MIN_VALUE);
		fromPrefs = getIntent().getBooleanExtra(extraFromPrefs, false);
		startTab = getIntent().getIntExtra(extraStartTab, 3);
		// A time saved by onSaveInstanceState wins over the intent, so a date picked in
		// DayLauncher survives recreation.
		if (savedInstanceState != null) {
			time = savedInstanceState.getLong(extraTime, time);
		}

		isWide = getResources().getBoolean(R.bool.un_isWide);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			final View abTitle = PermissionUtils.findActionBarTitle(this);
			if (abTitle != null) {
				// Tapping the title opens the date picker for the current day.
				abTitle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DayLauncher.start(UsageLogOfDayWnd.this, time);
					}
				});
			}
			// In list mode the drop-down built below replaces the tab strip, which is hidden for
			// narrow layouts.
			ab.setNavigationMode(isWide ? ActionBar.NAVIGATION_MODE_STANDARD : ActionBar.NAVIGATION_MODE_LIST);
		}
		// pagerAdapter is still null here, so only the title is set; the adapter receives the time
		// through its constructor.
		setTime(time);
		ab = getSupportActionBar();

		viewPager = requireView(R.id.viewpager);
		// With five pages, a limit of 5 keeps the other pages alive instead of destroying them as
		// the user swipes.
		viewPager.setOffscreenPageLimit(5);
		pagerAdapter = new DayPagerAdapter(this, getSupportFragmentManager(), time);
		viewPager.setAdapter(pagerAdapter);
		MyPagerSlidingTabStrip tabs = requireView(R.id.tabs);
		if (!isWide) {
			tabs.setVisibility(View.GONE);
		}
		tabs.setViewPager(viewPager);
		tabs.setOnPageChangeListener(new DayPageListener(this));

		if (ab != null) {
			ArrayAdapter<String> list =
				new ArrayAdapter<>(ab.getThemedContext(), R.layout.un_support_simple_spinner_dropdown_item, pagerAdapter.titles);
			list.setDropDownViewResource(R.layout.un_sherlock_spinner_dropdown_item);
			ab.setListNavigationCallbacks(list, this);
		}
		// The stored view type maps to a page: 4 to 0, 6 to 1, 2 to 2, 1 to 4, and anything else
		// to 3; onPause writes the inverse mapping.
		if (fromPrefs) {
			switch (PrefWnd.getUlodVt(this)) {
				case 4: viewPager.setCurrentItem(0); break;
				case 6: viewPager.setCurrentItem(1); break;
				case 2: viewPager.setCurrentItem(2); break;
				case 1: viewPager.setCurrentItem(4); break;
				default: viewPager.setCurrentItem(3); break;
			}
		} else {
			viewPager.setCurrentItem(startTab);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		InflateMenu(R.menu.un_usage_day, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		if (handler != null) {
			// Drops the queued startup dispatch so it cannot run after the activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
		final InterstitialAdManager iam = ActivityLauncher.getInstance();
		iam.removeCallback(this);

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.UN_MI_DETAILS:
				DayLauncher.start(this, time);
				return true;
			case R.id.UN_MI_REFRESH:
				// A new refresh starts again at level 0; with refreshing set, dispatchPending
				// passes force as false.
				pendingCount = 0;
				refreshing = true;
				dispatchPending();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		if (fromPrefs) {
			// Example: leaving from page 4 stores 1, which onCreate maps back to page 4.
			int vt;
			switch (viewPager.getCurrentItem()) {
				case 3: vt = 3; break;
				case 4: vt = 1; break;
				case 0: vt = 4; break;
				case 1: vt = 6; break;
				case 2: vt = 2; break;
				default: vt = 3; break;
			}
			PrefWnd.setUlodVt(this, vt);
		}
		super.onPause();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The startup dispatch runs only once PrefWnd.getAppUseCount reaches 3, and then 500 ms
		// later with refreshing false, so force is true.
		if (PrefWnd.getAppUseCount(this) >= 3) {
			pendingCount = 0;
			refreshing = false;
			if (delayedTask == null) {
				delayedTask = new Runnable() {
					@Override
					public void run() {
						delayedTask = null;
						dispatchPending();
					}
				};
			}
			if (handler == null) {
				handler = new Handler();
			}
			handler.postDelayed(delayedTask, 500);
		}
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// Only the first call shows this screen's ad and calls restartActivityDelayed; later
		// resumes skip both.
		if (GetResumeFragmentsCalledCount() == 1) {
			final AdManager ad = (AdManager) GetAdManager();
			if (ad != null) {
				ad.showAd(this, "/Ad/UsageLog/Day");
			}
			ActivityLauncher.restartActivityDelayed(this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(extraTime, time);
	}

	/**
	 * Used by DayLauncher.onDateSet to hand a picked date to the window.
	 */
	public static void applyTime(UsageLogOfDayWnd wnd, long time) {
		wnd.setTime(time);
	}

	@Override
	public String getScreenName() {
		return "/UsageLog/Day";
	}

	@Override
	public void onAdDismissed() {
		ActivityCompat.finishAfterTransition(this);
	}

	@Override
	public void onDismiss() {
		// Moves one level deeper and passes it to the current page.
		pendingCount++;
		dispatchPending();
	}

	@Override
	public void onDismiss2() {
		if (viewPager != null) {
			// Re-enables swiping that onRetry turned off.
			viewPager.swipeEnabled = true;
		}
	}

	@Override
	public boolean accept(Fragment frg) {
		// True only for the page the adapter reports as current.
		return pagerAdapter.isCurrentFragment(frg);
	}

	@Override
	public void onSelectionChanged(boolean done) {

	}

	@Override
	public void onTitleChanged(String newTitle) {

	}

	/**
	 * Pages whose fragment does not exist yet under its tag are skipped; getItem gives them pa.day
	 * when it builds them later.
	 */
	public final void setTime(long tm) {
		time = tm;
		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle(DateFormat.getMediumDateFormat(this).format(time));
		}
		final DayPagerAdapter pa = pagerAdapter;
		if (pa != null) {
			pa.day = time;

			FragmentManager fragmentManager = pa.fragmentManager;
			int count = pa.titles.length;
			for (int i = 0; i < count; ++i) {
				String tag = pa.getFragmentTag(i);
				if (tag == null) {
					continue;
				}
				Fragment fragment = fragmentManager.findFragmentByTag(tag);
				if (fragment == null) {
					continue;
				}
				if (fragment instanceof DaySummaryFragment) {
					DaySummaryFragment news = (DaySummaryFragment) fragment;
					// Only a summary that has already loaded is marked unloaded and restarted; one
					// that has not loaded just gets the new argument.
					if (news.getArguments() != null) {
						news.getArguments().putLong(DaySummaryFragment.ARG_TIME, time);
						if (news.dataLoaded) {
							news.dataLoaded = false;
							news.startLoader();
						}
					}
				} else if (fragment instanceof UsageChartFragment2) {
					((UsageChartFragment2) fragment).setStartTime(time);
				} else if (fragment instanceof AppTimelineFragment) {
					AppTimelineFragment tl = (AppTimelineFragment) fragment;
					if (tl.getArguments() != null) {
						tl.getArguments().putLong(AppTimelineFragment.KEY_TIMESTAMP, time);
						tl.restartLoaderIfStarted();
					}
				} else if (fragment instanceof AppListFragment) {
					AppListFragment pdf = (AppListFragment) fragment;
					if (pdf.getArguments() != null) {
						pdf.getArguments().putLong("t", time);
						pdf.reloadIfStarted();
					}
				} else if (fragment instanceof UsageLogCategoryViewFrg) {
					UsageLogCategoryViewFrg cv = (UsageLogCategoryViewFrg) fragment;
					if (cv.getArguments() != null) {
						final Bundle ag = cv.getArguments();
						// Both bounds get the same time, as getItem passes day for both when it
						// creates this page.
						ag.putLong("bt", time);
						ag.putLong("et", time);
						cv.restartLoaderIfNeeded();
					}
				}
			}
		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		selectTab(itemPosition);
		return true;
	}

	@Override
	public void onRetry() {
		if (viewPager != null) {
			// Swiping stays off until onDismiss2 turns it back on.
			viewPager.swipeEnabled = false;
		}
	}

	@Override
	public void setPendingAd(boolean pendingAd) {

	}

	public final void selectTab(int idx) {
		final ActionBar ab = getSupportActionBar();
		// Only list mode has a drop-down to sync; any exception from it is ignored.
		if (!isWide && ab != null) {
			try {
				ab.setSelectedNavigationItem(idx);
			} catch (Exception ignored) {}
		}
		// The pager moves only when the index differs, which avoids a redundant page change.
		if (idx != viewPager.getCurrentItem()) {
			viewPager.setCurrentItem(idx, true);
		}
	}

	// Passes the pending refresh level to the current page; a result of 2 moves on to the next level
	public final int dispatchPending() {
		// A window that is no longer valid answers 1, so no deeper level is tried.
		if (IsWndInvalid()) {
			return 1;
		}
		int result;
		final int runned = 0;
		final boolean force = !refreshing;
		final DayPagerAdapter pa = pagerAdapter;
		Fragment fragment = pa.currentFragment;
		if (fragment instanceof BaseFragment) {
			result = ((BaseFragment) fragment).getMaxDepth(pendingCount - runned, force);
		} else if (fragment instanceof BaseRefreshFragment) {
			result = ((BaseRefreshFragment) fragment).getMaxDepth(pendingCount - runned, force);
		} else {
			// Pages of any other type answer 1, which ends a refresh.
			result = 1;
		}

		// Recursion stops only when the page answers something other than 2. Example: with
		// pendingCount 0, a page that answers 2 at level 0 and 1 at level 1 leaves pendingCount at
		// 1 and refreshing cleared, while the outer call returns 2.
		if (result == 2) {
			++pendingCount;
			dispatchPending();
		} else if (result == 1 && refreshing) {
			refreshing = false;
		}
		return result;
	}

	public static class DayPagerAdapter extends TitledPagerAdapter {
		public long day;
		public FragmentActivity activity;

		/**
		 * Titles are filled by page index so they line up with getItem's positions.
		 */
		private static String[] buildTitles(Resources res) {
			String[] rv = new String[5];
			rv[0] = res.getString(R.string.un_tab_summary);
			rv[3] = res.getStringArray(R.array.un_usage_handle_guide)[1];
			rv[2] = res.getStringArray(R.array.un_my_apps)[2];
			rv[4] = res.getStringArray(R.array.un_my_apps)[1];
			rv[1] = res.getString(R.string.un_tab_category);
			return rv;
		}

		public DayPagerAdapter(FragmentActivity activity, FragmentManager fm, long day) {
			super(activity, fm, buildTitles(activity.getResources()));
			this.activity = activity;
			this.day = day;
		}

		@Override
		public Fragment getItem(int pos) {
			Fragment fragment = null;

			switch (pos) {
				case 0:
					fragment = DaySummaryFragment.newInstance(activity, day);
					break;
				case 1:
					fragment = UsageLogCategoryViewFrg.newInstance(8, day, day);
					break;
				case 2:
					Bundle ag = new Bundle();
					ag.putInt("it", 2);
					ag.putLong("tm", day);
					fragment = new UsageChartFragment2();
					fragment.setArguments(ag);
					break;
				case 3:
					Activity act = getActivity();
					fragment = AppTimelineFragment.newInstanceWithTime(
						day, 0, PrefWnd.isAppUsageTimeline(act), PrefWnd.isScrUsageTimeline(act), PrefWnd.isNotyUsageTimeline(act));
					break;
				case 4:
					fragment = AppListFragment.newInstance(1, day);
					break;
			}
			return fragment;
		}
	}

	public final static class DayLauncher extends DatePickerBase {
		/**
		 * onDateSet casts the activity to UsageLogOfDayWnd, so the picker must be shown from that
		 * window.
		 */
		public static void start(FragmentActivity activity, long time) {
			showDialog(activity, DayLauncher.class, time);
		}

		@Override
		public void onDateSet(FragmentActivity activity, long param) {
			applyTime((UsageLogOfDayWnd) activity, param);
		}
	}
}
