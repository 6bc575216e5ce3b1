/*
 * Shows one app's usage log across four pages: a calendar, a chart created with type 5, a detail
 * view and a timeline. The start method packs the package name, the app name and the caller's
 * component into the intent. onCreate finishes at once when the package name is empty; otherwise
 * it colours the action bar from the app's icon and builds the pager. On narrow screens the tab
 * strip is hidden, and the action bar's list navigation drives the pager through
 * onNavigationItemSelected and selectTab. The visible page is saved as a preference tab index in
 * onPause and mapped back to a page in onCreate. Ads are skipped when the caller was AppOpts2Wnd.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.widget.MyPagerSlidingTabStrip;
import com.lorsaza.gphone.uninstaller.widget.MyViewPager;

import unnamed.FragmentFilter;
import unnamed.ActivityLauncher;
import unnamed.AdManager;
import unnamed.AppTimelineFragment;
import unnamed.AppUtils2;
import unnamed.BaseAdActivity;
import unnamed.BaseFragment2;
import unnamed.ChartFragment;
import unnamed.IconCache;
import unnamed.IconRestorer;
import unnamed.InterstitialAdManager;
import unnamed.PackageCalendarFragment;
import unnamed.PageChangeListener3;
import unnamed.TitledPagerAdapter;
import unnamed.DetailFragment;

public final class UsageLogOfAppWnd extends BaseAdActivity implements FragmentFilter, ActionBar.OnNavigationListener,
		BaseFragment2.OnSelectionCallback, PackageCalendarFragment.TitleListener, ChartFragment.ChartCallbacks,
		DetailFragment.TitleListener, InterstitialAdManager.AdCallback {

	/**
	 * The extra keys are built in the static block from the class name plus a short suffix, so
	 * they are unique to this activity.
	 */
	public static final String EXTRA_PACKAGE;
	public static final String EXTRA_APP_NAME;
	public static final String CLASS_NAME = UsageLogOfAppWnd.class.getName();
	public static final String EXTRA_CALLER;
	static {
		// For example, EXTRA_PACKAGE becomes the fully qualified class name followed by ".pn".
		StringBuilder sb = new StringBuilder();
		sb.append(CLASS_NAME).append(".pn");
		EXTRA_PACKAGE = sb.toString();
		sb = new StringBuilder();
		sb.append(CLASS_NAME).append(".an");
		EXTRA_APP_NAME = sb.toString();
		sb = new StringBuilder();
		sb.append(CLASS_NAME).append(".cr");
		EXTRA_CALLER = sb.toString();
	}

	public static void start(Context context, String pkgName, String appName) {
		Intent intent = new Intent(context, UsageLogOfAppWnd.class);
		// Records the launching component from the context's runtime class; setPendingAd later
		// compares its class name with AppOpts2Wnd.
		ComponentName cn = new ComponentName(context, context.getClass());
		intent.putExtra(EXTRA_CALLER, cn);
		// Null names are left out of the intent; onCreate then sees an empty package and finishes.
		if (null != pkgName) {
			intent.putExtra(EXTRA_PACKAGE, pkgName);
		}
		if (null != appName) {
			intent.putExtra(EXTRA_APP_NAME, appName);
		}
		context.startActivity(intent);
	}

	public static class AppPagerAdapter extends TitledPagerAdapter {
		public String mPackageName;
		public String mAppName;

		public AppPagerAdapter(Activity afact, FragmentManager fm, String packageName, String appName) {
			// The title order must match the getItem positions: 0 calendar, 1 chart, 2 detail, 3
			// timeline. The same array also feeds the action bar spinner.
			super(afact, fm, new String[] { //
					afact.getResources().getStringArray(R.array.usage_log_entry_types)[0],
							afact.getResources().getStringArray(R.array.usage_log_entry_types)[2],
							afact.getResources().getString(R.string.running_time),
							afact.getResources().getStringArray(R.array.name_tabs)[1] });
			mPackageName = packageName;
			mAppName = appName;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment res = null;
			Bundle args;
			// Any position outside 0 to 3 returns null.
			switch (position) {
			case 0:
				res = new PackageCalendarFragment();
				args = new Bundle();
				// The calendar and detail fragments read the package and app name from the keys
				// "pn" and "an".
				args.putString("pn", mPackageName);
				args.putString("an", mAppName);
				res.setArguments(args);
				break;
			case 1:
				res = ChartFragment.newInstance(5, mPackageName, mAppName);
				break;
			case 2:
				res = new DetailFragment();
				args = new Bundle();
				args.putString("pn", mPackageName);
				args.putString("an", mAppName);
				res.setArguments(args);
				break;
			case 3:
				res = AppTimelineFragment.newInstanceWithPackage(mPackageName, 0, true, false);
				break;
			}
			return res;
		}
	}

	public AppPagerAdapter mPagerAdapter;
	public MyViewPager mViewPager;
	public String mPackageName;
	public String mAppName;
	public boolean mDualPane;
	public ComponentName mCallerClass;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.msp_act_with_viewpager);
		SetSupportActionBar(R.id.toolbar);
		// This may be null when the activity was not launched through start; setPendingAd
		// tolerates that.
		mCallerClass = (ComponentName) getIntent().getParcelableExtra(EXTRA_CALLER);
		mPackageName = getIntent().getStringExtra(EXTRA_PACKAGE);
		// A missing or empty package ends the activity before any view setup, so mViewPager stays
		// null. This is why the swipe callbacks and onPause check it.
		if (TextUtils.isEmpty(mPackageName)) {
			finish();
			return;
		}
		mAppName = getIntent().getStringExtra(EXTRA_APP_NAME);
		mDualPane = getResources().getBoolean(R.bool.is_wide);
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(mAppName);
			actionBar.setNavigationMode(mDualPane ? ActionBar.NAVIGATION_MODE_STANDARD
					: ActionBar.NAVIGATION_MODE_LIST);
			// Colours are cached from this package's icon first, and the theme and dark colours
			// for the same package are then read and applied as the background.
			AppUtils2.cacheColors(this, mPackageName,
					IconRestorer.toBitmap(IconCache.Holder.instance.loadIcon(this, mPackageName)));
			applyBackground(AppUtils2.getThemeColor(mPackageName),
					AppUtils2.getDarkColor(mPackageName));
		}

		final ActionBar abr = getSupportActionBar();
		mViewPager = (MyViewPager) getView(R.id.pager);
		// A limit of 4 is more than the three neighbours needed for four pages, so no page is ever
		// torn down while swiping.
		mViewPager.setOffscreenPageLimit(4);// keep all views
		mPagerAdapter = new AppPagerAdapter(this, getSupportFragmentManager(), mPackageName, mAppName);
		mViewPager.setAdapter(mPagerAdapter);
		MyPagerSlidingTabStrip tabs = (MyPagerSlidingTabStrip) getView(R.id.tabs);
		// On narrow screens the strip is hidden but is still bound to the pager and given its
		// page-change listener.
		if (!mDualPane) {
			tabs.setVisibility(View.GONE);
		}
		tabs.setViewPager(mViewPager);
		tabs.setOnPageChangeListener(new PageChangeListener3(this));

		if (null != abr) {
			// The spinner uses the adapter's titles, so a spinner position equals a pager position
			// and can be passed straight to selectTab.
			final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
					abr.getThemedContext(), R.layout.sherlock_spinner_item, mPagerAdapter.titles);
			adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
			abr.setListNavigationCallbacks(adapter, this);
		}

		// Maps the stored tab index to a page: 0 to 0, 3 to 3, 5 to 2, and anything else to 1. For
		// example, the 2 that onPause saves for page 1 falls to the default and returns page 1.
		int initialTabIdx = PrefWnd.getUloaVt(this), initialTabPos;
		switch (initialTabIdx) {
		case 0:
			initialTabPos = 0;
			break;
		case 3:
			initialTabPos = 3;
			break;
		case 5:
			initialTabPos = 2;
			break;
		default:
			initialTabPos = 1;
			break;
		}
		mViewPager.setCurrentItem(initialTabPos);
	}

	@Override
	public void onDestroy() {
		// Unregisters this activity from ActivityLauncher before the base teardown runs.
		final ActivityLauncher al = ActivityLauncher.getInstance();
		al.removeCallback(this);
		super.onDestroy();
	}

	@Override
	public void onSelectionChanged(boolean visible) {
	}

	@Override
	public void onDataCleared() {
		if (null != mViewPager) {
			mViewPager.swipeEnabled = true;
		}
	}

	@Override
	public void onDataLoaded() {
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
		return "/UsageLog/App";
	}

	@Override
	public void onPause() {
		if (null != mViewPager) {
			// Inverse of the onCreate mapping: page 0 saves 0, page 2 saves 5, page 3 saves 3, and
			// page 1 saves 2.
			final int currentPos = mViewPager.getCurrentItem(), currentTabIdx;
			switch (currentPos) {
			case 0:
				currentTabIdx = 0;
				break;
			case 2:
				currentTabIdx = 5;
				break;
			case 3:
				currentTabIdx = 3;
				break;
			default:
				currentTabIdx = 2;
				break;
			}
			PrefWnd.setUloaVt(this, currentTabIdx);
		}
		super.onPause();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// On the first fragment resume only, this requests the ad and then asks ActivityLauncher
		// to restart the activity after a delay.
		if (1 == GetResumeFragmentsCalledCount()) {
			AdManager am = (AdManager) GetAdManager();
			if (null != am) {
				am.showAd(this, "/Ad/UsageLog/App");
			}
			ActivityLauncher.restartActivityDelayed(this);
		}
	}

	public final void selectTab(int newPos) {
		final ActionBar actionBar = getSupportActionBar();
		// The spinner selection is kept in step only in narrow mode, where list navigation is
		// active. Any exception from the action bar is swallowed so that the pager still moves.
		if (!mDualPane && null != actionBar) {
			try {
				actionBar.setSelectedNavigationItem(newPos);
			} catch (Exception e) {
				// ignored
			}
		}
		// Skips the call when the page is already showing, so the pager does not get a redundant
		// change.
		if (newPos != mViewPager.getCurrentItem()) {
			mViewPager.setCurrentItem(newPos, true);
		}
	}

	@Override
	public boolean accept(Fragment frg) {
		// Accepts only the fragment that the adapter reports as the current page.
		return mPagerAdapter.isCurrentFragment(frg);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPos, long itemId) {
		selectTab(itemPos);
		return true;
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
}
