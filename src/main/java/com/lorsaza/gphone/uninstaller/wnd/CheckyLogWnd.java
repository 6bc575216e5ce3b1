/*
 * Shows three pages (an overview, a log and an app timeline) in a ViewPager, and lets the two_pane
 * resource pick how the user switches between them. On a single pane the tab strip is hidden and
 * the action bar's drop-down list calls selectPage. On two panes the tabs drive the pager
 * directly. The page last shown is kept in preferences: onCreate maps the stored value to a page
 * index and onPause writes it back. The adapter's current fragment is shared state, read by the
 * fragment filter and by the side-menu hint logic, while chart range callbacks switch pager
 * swiping off and on.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.widget.MyPagerSlidingTabStrip;
import com.lorsaza.gphone.uninstaller.widget.MyViewPager;

import unnamed.FragmentFilter;
import unnamed.ActivityHolder;
import unnamed.AdManager;
import unnamed.AppTimelineFragment;
import unnamed.BaseFragment;
import unnamed.BaseRefreshFragment;
import unnamed.CheckyLogFragment;
import unnamed.CheckyOverviewFragment;
import unnamed.CheckyPageListener;
import unnamed.FilteredMenuActivity;
import unnamed.BaseFragment2;
import unnamed.TitledPagerAdapter;

/**
 * Acts as its own fragment filter, list-navigation listener and chart listener, so the pages and
 * the action bar call back into this one instance.
 */
public final class CheckyLogWnd extends ActivityHolder implements FragmentFilter, ActionBar.OnNavigationListener, BaseFragment2.OnSelectionCallback, CheckyLogFragment.ChartListener {
	public boolean mTwoPane;

	public MyViewPager mViewPager;
	public CheckyLogPagerAdapter mPagerAdapter;

	public static void start(Context ctx) {
		launch(ctx, CheckyLogWnd.class, 0, false, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checky_log_wnd);
		SetSupportActionBar(R.id.toolbar);
		// Read once here; it decides both the action bar navigation mode and whether the tab strip
		// is visible.
		mTwoPane = getResources().getBoolean(R.bool.two_pane);

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			// list navigation on single pane, standard navigation on two panes
			ab.setNavigationMode(!mTwoPane ? 1 : 0);
		}
		ab = getSupportActionBar();
		mViewPager = findViewById(R.id.pager);
		MyViewPager mvp = mViewPager;
		// With three pages, a limit of 3 keeps every page's fragment alive while the user moves
		// between them.
		mvp.setOffscreenPageLimit(3);

		CheckyLogPagerAdapter pagerAdapter = new CheckyLogPagerAdapter(this, getSupportFragmentManager());
		mPagerAdapter = pagerAdapter;
		mViewPager.setAdapter(mPagerAdapter);

		MyPagerSlidingTabStrip tabs = (MyPagerSlidingTabStrip) findViewById(R.id.tabs);
		// The strip is still bound to the pager below even when hidden, so its page-change
		// listener fires in both layouts.
		if (!mTwoPane) {
			tabs.setVisibility(View.GONE);
		}
		tabs.setViewPager(mViewPager);
		tabs.setOnPageChangeListener(new CheckyPageListener(this));

		if (ab != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(ab.getThemedContext(),
					R.layout.nav_list_item1, mPagerAdapter.titles);
			adapter.setDropDownViewResource(R.layout.nav_dropdown_item1);
			ab.setListNavigationCallbacks(adapter, this);
		}

