/*
 * Shows weekly usage as a one-tab TabbedActivity: show() launches it through ActivityHolder, and
 * createPagerAdapter supplies a WeeklyPagerAdapter whose only page is the chart fragment. The
 * chart's ChartCallbacks hooks turn swiping of the pager off when data loads and on when it is
 * cleared. On the first fragment resume an ad is requested, and the options menu marks the weekly
 * view as the chosen usage log type.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.uninstaller.R;

import unnamed.ActivityHolder;
import unnamed.AdManager;
import unnamed.ChartFragment;
import unnamed.TabbedActivity;

/**
 * Usage per week: one page with the weekly chart (ChartFragment type 6), as UsageLogMonthlyWnd
 * shows it per month.
 */
public final class UsageLogWeeklyWnd extends TabbedActivity implements ChartFragment.ChartCallbacks {

	public static void show(Context context) {
		ActivityHolder.launch(context, UsageLogWeeklyWnd.class, 0, false, null);
	}

	public static final class WeeklyPagerAdapter extends TabPagerAdapter {

		public WeeklyPagerAdapter(Activity afact, FragmentManager fm) {
			super(afact, fm, new String[] { afact.getString(R.string.wk_usage_log) });
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 yields no fragment; getTabCount returns 1, so position 0
			// is the only page.
			if (position != 0) {
				return null;
			}
			return ChartFragment.newInstance(6);
		}

		/**
		 * With a single page, every tab index and position maps to 0 whatever the argument.
		 */
		@Override
		public int getTabIndex(int position) {
			return 0;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// After the base refresh, the host also redraws its tabs when it is an ActivityHolder;
			// any other activity is left alone.
			Activity activity = getActivity();
			if (activity instanceof ActivityHolder) {
				((ActivityHolder) activity).refreshTabs();
			}
		}

		@Override
		public int positionForTab(int tab) {
			return 0;
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		ActionBar actionBar = getSupportActionBar();
		// The support action bar can be null, so the subtitle is set only when there is one.
		if (actionBar != null) {
			actionBar.setSubtitle(getString(R.string.wk_usage_log));
		}
	}

	@Override
	public void onDataCleared() {
		// The null checks keep these callbacks harmless while viewPager is unset.
		if (null != viewPager) {
			viewPager.swipeEnabled = true;
		}
	}

	@Override
	public void onDataLoaded() {
		if (null != viewPager) {
			viewPager.swipeEnabled = false;
		}
	}

	@Override
	public TabPagerAdapter createPagerAdapter() {
		return new WeeklyPagerAdapter(this, getSupportFragmentManager());
	}

	@Override
	public String getScreenName() {
		return "/UsageLogWeekly";
	}

	@Override
	public int getInitialTab() {
		return 0;
	}

	@Override
	public int getTabCount() {
		return 1;
	}

	@Override
	public void onTabChanged(int tab) {
	}

	@Override
	public void onTitleChanged(String title) {
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// The ad is requested only when GetResumeFragmentsCalledCount() returns exactly 1, and a
		// null ad manager skips it.
		if (1 == GetResumeFragmentsCalledCount()) {
			AdManager am = (AdManager) GetAdManager();
			if (null != am) {
				am.showAd(this, "/Ad/UsageLogWeekly");
			}
		}
	}

	@Override
	public void populateMenu(MenuInflater mi, Menu menu) {
		mi.inflate(R.menu.usage_log_types, menu);
		// The weekly entry is checked in the usage-log menu that this window shares.
		menu.findItem(R.id.nav_usage_weekly).setChecked(true);
	}
}
