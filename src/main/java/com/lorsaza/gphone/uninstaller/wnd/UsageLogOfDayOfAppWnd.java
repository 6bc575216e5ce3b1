/*
 * Shows one app's usage on one day across two pages: a usage chart and a timeline, both given the
 * package and the day's timestamp. Tapping the action bar title or the pick menu item opens
 * DayPickerFragment. Its onDateSet goes through showTime to setTime, which retitles the bar and
 * pushes the new day into the adapter and into each page fragment already created. The timestamp
 * is saved in onSaveInstanceState and restored in onCreate, so a picked day survives recreation.
 * Navigation between pages, ad suppression for the AppOpts2Wnd caller and tab-preference saving
 * follow the same pattern as the per-app log screen, using stored indexes 2 and 3.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.widget.MyPagerSlidingTabStrip;
import com.lorsaza.gphone.uninstaller.widget.MyViewPager;

import unnamed.FragmentFilter;
import unnamed.ActivityLauncher;
import unnamed.AdManager;
import unnamed.AppListFragment;
import unnamed.AppTimelineFragment;
import unnamed.AppUtils2;
import unnamed.BaseAdActivity;
import unnamed.DatePickerBase;
import unnamed.BaseFragment2;
import unnamed.DaySummaryFragment;
import unnamed.IconCache;
import unnamed.IconRestorer;
import unnamed.InterstitialAdManager;
import unnamed.PermissionUtils;
import unnamed.TitledPagerAdapter;
import unnamed.UsageChartFragment2;
import unnamed.UsageLogPagerListener;

public final class UsageLogOfDayOfAppWnd extends BaseAdActivity implements FragmentFilter, ActionBar.OnNavigationListener,
		BaseFragment2.OnSelectionCallback, InterstitialAdManager.AdCallback, UsageChartFragment2.HostCallback {

	public static class DayOfAppPagerAdapter extends TitledPagerAdapter {

		public String mPackageName;
		public long mTimestamp;

		public DayOfAppPagerAdapter(FragmentActivity act, FragmentManager fm, String packageName,
				long timestamp) {
			// The titles are entries 1 and 2 of day_app_entry_types, in the same order as the
			// getItem positions.
			super(act, fm, new String[] { //
					act.getResources().getStringArray(R.array.day_app_entry_types)[1],
							act.getResources().getStringArray(R.array.day_app_entry_types)[2]

			});
			mPackageName = packageName;
			mTimestamp = timestamp;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment res = null;
			Bundle args;
			switch (position) {
			case 0:
				// The chart receives "it" = 2 plus the package under "pn" and the day under "tm".
				// setTime later changes the day through setStartTime.
				res = new UsageChartFragment2();
				args = new Bundle();
				args.putInt("it", 2);
				args.putString("pn", mPackageName);
				args.putLong("tm", mTimestamp);
				res.setArguments(args);
				break;
			case 1:
				// The timeline gets mode 0 with user apps shown and scrolling and notifying turned
				// off.
				res = new AppTimelineFragment();
				args = new Bundle();
				args.putString(AppTimelineFragment.KEY_PACKAGE_NAME, mPackageName);
				args.putLong(AppTimelineFragment.KEY_TIMESTAMP, mTimestamp);
				args.putInt(AppTimelineFragment.KEY_MODE, 0);
				args.putBoolean(AppTimelineFragment.KEY_SHOW_USER_APPS, true);
				args.putBoolean(AppTimelineFragment.KEY_SHOW_SCROLL, false);
				args.putBoolean(AppTimelineFragment.KEY_NOTIFY, false);
				res.setArguments(args);
				break;
			}
			// Positions other than 0 and 1 return null.
			return res;
		}
	}

	public static final class DayPickerFragment extends DatePickerBase {

		public static void showDatePicker(FragmentActivity act, long time) {
			// The dialog opens on the given time, which callers pass as the current mTimestamp.
			DatePickerBase.showDialog(act, DayPickerFragment.class, time);
		}

		@Override
		public void onDateSet(FragmentActivity act, long timestamp) {
			// Casts the host to this activity, so the picker works only when shown from
			// UsageLogOfDayOfAppWnd.
			UsageLogOfDayOfAppWnd.showTime((UsageLogOfDayOfAppWnd) act, timestamp);
		}
	}

	public static final String CLASS_NAME = UsageLogOfDayOfAppWnd.class.getName();
	public static final String EXTRA_PACKAGE;
	public static final String EXTRA_APP_NAME;
	public static final String EXTRA_CALLER;
	public static final String EXTRA_TIME;
	static {
		// Same key scheme as the other log screens, with the added ".t" suffix for the day's
		// timestamp.
		StringBuilder sb = new StringBuilder();
		sb.append(CLASS_NAME).append(".pn");
		EXTRA_PACKAGE = sb.toString();
		sb = new StringBuilder();
		sb.append(CLASS_NAME).append(".an");
		EXTRA_APP_NAME = sb.toString();
		sb = new StringBuilder();
		sb.append(CLASS_NAME).append(".cr");
		EXTRA_CALLER = sb.toString();
		sb = new StringBuilder();
		sb.append(CLASS_NAME).append(".t");
		EXTRA_TIME = sb.toString();
	}

	public static void start(Context context, String packageName, String appName, long timestamp) {
		Intent intent = new Intent(context, UsageLogOfDayOfAppWnd.class);
		ComponentName cn = new ComponentName(context, context.getClass());
		intent.putExtra(EXTRA_CALLER, cn);
		// Unlike the per-app screen, all extras are put unconditionally, including null names.
		intent.putExtra(EXTRA_PACKAGE, packageName);
		intent.putExtra(EXTRA_APP_NAME, appName);
		intent.putExtra(EXTRA_TIME, timestamp);
		context.startActivity(intent);
	}

	public DayOfAppPagerAdapter mPagerAdapter;
	public MyViewPager mViewPager;
	public long mTimestamp;
	public String mPackageName;
	public boolean mDualPane;
	public ComponentName mCallerClass;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.msp_act_with_viewpager);
		SetSupportActionBar(R.id.toolbar);
		mCallerClass = (ComponentName) getIntent().getParcelableExtra(EXTRA_CALLER);
		mPackageName = getIntent().getStringExtra(EXTRA_PACKAGE);
		if (TextUtils.isEmpty(mPackageName)) {
			finish();
			return;
		}
		// A missing time becomes Long.MIN_VALUE. A saved instance state overrides the intent, so a
		// day picked before recreation is kept.
		mTimestamp = getIntent().getLongExtra(EXTRA_TIME, Long.MIN_VALUE);
		if (null != bundle) {
			mTimestamp = bundle.getLong(EXTRA_TIME, mTimestamp);
		}
		mDualPane = getResources().getBoolean(R.bool.is_wide);
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			// Makes the action bar title clickable so that it opens the date picker on the current
			// day.
			View titleV = PermissionUtils.findActionBarTitle(this);
			if (null != titleV) {
				titleV.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DayPickerFragment.showDatePicker(UsageLogOfDayOfAppWnd.this, mTimestamp);
					}
				});
			}
			// The app name goes in the subtitle because setTime puts the formatted date in the
			// title.
			actionBar.setSubtitle(getIntent().getStringExtra(EXTRA_APP_NAME));
			actionBar.setNavigationMode(mDualPane ? ActionBar.NAVIGATION_MODE_STANDARD
					: ActionBar.NAVIGATION_MODE_LIST);
			AppUtils2.cacheColors(this, mPackageName,
					IconRestorer.toBitmap(IconCache.Holder.instance.loadIcon(this, mPackageName)));
			applyBackground(AppUtils2.getThemeColor(mPackageName),
					AppUtils2.getDarkColor(mPackageName));
		}
		// Runs before the adapter exists, so here it only sets the title. The adapter is then
		// built with the same mTimestamp.
		setTime(mTimestamp);

		final ActionBar abr = getSupportActionBar();
		mViewPager = (MyViewPager) getView(R.id.pager);
		// A limit of 2 keeps both pages alive.
		mViewPager.setOffscreenPageLimit(2);
		mPagerAdapter = new DayOfAppPagerAdapter(this, getSupportFragmentManager(), mPackageName,
				mTimestamp);
		mViewPager.setAdapter(mPagerAdapter);
		MyPagerSlidingTabStrip tabs = (MyPagerSlidingTabStrip) getView(R.id.tabs);
		if (!mDualPane) {
			tabs.setVisibility(View.GONE);
		}
		tabs.setViewPager(mViewPager);
		tabs.setOnPageChangeListener(new UsageLogPagerListener(this));

		if (null != abr) {
			final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
					abr.getThemedContext(), R.layout.sherlock_spinner_item, mPagerAdapter.titles);
			adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
			abr.setListNavigationCallbacks(adapter, this);
		}

		// A stored 3 selects page 1; 2 and every other value, for example 5, select page 0.
		int initialTabIdx = PrefWnd.getUlodoaVt(this), initialTabPos;
		switch (initialTabIdx) {
		default:
		case 2:
			initialTabPos = 0;
			break;
		case 3:
			initialTabPos = 1;
			break;
		}
		mViewPager.setCurrentItem(initialTabPos);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		InflateMenu(R.menu.uldoa, menu);
		// The shared menu's today item is hidden on this screen.
		MenuItem mi = menu.findItem(R.id.cal_mnu_today);
		if (null != mi) {
			mi.setVisible(false);
		}
		return true;
	}

	@Override
	public void onDestroy() {
		final ActivityLauncher al = ActivityLauncher.getInstance();
		al.removeCallback(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		switch (mi.getItemId()) {
		// The pick item opens the date picker; any other item is passed to the base class.
		case R.id.cal_mnu_pick:
			DayPickerFragment.showDatePicker(this, mTimestamp);
			break;
		default:
			return super.onOptionsItemSelected(mi);
		}
		return true;
	}

	@Override
	public void onPause() {
		// Page 1 is saved as 3 and any other page as 2, which matches the mapping in onCreate.
		PrefWnd
				.setUlodoaVt(this, 1 == mViewPager.getCurrentItem() ? 3
						: 2);
		super.onPause();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		if (1 == GetResumeFragmentsCalledCount()) {
			AdManager am = (AdManager) GetAdManager();
			if (null != am) {
				am.showAd(this, "/Ad/UsageLog/DayOfApp");
			}
			ActivityLauncher.restartActivityDelayed(this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same EXTRA_TIME key that onCreate reads back from the bundle.
		outState.putLong(EXTRA_TIME, mTimestamp);
	}

	/**
	 * Static entry point used by DayPickerFragment.onDateSet to deliver the chosen day.
	 */
	public static void showTime(UsageLogOfDayOfAppWnd wnd, long timestamp) {
		wnd.setTime(timestamp);
	}

	public final void setTime(long timestamp) {
		mTimestamp = timestamp;

		final ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			// The title shows the day in the locale's medium date format.
			actionBar.setTitle(DateFormat.getMediumDateFormat(this).format(mTimestamp));
		}

		// push the new day into every page that has already been created
		DayOfAppPagerAdapter adapter = mPagerAdapter;
		if (null != adapter) {
			// Updating the adapter first means pages created later are built with the new day.
			adapter.mTimestamp = mTimestamp;
			final FragmentManager fm = adapter.fragmentManager;
			final Object[] titles = adapter.titles;
			final int titleLen = titles.length;
			for (int pos = 0; pos < titleLen; ++pos) {
				// Pages that have no tag or no fragment yet are skipped; they pick up the day from
				// the adapter when they are created.
				final String tag = adapter.getFragmentTag(pos);
				if (null == tag) {
					continue;
				}
				final Fragment frg = fm.findFragmentByTag(tag);
				if (null == frg) {
					continue;
				}
				// Each fragment type is refreshed in its own way. Some write the day into their
				// arguments and reload, and the chart takes the new day directly.
				if (frg instanceof DaySummaryFragment) {
					final DaySummaryFragment f = (DaySummaryFragment) frg;
					final Bundle args = f.getArguments();
					if (null == args) {
						continue;
					}
					args.putLong(DaySummaryFragment.ARG_TIME, mTimestamp);
					// The loaded flag is cleared before startLoader, and the reload happens only
					// if data had already loaded once. An unloaded fragment reads the new argument
					// on its first load.
					if (f.dataLoaded) {
						f.dataLoaded = false;
						f.startLoader();
					}
					continue;
				}
				if (frg instanceof UsageChartFragment2) {
					((UsageChartFragment2) frg).setStartTime(mTimestamp);
					continue;
				}
				if (frg instanceof AppTimelineFragment) {
					final AppTimelineFragment f = (AppTimelineFragment) frg;
					final Bundle args = f.getArguments();
					if (null == args) {
						continue;
					}
					// timestamp equals mTimestamp here, since the field was assigned at the top of
					// the method.
					args.putLong(AppTimelineFragment.KEY_TIMESTAMP, timestamp);
					f.restartLoaderIfStarted();
					continue;
				}
				if (frg instanceof AppListFragment) {
					final AppListFragment f = (AppListFragment) frg;
					final Bundle args = f.getArguments();
					if (null == args) {
						continue;
					}
					// The app list reads its day from the "t" argument.
					args.putLong("t", timestamp);
					f.reloadIfStarted();
					continue;
				}
			}
		}
	}

	@Override
	public void onSelectionChanged(boolean visible) {
	}

	@Override
	public void onDismiss2() {
		// The chart host callback onDismiss2 re-enables swiping.
		if (null != mViewPager) {
			mViewPager.swipeEnabled = true;
		}
	}

	@Override
	public void onRetry() {
		// onRetry locks swiping again while the chart reloads.
		if (null != mViewPager) {
			mViewPager.swipeEnabled = false;
		}
	}

	@Override
	public void onAdDismissed() {
	}

	@Override
	public void onTitleChanged(String title) {
	}

	@Override
	public String getScreenName() {
		return "/UsageLog/DayOfApp";
	}

	@Override
	public void setPendingAd(boolean pause) {
		// no ad when opened from the app options window
		if (null != mCallerClass && AppOpts2Wnd.class.getName().equals(mCallerClass.getClassName())) {
			return;
		}
		// An ad is attempted only when pause is true.
		if (pause) {
			ActivityLauncher.getInstance().tryShowAd(this, true, true);
		}
	}

	public final void selectTab(int newPos) {
		final ActionBar actionBar = getSupportActionBar();
		// The spinner selection is kept in step only in narrow mode, and action bar exceptions are
		// ignored so the pager still moves.
		if (!mDualPane && null != actionBar) {
			try {
				actionBar.setSelectedNavigationItem(newPos);
			} catch (Exception e) {
				// ignored
			}
		}
		// Skips the call when the page is already showing.
		if (newPos != mViewPager.getCurrentItem()) {
			mViewPager.setCurrentItem(newPos, true);
		}
	}

	@Override
	public boolean accept(Fragment frg) {
		// Accepts only the fragment on the adapter's current page.
		return mPagerAdapter.isCurrentFragment(frg);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPos, long itemId) {
		// Spinner positions equal pager positions because both come from the adapter's titles.
		selectTab(itemPos);
		return true;
	}
}