		// The stored view type 0 opens page 0 and 2 opens page 2; any other value, including one
		// never written, opens page 1.
		int vt = PrefWnd.getPclVt(this);
		int pageIx;
		if (vt == 0) {
			pageIx = 0;
		} else if (vt == 2) {
			pageIx = 2;
		} else {
			pageIx = 1;
		}
		mViewPager.setCurrentItem(pageIx);
	}

	public static class CheckyLogPagerAdapter extends TitledPagerAdapter {

		public CheckyLogPagerAdapter(Activity activity, FragmentManager fm) {
			super(activity, fm, activity.getResources().getStringArray(R.array.checky_tab_titles));
		}

		@Override
		public Fragment getItem(int pageIx) {
			// Any index outside 0–2 returns null, so the title array must not give the pager more
			// than three pages.
			switch (pageIx) {
				case 0:
					return new CheckyOverviewFragment();
				case 1:
					return new CheckyLogFragment();
				case 2:
					return AppTimelineFragment.newInstance(2, false, true, false);
			}
			return null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Lets the base class add its items first, so the findItem below can reach the shared
		// action_about item.
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.checky_log_wnd, menu);
		// The window's own About opens its part of the description; the general one is hidden.
		menu.findItem(R.id.action_about).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.about:
				AboutWnd.startForResult(this, 14, -1);
				return true;
			case R.id.as_csv:
				ExportToCsvWnd.start(this, 8);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// Inverse of the mapping in onCreate, so the page left here is the one that reopens; for
		// example page 2 is stored as 2 and read back as page 2.
		int pageIx = mViewPager.getCurrentItem();
		int vt;
		if (pageIx == 0) {
			vt = 0;
		} else if (pageIx == 2) {
			vt = 2;
		} else {
			vt = 1;
		}
		PrefWnd.setPclVt(this, vt);
		super.onPause();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// Shows the ad only when the base class reports the first fragment resume, not on every
		// return to this screen.
		if (GetResumeFragmentsCalledCount() == 1) {
			AdManager adManager = (AdManager) GetAdManager();
			if (adManager != null) {
				adManager.showAd(this, "/Ad/CheckyLog");
			}
		}
	}

	/**
	 * Keeps the drop-down and the pager in step; on two panes only the pager moves, because the
	 * list is not in use there.
	 */
	public final void selectPage(int pageIx) {
		ActionBar ab = getSupportActionBar();
		if (!mTwoPane && ab != null) {
			try {
				// A failure to select the list item is swallowed, so the pager below still changes
				// page.
				ab.setSelectedNavigationItem(pageIx);
			} catch (Exception e) {
			}
		}
		// Skips the call when already on the page, avoiding a needless page-change callback and
		// animation.
		if (pageIx != mViewPager.getCurrentItem()) {
			mViewPager.setCurrentItem(pageIx, true);
		}
	}

	public static void startWithArgs(Context ctx, int requestCode, boolean finish, Bundle args) {
		launch(ctx, CheckyLogWnd.class, requestCode, finish, args);
	}

	@Override
	public boolean accept(Fragment fragment) {
		// A fragment passes the filter only while it is the adapter's current page, so background
		// pages can tell they are off screen.
		return mPagerAdapter.isCurrentFragment(fragment);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		selectPage(itemPosition);
		return true;
	}

	@Override
	public void onRangeCleared() {
		MyViewPager pager = mViewPager;
		if (pager != null) {
			pager.swipeEnabled = false;
		}
	}

	@Override
	public void onRangeChanged() {
		MyViewPager pager = mViewPager;
		if (pager != null) {
			pager.swipeEnabled = true;
		}
	}

	@Override
	public void populateMenu(MenuInflater inflater, Menu menu) {
		// The inflated item for this screen is checked, so the shared menu marks it as the current
		// window.
		inflater.inflate(R.menu.check_log_wnd2, menu);
		MenuItem sub = menu.findItem(R.id.checky_log);
		sub.setChecked(true);
	}

	@Override
	public String getScreenName() {
		return "/CheckyLog";
	}

	@Override
	public int showSideMenuHint() {
		int screenPathIx;
		// An invalid window returns 1 at once, without asking the base class or the pages.
		if (IsWndInvalid()) {
			return 1;
		}
		screenPathIx = super.showSideMenuHint();
		// Only a base result of 1 goes on to ask the current page; any other base result is
		// returned unchanged.
		if (screenPathIx == 1) {
			// Zero-based step index, e.g. pendingHintCount 3 gives 2.
			screenPathIx = pendingHintCount - 1;
			boolean bDirectBack = !reloadRequested;
			int handle;
			// A page that is neither kind of base fragment always answers 1. An answer of 2
			// dismisses the window, and an answer of 1 clears a pending reload flag.
			if (mPagerAdapter.currentFragment instanceof BaseFragment) {
				handle = ((BaseFragment) mPagerAdapter.currentFragment).getMaxDepth(screenPathIx, bDirectBack);
			} else if (mPagerAdapter.currentFragment instanceof BaseRefreshFragment) {
				handle = ((BaseRefreshFragment) mPagerAdapter.currentFragment).getMaxDepth(screenPathIx, bDirectBack);
			} else if (mPagerAdapter.currentFragment instanceof FilteredMenuActivity) {
				handle = 1;
			} else {
				handle = 1;
			}
			screenPathIx = handle;
			if (handle == 2) {
				onDismiss();
			} else if (screenPathIx == 1 && reloadRequested) {
				reloadRequested = false;
			}
		}
		return screenPathIx;
	}

	@Override
	public void onSelectionChanged(boolean visible) {
	}
}
