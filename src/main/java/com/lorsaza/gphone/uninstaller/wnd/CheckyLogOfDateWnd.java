/*
 * Shows the app timeline for a single chosen day in a one-page pager. The date comes from an
 * intent extra, defaulting to Long.MIN_VALUE, and saved state overrides it. setSelectedDate
 * updates the subtitle and pushes the new timestamp into existing AppTimelineFragment arguments,
 * so a date picked in DateLogLauncher reloads the page in place. Action bar list navigation feeds
 * selectTab, dismissing an interstitial ad recreates the activity, and onDismiss steps
 * pendingPosition through the current fragment's getMaxDepth.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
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
import unnamed.AdManager;
import unnamed.AppTimelineFragment;
import unnamed.BaseFragment;
import unnamed.BaseAdActivity;
import unnamed.BaseFragment2;
import unnamed.BaseRefreshFragment;
import unnamed.DatePageChangeListener;
import unnamed.DatePickerBase;
import unnamed.TapTargetHelper;
import unnamed.InterstitialAdManager;
import unnamed.TitledPagerAdapter;
import unnamed.StringUtils2;

public final class CheckyLogOfDateWnd
	extends BaseAdActivity
	implements FragmentFilter, ActionBar.OnNavigationListener,
		BaseFragment2.OnSelectionCallback,
		InterstitialAdManager.AdCallback,
		TapTargetHelper.DismissCallback {
	public static final String className = CheckyLogOfDateWnd.class.getName();
	/**
	 * extraDate also serves as the saved-state key in onSaveInstanceState and onCreate.
	 */
	public static final String extraShowToday = StringUtils2.concat(new StringBuilder(), className, ".slp");
	public static final String extraInitialTab = StringUtils2.concat(new StringBuilder(), className, ".spo");
	public static final String extraDate = StringUtils2.concat(new StringBuilder(), className, ".t");

	public static void launch(Context launcher, long selectedDate) {
		final Intent i = new Intent(launcher, CheckyLogOfDateWnd.class);
		i.putExtra(extraDate, selectedDate);
		// showToday is false here, so the pager opens on initialTab, which defaults to 0 when
		// absent.
		i.putExtra(extraShowToday, false);
		launcher.startActivity(i);
	}

	/**
	 * Has one page titled from the second entry of longTabs. date is read when the fragment is
	 * built, and setSelectedDate updates it so later rebuilds use the new day.
	 */
	public static class DatePagerAdapter
		extends TitledPagerAdapter {
		public long date;

		public DatePagerAdapter(FragmentActivity owner,
			FragmentManager fmgr, long selectedDate) {
			super(owner, fmgr, new String[] {
				owner.getResources().getStringArray(R.array.longTabs)[1]
			});
			date = selectedDate;
		}

		@Override
		public Fragment getItem(int position) {
			// Only position 0 exists; any other position yields null.
			if (position != 0) {
				return null;
			}
			return AppTimelineFragment.newInstanceWithTime(date,
				2, false, true, false);
		}
	}

	/**
	 * onDateSet casts the host to CheckyLogOfDateWnd, so this picker must be shown only from that
	 * screen.
	 */
	public static final class DateLogLauncher extends DatePickerBase {
		public static void launch(FragmentActivity owner, long selectedDate) {
			DatePickerBase.showDialog(owner, DateLogLauncher.class, selectedDate);
		}

		@Override
		public void onDateSet(FragmentActivity wnd, long selectedDate) {
			CheckyLogOfDateWnd.applySelectedDate(
				(CheckyLogOfDateWnd) wnd,
				selectedDate);
		}
	}

	public static void applySelectedDate(CheckyLogOfDateWnd wnd, long selectedDate) {
		wnd.setSelectedDate(selectedDate);
	}

	public DatePagerAdapter pagerAdapter;
	public long selectedDate;
	public MyViewPager viewPager;
	public MyPagerSlidingTabStrip tabStrip;
	public boolean showTodayTab;
	public int initialTab;
	public boolean tabsHidden;
	/**
	 * pendingPosition counts onDismiss calls, and awaitingScroll decides the second argument
	 * passed to getMaxDepth.
	 */
	public boolean awaitingScroll;
	public int pendingPosition;

	public final void selectTab(int position) {
		final ActionBar ab = getSupportActionBar();
		if (!tabsHidden && (ab != null)) {
			// Any exception from the action bar is swallowed so the pager still moves below.
			try {
				ab.setSelectedNavigationItem(position);
			} catch (Exception ex) {
			}
		}

		if (position != viewPager.getCurrentItem()) {
			viewPager.setCurrentItem(position, true);
		}
	}

	@Override
	public void onAdDismissed() {
		ActivityCompat.recreate(this);
	}

	@Override
	public void onDismiss() {
		// The count advances before the validity check, so it also grows while the window is
		// invalid. A fragment of neither type yields 1. Example: pendingPosition 0 becomes 1; if
		// the fragment returns 2, the method recurses with position 2, and a result of 1 clears
		// awaitingScroll.
		pendingPosition++;
		if (IsWndInvalid()) {
			return;
		}
		final int position = pendingPosition - 0;
		boolean scrollToLatest = !awaitingScroll;
		Fragment frg = pagerAdapter.currentFragment;
		int maxDepth = 1;
		if (frg instanceof BaseFragment) {
			maxDepth = ((BaseFragment) frg).getMaxDepth(position, scrollToLatest);
		} else if (frg instanceof BaseRefreshFragment) {
			maxDepth = ((BaseRefreshFragment) frg).getMaxDepth(position, scrollToLatest);
		}
		// 2: move on to the next position right away
		if (maxDepth == 2) {
			onDismiss();
		} else if (maxDepth == 1) {
			if (awaitingScroll) {
				awaitingScroll = false;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// With an empty back stack, ActivityLauncher may show an ad; if it does, the back press is
		// consumed.
		if (ActivityLauncher.getInstance().hasEmptyBackStack(this) &&
			ActivityLauncher.getInstance().tryShowAd(this, true, true)) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checky_log_date_act);
		SetSupportActionBar(R.id.toolbar);
		selectedDate = getIntent().getLongExtra(extraDate, Long.MIN_VALUE);
		showTodayTab = getIntent().getBooleanExtra(extraShowToday, false);
		initialTab = getIntent().getIntExtra(extraInitialTab, 0);
		if (savedInstanceState != null) {
			selectedDate = savedInstanceState.getLong(extraDate, selectedDate);
		}
		tabsHidden = false;
		// pagerAdapter is still null here, so only the subtitle is set; the adapter gets
		// selectedDate through its constructor.
		setSelectedDate(selectedDate);

		final ActionBar ab = getSupportActionBar();

		viewPager = (MyViewPager) findViewById(R.id.pager);
		viewPager.setOffscreenPageLimit(1);
		pagerAdapter = new DatePagerAdapter(this,
			getSupportFragmentManager(),
			selectedDate);
		viewPager.setAdapter(pagerAdapter);

		tabStrip = (MyPagerSlidingTabStrip) findViewById(R.id.tabStrip);
		// tabsHidden was just set false, so the strip is hidden and list navigation is used
		// instead.
		if (!tabsHidden) {
			tabStrip.setVisibility(View.GONE);
		}
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(new DatePageChangeListener(this));

		if (ab != null) {
			final Context themedCtx = ab.getThemedContext();
			// The drop-down uses pagerAdapter.titles, so its entries match the pager pages one to
			// one.
			final ArrayAdapter<String> aryAdapter = new ArrayAdapter<>(themedCtx,
				R.layout.nav_item,
				pagerAdapter.titles);
			aryAdapter.setDropDownViewResource(R.layout.nav_item_dropdown);
			ab.setListNavigationCallbacks(aryAdapter, this);
		}

		// When showTodayTab is set the pager opens on page 0, otherwise on initialTab from the
		// intent.
		if (showTodayTab) {
			PrefWnd.getPclVt(this);
			viewPager.setCurrentItem(0);
		} else {
			viewPager.setCurrentItem(initialTab);
		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		selectTab(itemPosition);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.checky_log_date_wnd, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		ActivityLauncher.getInstance().removeCallback(this);
		super.onDestroy();
	}

	@Override
	public boolean accept(Fragment fragment) {
		// Only the pager's current fragment passes this filter.
		return pagerAdapter.isCurrentFragment(fragment);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.idSelectDate:
				// The picker opens seeded with the current selected date.
				DateLogLauncher.launch(this, selectedDate);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		if (showTodayTab) {
			viewPager.getCurrentItem();
			// When showTodayTab is set, 2 is stored through setPclVt on each pause.
			PrefWnd.setPclVt(this, 2);
		}
		super.onPause();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// The ad is shown and the delayed restart is scheduled only on the first resume of this
		// instance.
		if (GetResumeFragmentsCalledCount() == 1) {
			final AdManager adMgr = (AdManager) GetAdManager();
			if (adMgr != null) {
				adMgr.showAd(this, "/Ad/CheckyLog/Date");
			}
			ActivityLauncher.restartActivityDelayed(this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(extraDate, selectedDate);
	}

	@Override
	public void onSelectionChanged(boolean selected) {
		return;
	}

	@Override
	public void setPendingAd(boolean pending) {
		return;
	}

	public final void setSelectedDate(long date) {
		selectedDate = date;
		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			final java.text.DateFormat df = DateFormat.
				getMediumDateFormat(this);
			ab.setSubtitle(df.format(selectedDate));
		}
		final DatePagerAdapter pagerAdp = pagerAdapter;
		if (pagerAdp != null) {
			pagerAdp.date = date;

			// Finds each created page by its adapter tag, writes the new KEY_TIMESTAMP into its
			// arguments and restarts its loader if one is running. Pages with no tag, no fragment
			// or no arguments are left unchanged.
			final FragmentManager fragMgr = pagerAdp.fragmentManager;
			final int count = pagerAdp.titles.length;
			for (int i = 0; i < count; i++) {
				final String uid = pagerAdp.getFragmentTag(i);
				if (uid != null) {
					final Fragment child = fragMgr.findFragmentByTag(uid);
					if ((child != null) && (child instanceof AppTimelineFragment)) {
						final AppTimelineFragment timelineFragment = (AppTimelineFragment) child;
						final Bundle prevArgs = timelineFragment.getArguments();
						if (prevArgs != null) {
							prevArgs.putLong(AppTimelineFragment.KEY_TIMESTAMP, date);
							timelineFragment.restartLoaderIfStarted();
						}
					}
				}
			}
		}
	}

	@Override
	public String getScreenName() {
		return "/CheckyLog/Date";
	}
}
