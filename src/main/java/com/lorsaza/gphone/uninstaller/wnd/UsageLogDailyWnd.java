/*
 * Shows daily usage logs as swipeable tabs, optionally with an ad page inserted at a random
 * position. PagesAdapter builds the titles and a parallel pageTypes array on construction.
 * getItem, getTabIndex and positionForTab all translate between pager positions and fixed tab
 * constants through that array. The activity restores the initial tab from preferences, saves each
 * tab change, and shows an ad on the first fragment resume. onDataLoaded locks pager swiping and
 * onDataCleared unlocks it.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.widget.MyViewPager;

import java.util.Random;

import unnamed.ActivityHolder;
import unnamed.AdManager;
import unnamed.AppContext2;
import unnamed.AppListFragment;
import unnamed.AppTimelineFragment;
import unnamed.ChartFragment;
import unnamed.PackageCalendarFragment;
import unnamed.TabbedActivity;
import unnamed.DetailFragment;

public final class UsageLogDailyWnd extends TabbedActivity implements PackageCalendarFragment.TitleListener, ChartFragment.ChartCallbacks, DetailFragment.TitleListener {
	public static void launch(Context context) {
		ActivityHolder.launch(context, UsageLogDailyWnd.class, 0, false, null);
	}

	@Override
	public String getScreenName() {
		return "/UsageLogDaily";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar ab = getSupportActionBar();
		if (null != ab) {
			ab.setTitle(getString(R.string.num_daily_title));
		}
	}

	public static void launchWithOptions(Context context, int tab, boolean clearCache, Bundle params) {
		ActivityHolder.launch(context, UsageLogDailyWnd.class, tab, clearCache, params);
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();

		// Only the first resume shows the ad, so returning to the screen does not request another.
		if (1 == GetResumeFragmentsCalledCount()) {
			AdManager adManager = (AdManager) GetAdManager();
			if (null != adManager) {
				adManager.showAd(this, "/Ad/UsageLog");
			}
		}
	}

	@Override
	public void populateMenu(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.usagelogdaily_wnd, menu);

		MenuItem mi = menu.findItem(R.id.menu_my_apps);
		mi.setChecked(true);
	}

	@Override
	public TabPagerAdapter createPagerAdapter() {
		return new PagesAdapter(this, getSupportFragmentManager());
	}

	@Override
	public int getInitialTab() {
		return PrefWnd.getUlVt(this);
	}

	@Override
	public int getTabCount() {
		return 6;
	}

	@Override
	public void onTabChanged(int tab) {
		PrefWnd.setLastTabIndex(this, tab);
	}

	@Override
	public void onDataCleared() {
		MyViewPager pager = viewPager;
		if (null != pager) {
			pager.swipeEnabled = true;
		}
	}

	@Override
	public void onDataLoaded() {
		MyViewPager pager = viewPager;
		if (null != pager) {
			pager.swipeEnabled = false;
		}
	}

	@Override
	public void onTitleChanged(String title) {
		// disabled
	}

	public static class PagesAdapter extends TabPagerAdapter {
		private static final int TAB_CALENDAR = 0;
		private static final int TAB_APP_USAGE_HOUR = 1;
		private static final int TAB_TIME_SERIES = 2;
		private static final int TAB_STAT = 3;
		private static final int TAB_LOG_PERMISSION = 5;
		private static final int TAB_AD = 100;

		/**
		 * Shared by all adapters and rewritten by each pageTitles call, so it matches the most
		 * recently built adapter. Index i holds the type of the page titled pageTitles[i].
		 */
		public static int[] pageTypes;

		private static String[] pageTitles(final Activity activity) {
			// Integer.MIN_VALUE means no ad slot has been chosen yet. The first call picks 1 to 4
			// when ads are enabled and -1 otherwise. The choice then stays fixed, so the ad does
			// not move between adapters, except that disabling ads later sets it to -1.
			if (Integer.MIN_VALUE == noPosition) {
				final Random random = AppContext2.getRandom();
				if (AdManager.isAdEnabled(activity)) {
					noPosition = random.nextInt(4) + 1;
				} else {
					noPosition = -1;
				}
			} else {
				if (!AdManager.isAdEnabled(activity)) {
					noPosition = -1;
				}
			}

			final Resources rsc = activity.getResources();
			final String[] arr = rsc.getStringArray(R.array.daily_tabs);
			final String tabCalendar = arr[0];
			final String tabTimeSeries = arr[1];
			final String tabCache = arr[2];
			final String tabStat = rsc.getStringArray(R.array.main_tabs)[1];
			final String tabLogPermission = rsc.getString(R.string.log_permission_denied);
			final String[] pageTitles;

			// Slot 4 falls to the last branch, which puts the ad just before the final page.
			// Without ads there are five pages instead of six.
			if (-1 != noPosition) {
				final String adTitle = activity.getString(R.string.ad_long);
				if (noPosition == 1) {
					pageTitles = new String[]{tabCalendar, adTitle, tabCache, tabLogPermission, tabStat, tabTimeSeries};
					pageTypes = new int[]{TAB_CALENDAR, TAB_AD, TAB_TIME_SERIES, TAB_LOG_PERMISSION, TAB_STAT, TAB_APP_USAGE_HOUR};
				} else if (noPosition == 2) {
					pageTitles = new String[]{tabCalendar, tabCache, adTitle, tabLogPermission, tabStat, tabTimeSeries};
					pageTypes = new int[]{TAB_CALENDAR, TAB_TIME_SERIES, TAB_AD, TAB_LOG_PERMISSION, TAB_STAT, TAB_APP_USAGE_HOUR};
				} else if (noPosition == 3) {
					pageTitles = new String[]{tabCalendar, tabCache, tabLogPermission, adTitle, tabStat, tabTimeSeries};
					pageTypes = new int[]{TAB_CALENDAR, TAB_TIME_SERIES, TAB_LOG_PERMISSION, TAB_AD, TAB_STAT, TAB_APP_USAGE_HOUR};
				} else {
					pageTitles = new String[]{tabCalendar, tabCache, tabLogPermission, tabStat, adTitle, tabTimeSeries};
					pageTypes = new int[]{TAB_CALENDAR, TAB_TIME_SERIES, TAB_LOG_PERMISSION, TAB_STAT, TAB_AD, TAB_APP_USAGE_HOUR};
				}
			} else {
				pageTitles = new String[]{tabCalendar, tabCache, tabLogPermission, tabStat, tabTimeSeries};
				pageTypes = new int[]{TAB_CALENDAR, TAB_TIME_SERIES, TAB_LOG_PERMISSION, TAB_STAT, TAB_APP_USAGE_HOUR};
			}

			return pageTitles;
		}

		private PagesAdapter(Activity activity, FragmentManager fm) {
			super(activity, fm, pageTitles(activity));
		}

		/**
		 * Maps a pager position to the tab constant saved as the last tab. The ad page and
		 * out-of-range positions both map to TAB_STAT, so the ad is never restored as a tab.
		 */
		@Override
		public int getTabIndex(int position) {
			final int type;
			if (position >= 0 && position < pageTypes.length) {
				type = pageTypes[position];
			} else {
				type = TAB_STAT;
			}
			switch (type) {
				case TAB_AD:
					return TAB_STAT;
				default:
					return type;
			}
		}

		@Override
		public int positionForTab(int tab) {
			for (int position = 0; position < pageTypes.length; ++position) {
				if (pageTypes[position] == tab) {
					return position;
				}
			}
			return 0;
		}

		@Override
		public Fragment getItem(int position) {
			final int tabType;
			if (position >= 0 && position < pageTypes.length) {
				tabType = pageTypes[position];
			} else {
				tabType = TAB_STAT;
			}

			Fragment result = null;
			switch (tabType) {
				case TAB_CALENDAR: {
					result = new PackageCalendarFragment();
					break;
				}
				case TAB_APP_USAGE_HOUR: {
					result = new AppListFragment();
					Bundle args = new Bundle();
					args.putInt("it", 1);
					result.setArguments(args);
					break;
				}
				case TAB_STAT: {
					final Activity activity = getActivity();
					final boolean appUsage = PrefWnd.isAppUsageTimeline(activity);
					final boolean scrUsage = PrefWnd.isScrUsageTimeline(activity);
					final boolean notyUsage = PrefWnd.isNotyUsageTimeline(activity);
					result = AppTimelineFragment.newInstance(0, appUsage, scrUsage, notyUsage);
					break;
				}
				case TAB_TIME_SERIES: {
					result = ChartFragment.newInstance(5);
					break;
				}
				case TAB_LOG_PERMISSION: {
					result = new DetailFragment();
					Bundle args = new Bundle();
					result.setArguments(args);
					break;
				}
				case TAB_AD: {
					result = AdFragment.create();
					break;
				}
			}
			return result;
		}

		@Override
		public void notifyDataSetChanged() {
			// After the base refresh, calls refreshTabs on an ActivityHolder host so its tabs
			// follow the changed pages.
			super.notifyDataSetChanged();

			final Activity activity = getActivity();
			if (activity instanceof ActivityHolder) {
				((ActivityHolder) activity).refreshTabs();
			}
		}
	}
}
