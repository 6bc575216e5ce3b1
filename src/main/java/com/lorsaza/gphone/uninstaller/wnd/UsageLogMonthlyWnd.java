/*
 * Shows the monthly usage log as a tabbed activity with a single page, which is a chart fragment
 * created with argument 7. The pager adapter maps every tab to position 0 and reports tab index 2.
 * The starting tab is read from PrefWnd, and each tab change is written back there. Swiping is
 * turned off while the chart has data loaded and turned back on when the data is cleared. An ad is
 * requested from the fragment-resume hook only on the first call.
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

public final class UsageLogMonthlyWnd extends TabbedActivity implements ChartFragment.ChartCallbacks {

	public static void start(Context context) {
		ActivityHolder.launch(context, UsageLogMonthlyWnd.class, 0, false, null);
	}

	public static final class MonthlyPagerAdapter extends TabPagerAdapter {

		public MonthlyPagerAdapter(Activity afact, FragmentManager fm) {
			// The one tab title is entry 2 of usage_log_entry_types, which matches the index 2
			// that getTabIndex reports.
			super(afact, fm, new String[] { afact.getResources().getStringArray(R.array.usage_log_entry_types)[2] });
		}

		@Override
		public Fragment getItem(int position) {
			// Only one page exists, so any other position yields null.
			if (position != 0) {
				return null;
			}
			return ChartFragment.newInstance(7);
		}

		@Override
		public int getTabIndex(int position) {
			return 2;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// After the data changes, the hosting activity is asked to rebuild its tabs, but only
			// when it is an ActivityHolder.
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
		if (actionBar != null) {
			actionBar.setSubtitle(getString(R.string.mo_usage_log));
		}
	}

	@Override
	public void onDataCleared() {
		if (null != viewPager) {
			// Cleared data re-enables swiping between pages.
			viewPager.swipeEnabled = true;
		}
	}

	@Override
	public void onDataLoaded() {
		if (null != viewPager) {
			// Loaded data locks swiping, presumably so chart gestures are not taken by the pager.
			viewPager.swipeEnabled = false;
		}
	}

	@Override
	public TabPagerAdapter createPagerAdapter() {
		return new MonthlyPagerAdapter(this, getSupportFragmentManager());
	}

	@Override
	public String getScreenName() {
		return "/UsageLogMonthly";
	}

	@Override
	public int getInitialTab() {
		return PrefWnd.getUlMlVt(this);
	}

	@Override
	public int getTabCount() {
		return 1;
	}

	@Override
	public void onTabChanged(int tab) {
		PrefWnd.setUlMlVt(this, tab);
	}

	@Override
	public void onTitleChanged(String title) {
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// The ad is shown only when GetResumeFragmentsCalledCount returns 1, so later resumes skip
		// it.
		if (1 == GetResumeFragmentsCalledCount()) {
			AdManager am = (AdManager) GetAdManager();
			if (null != am) {
				am.showAd(this, "/Ad/UsageLogMonthly");
			}
		}
	}

	@Override
	public void populateMenu(MenuInflater mi, Menu menu) {
		mi.inflate(R.menu.usage_log_types, menu);
		// Checks the monthly item so the shared log-type menu marks this screen as the current
		// one.
		menu.findItem(R.id.ulty_mnu_monthly).setChecked(true);
	}
}
