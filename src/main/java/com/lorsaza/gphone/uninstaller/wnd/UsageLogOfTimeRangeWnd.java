/*
 * Shows usage between beginTime and endTime as two pages, a timeline and an app list, in a view
 * pager. launch builds the intent for this class or a subclass under this class's extra keys, and
 * onCreate reads them back, with saved state overriding the times. Wide screens switch pages with
 * a tab strip, and narrow ones with the action-bar drop-down list, which selectTab keeps in step.
 * When fromPrefs is set, onPause stores the page shown through PrefWnd and onCreate restores it.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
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
import unnamed.AdManager;
import unnamed.AppListFragment;
import unnamed.AppTimelineFragment;
import unnamed.BaseAdActivity;
import unnamed.BaseFragment2;
import unnamed.DateHelper;
import unnamed.InterstitialAdManager;
import unnamed.StringUtils2;
import unnamed.TitledPagerAdapter;
import unnamed.UsageChartFragment2;
import unnamed.UsageLogPageListener;

public class UsageLogOfTimeRangeWnd extends BaseAdActivity implements FragmentFilter, ActionBar.OnNavigationListener
		, BaseFragment2.OnSelectionCallback, InterstitialAdManager.AdCallback, UsageChartFragment2.HostCallback {
	public final static String className = UsageLogOfTimeRangeWnd.class.getName();
	public static final String extraFromPrefs = StringUtils2.join(new StringBuilder(), className, ".slp");
	public static final String extraStartTab = StringUtils2.join(new StringBuilder(), className, ".spo");
	public static final String extraBeginTime = StringUtils2.join(new StringBuilder(), className, ".bt");
	public static final String extraEndTime = StringUtils2.join(new StringBuilder(), className, ".et");

	public static void start(Context context, long beginTime, long endTime) {
		// The base window launches with fromPrefs true, so it restores the stored page.
		launch(context, true, UsageLogOfTimeRangeWnd.class, beginTime, endTime);
	}

	/**
	 * Opens the log of a time range in this window or one of its subclasses. With fromPrefs the
	 * page last shown (PrefWnd) comes first, else the first page.
	 */
	public static void launch(Context context, boolean fromPrefs, Class<? extends UsageLogOfTimeRangeWnd> cls,
							  long beginTime, long endTime) {
		Intent it = new Intent(context, cls);
		it.putExtra(extraBeginTime, beginTime);
		it.putExtra(extraEndTime, endTime);
		it.putExtra(extraFromPrefs, fromPrefs);
		context.startActivity(it);
	}

	public MyViewPager viewPager;
	public long beginTime;
	public long endTime;
	public TimeRangePagerAdapter pagerAdapter;
	public boolean isWide;
	public boolean fromPrefs;
	public int startTab;

	@Override
	public void onBackPressed() {
		// When nothing is left on the back stack, an interstitial may be shown instead of leaving;
		// onAdDismissed then finishes the activity.
		if (ActivityLauncher.getInstance().hasEmptyBackStack(this)
				&& ActivityLauncher.getInstance().tryShowAd(this, true, true)) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.un_usage_tab_home2);
		SetSupportActionBar(R.id.lib_toolbar);
		beginTime = getIntent().getLongExtra(extraBeginTime, Long.MIN_VALUE);
		endTime = getIntent().getLongExtra(extraEndTime, Long.MIN_VALUE);
		fromPrefs = getIntent().getBooleanExtra(extraFromPrefs, false);
		// launch puts no start-tab extra, so startTab is 0 for the intents it builds.
		startTab = getIntent().getIntExtra(extraStartTab, 0);
		if (savedInstanceState != null) {
			// Times saved by onSaveInstanceState win over the intent extras.
			beginTime = savedInstanceState.getLong(extraBeginTime, beginTime);
			endTime = savedInstanceState.getLong(extraEndTime, endTime);
		}
		isWide = getResources().getBoolean(R.bool.un_isWide);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setNavigationMode(isWide ? ActionBar.NAVIGATION_MODE_STANDARD : ActionBar.NAVIGATION_MODE_LIST);
		}
		// pagerAdapter is still null here, so only the title and subtitle are set; the adapter
		// receives the times through its constructor.
		setTimeRange(beginTime, endTime);
		ab = getSupportActionBar();
		viewPager = getView(R.id.viewpager);
		// With two pages, a limit of 2 keeps the other page alive.
		viewPager.setOffscreenPageLimit(2);
		pagerAdapter = new TimeRangePagerAdapter(this, getSupportFragmentManager(), beginTime, endTime);
		viewPager.setAdapter(pagerAdapter);
		MyPagerSlidingTabStrip tabs = getView(R.id.tabs);
		if (!isWide) {
			tabs.setVisibility(View.GONE);
		}
		tabs.setViewPager(viewPager);
		tabs.setOnPageChangeListener(new UsageLogPageListener(this));
		if (ab != null) {
			ArrayAdapter<String> list =
					new ArrayAdapter<>(ab.getThemedContext(), R.layout.un_support_simple_spinner_dropdown_item, pagerAdapter.titles);
			list.setDropDownViewResource(R.layout.un_sherlock_spinner_dropdown_item);
			ab.setListNavigationCallbacks(list, this);
		}
		if (fromPrefs) {
			// A stored 1 opens page 1; any other value, including the 3 that onPause writes for
			// page 0, opens page 0.
			switch (PrefWnd.getUlotrVt(this)) {
				case 1: viewPager.setCurrentItem(1); break;
				default: viewPager.setCurrentItem(0); break;
			}
		} else {
			viewPager.setCurrentItem(startTab);
		}
	}

	@Override
	public void onDestroy() {
		final InterstitialAdManager iam = ActivityLauncher.getInstance();
		iam.removeCallback(this);

		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (fromPrefs) {
			// The base and week windows, both launched with fromPrefs true, share this stored
			// value.
			int vt = viewPager.getCurrentItem() == 1 ? 1 : 3;
			PrefWnd.setUlotrVt(this, vt);
		}
		super.onPause();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// Only the first call shows this screen's ad and calls restartActivityDelayed.
		if (GetResumeFragmentsCalledCount() == 1) {
			final AdManager ad = (AdManager) GetAdManager();
			if (ad != null) {
				ad.showAd(this, "/Ad/UsageLog/TimeRange");
			}
			ActivityLauncher.restartActivityDelayed(this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(extraBeginTime, beginTime);
		outState.putLong(extraEndTime, endTime);
	}

	@Override
	public String getScreenName() {
		return "/UsageLog/TimeRange";
	}

	@Override
	public void onAdDismissed() {
		ActivityCompat.finishAfterTransition(this);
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
	 * The end is treated as exclusive: the subtitle is set only when toDayIndex gives different
	 * values for beginTime and endTime - 1. Only the adapter fields change, and getItem reads them
	 * for pages it builds later.
	 */
	private void setTimeRange(long begin, long end) {
		beginTime = begin;
		endTime = end;
		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle(DateHelper.formatDateRangeOfDays(this, beginTime, endTime, false));
			final long monthBegin = DateHelper.toDayIndex(beginTime);
			final long monthEnd = DateHelper.toDayIndex(endTime - 1);
			if (monthBegin != monthEnd) {
				ab.setSubtitle(DateHelper.formatDateRangeAbbrev(this, beginTime, endTime - 1));
			}
		}
		if (pagerAdapter != null) {
			pagerAdapter.beginTime = begin;
			pagerAdapter.endTime = end;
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
			viewPager.swipeEnabled = false;
		}
	}

	@Override
	public void setPendingAd(boolean pendingAd) {

	}

	public final void selectTab(int idx) {
		final ActionBar ab = getSupportActionBar();
		// Only list mode has a drop-down to sync; any exception from it is ignored, and the pager
		// moves only when the index differs.
		if (!isWide && ab != null) {
			try {
				ab.setSelectedNavigationItem(idx);
			} catch (Exception ignored) {}
		}
		if (idx != viewPager.getCurrentItem()) {
			viewPager.setCurrentItem(idx, true);
		}
	}

	public static class TimeRangePagerAdapter extends TitledPagerAdapter {
		public long beginTime;
		public long endTime;

		private static String[] buildTitles(Resources res) {
			String[] rv = new String[2];
			rv[0] = res.getStringArray(R.array.un_usage_handle_guide)[1];
			rv[1] = res.getStringArray(R.array.un_my_apps)[1];
			return rv;
		}

		public TimeRangePagerAdapter(FragmentActivity activity, FragmentManager fm, long beginTime, long endTime) {
			super(activity, fm, buildTitles(activity.getResources()));
			this.beginTime = beginTime;
			this.endTime = endTime;
		}

		/**
		 * Page 0 is the timeline over the range and page 1 the app list; any other position gives
		 * null.
		 */
		@Override
		public Fragment getItem(int pos) {
			Fragment fragment = null;

			switch (pos) {
				case 0:
					Activity act = getActivity();
					fragment = AppTimelineFragment.newInstanceWithRange(beginTime, endTime, 0
						, PrefWnd.isAppUsageTimeline(act), PrefWnd.isScrUsageTimeline(act), PrefWnd.isNotyUsageTimeline(act));
					break;
				case 1:
					// The app list gets the range under "bt" and "et" in its argument bundle.
					Bundle ag = new Bundle();
					ag.putInt("it", 4);
					ag.putLong("bt", beginTime);
					ag.putLong("et", endTime);
					ag.putBoolean("so2p", false);
					ag.putInt("iso", 1);
					ag.putBoolean("hso", true);
					fragment = new AppListFragment();
					fragment.setArguments(ag);
					break;
			}
			return fragment;
		}
	}
}
