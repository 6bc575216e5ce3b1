/*
 * Activity that shows two pages of UsageListFragment2 in a MyViewPager, built with false and true
 * by TabsAdapter. On wide layouts a tab strip switches pages; otherwise the strip is hidden and an
 * action-bar list spinner does it. launch puts the caller's ComponentName in the intent, and
 * onBackPressed later checks it to decide whether to try an ad before leaving. Fragments report
 * back through onCountChanged and onSelectionChanged, which fill mPageCount and mCurrentPage for
 * the "x/y" subtitle; a selection change on one page also marks the other page's fragment to
 * rebuild its list.
 */
package com.lorsaza.gphone.uninstaller.Usage.DontTrack;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.widget.MyPagerSlidingTabStrip;
import com.lorsaza.gphone.uninstaller.widget.MyViewPager;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import unnamed.ActivityHolder;
import unnamed.ActivityLauncher;
import unnamed.AdManager;
import unnamed.BaseAdActivity;
import unnamed.BaseFragment2;
import unnamed.DontTrackPageListener;
import unnamed.FragmentFilter;
import unnamed.InterstitialAdManager;
import unnamed.LocaleManager;
import unnamed.TitledPagerAdapter;
import unnamed.UsageDao;
import unnamed.UsageListFragment2;

public final class UsageDontTrackAppsWnd
extends BaseAdActivity
implements ActionBar.OnNavigationListener,
BaseFragment2.OnSelectionCallback, UsageListFragment2.SelectionListener,
InterstitialAdManager.AdCallback, FragmentFilter {
	public static final String CLASS_NAME = UsageDontTrackAppsWnd.class.getName();
	public static final String EXTRA_COMPONENT = CLASS_NAME + ".cr";
	public boolean mWideLayout;
	public ComponentName mCr;
	public int mPageCount;
	public int mCurrentPage;

	/**
	 * The intent carries the caller's own component so the opened screen knows where it came from.
	 * PrefWnd callers start it at once; every other caller passes the same task to
	 * UsageDao.runAfterUnlock.
	 */
	public static void launch(final Activity activity) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, UsageDontTrackAppsWnd.class);
				ComponentName cr = new ComponentName(activity, activity.getClass());
				intent.putExtra(UsageDontTrackAppsWnd.EXTRA_COMPONENT, cr);
				activity.startActivity(intent);
			}
		};
		if (activity instanceof PrefWnd) {
			task.run();
		} else {
			UsageDao.runAfterUnlock(activity, task);
		}
	}

	@Override
	public String getScreenName() {
		return "/UsageDontTrackApps";
	}

	/**
	 * Back is swallowed only when all three checks pass, and short-circuiting means tryShowAd runs
	 * only if the screen was opened from ActivityHolder and the back stack is empty. Otherwise
	 * normal back handling runs.
	 */
	@Override public void onBackPressed() {
		if (ActivityLauncher.matchesComponentClass(mCr, ActivityHolder.class) &&
			ActivityLauncher.getInstance().hasEmptyBackStack(this) &&
			ActivityLauncher.getInstance().tryShowAd(this, true, true)) {
			return;
		}

		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usage_dont_track_apps);

		SetSupportActionBar(R.id.toolbar);
		// getParcelableExtra yields null when the activity was started without EXTRA_COMPONENT, so
		// mCr can be null.
		mCr = getIntent().getParcelableExtra(EXTRA_COMPONENT);

		mWideLayout = getResources().getBoolean(R.bool.wide_layout);
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			// List navigation is used only on narrow layouts, where the tab strip is hidden
			// further down.
			actionBar.setNavigationMode(mWideLayout ? ActionBar.NAVIGATION_MODE_STANDARD : ActionBar.NAVIGATION_MODE_LIST);
		}
		ActionBar toolbar = getSupportActionBar();
		viewPager = (MyViewPager) getView(R.id.vp);
		// With just two pages, a limit of 2 keeps both page fragments attached, so getPageFragment
		// can reach the page that is not shown.
		viewPager.setOffscreenPageLimit(2);
		tabsAdapter = new TabsAdapter(UsageDontTrackAppsWnd.this, getSupportFragmentManager());
		viewPager.setAdapter(tabsAdapter);
		MyPagerSlidingTabStrip tabs = (MyPagerSlidingTabStrip) getView(R.id.ts);
		if (!mWideLayout) {
			tabs.setVisibility(View.GONE);
		}
		tabs.setViewPager(viewPager);
		tabs.setOnPageChangeListener(new DontTrackPageListener(this));

		if (null != toolbar) {
			// The spinner uses the adapter's own titles, so a spinner position equals a page
			// index; onNavigationItemSelected passes it straight to selectPage.
			ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(
					toolbar.getThemedContext(),
					R.layout.toolbar_spinner_item_actionbar,
					tabsAdapter.titles);
			spAdapter.setDropDownViewResource(
					R.layout.toolbar_spinner_item_dropdown);
			toolbar.setListNavigationCallbacks(spAdapter, this);
		}
	}

	@Override
	public void onDestroy() {
		// The cast selects the AdCallback overload of removeCallback.
		ActivityLauncher.getInstance().removeCallback((InterstitialAdManager.AdCallback) this);
		super.onDestroy();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// Only the first resume shows the ad and schedules the delayed restart; later resumes skip
		// both.
		if (1 == GetResumeFragmentsCalledCount()) {
			// resume fragments at first time
			AdManager adMgr = (AdManager)GetAdManager();
			if (null != adMgr) {
				adMgr.showAd(this, "/Ad/UsageDontTrackApps");
			}
			ActivityLauncher.restartActivityDelayed(this);
		}
	}

	@Override
	public void onAdDismissed() {
		// Dismissing the ad ends this screen.
		ActivityCompat.finishAfterTransition(this);
	}

	public MyViewPager viewPager;
	public static final int FRAGMENT_BLOCK = 0;
	public static final int FRAGMENT_KEEP_SCREEN_ON = 1;

	@Override
	public boolean accept(Fragment f) {
		// Only the fragment on the pager's current page passes the filter.
		return tabsAdapter.isCurrentFragment(f);
	}

	@Override
	public void onCountChanged(int count) {
		mPageCount = count;
		updateTitle();
	};

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		selectPage(itemPosition);
		return true;
	}

	@Override
	public void onSelectionChanged(boolean active) {
	};

	@Override
	public void onSelectionChanged(int checkedCount) {
		// checkedCount becomes the first number of the subtitle.
		mCurrentPage = checkedCount;
		updateTitle();

		int fragType;
		int current = tabsAdapter.currentPosition;
		// For example, if currentPosition is 0 the fragment at page 1 is marked, and if it is 1
		// the fragment at page 0 is marked. Any other value returns after the title update.
		if (current == FRAGMENT_BLOCK) {
			fragType = FRAGMENT_KEEP_SCREEN_ON;
		} else if (FRAGMENT_KEEP_SCREEN_ON == current) {
			fragType = FRAGMENT_BLOCK;
		} else {
			return;
		}
		UsageListFragment2 frag = getPageFragment(fragType);
		if (null != frag) {
			frag.rebuildList = true;
		}
	}

    public final void selectPage(int itemPosition) {
		ActionBar toolbar = getSupportActionBar();
        if (!mWideLayout && null != toolbar) {
        	// Any exception from the navigation update is ignored so that the pager is still moved
        	// below.
        	try {
        		toolbar.setSelectedNavigationItem(itemPosition);
        	} catch (Exception e) {
        	}
        }
    	// A position the pager already shows is not set again.
    	if (itemPosition != viewPager.getCurrentItem()) {
        	viewPager.setCurrentItem(itemPosition, true);
    	}
    }

    /**
     * Returns null when the adapter has no tag for the position, no fragment has that tag, or the
     * fragment is not a UsageListFragment2.
     */
    public final UsageListFragment2 getPageFragment(int fgPos) {
    	String tag = tabsAdapter.getFragmentTag(fgPos);
    	if (null == tag) {
    		return null;
    	}
    	Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
    	if (f instanceof UsageListFragment2) {
    		return (UsageListFragment2)f;
    	}
    	return null;
    }

    public final void updateTitle() {
    	ActionBar actionBar = getSupportActionBar();

    	if (null != actionBar) {
    		// For example, mCurrentPage 3 and mPageCount 10 give the subtitle "3/10", formatted
    		// with the app's locale.
    		String str = String.format(LocaleManager.getAppLocale(),
    				 "%d/%d", mCurrentPage, mPageCount);
    		actionBar.setSubtitle(str);
    	}
    }

	public static final class TabsAdapter extends TitledPagerAdapter {
		public TabsAdapter(Activity activity, FragmentManager fm) {
			// The title order must match FRAGMENT_BLOCK (0) and FRAGMENT_KEEP_SCREEN_ON (1),
			// because getItem maps those positions.
			super(activity, fm,
					new String[] {
					activity.getString(R.string.apps_usage_block),
					activity.getString(R.string.apps_usage_wake_check)}
			);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case FRAGMENT_BLOCK:
				return UsageListFragment2.newInstance(false);
			case FRAGMENT_KEEP_SCREEN_ON:
				return UsageListFragment2.newInstance(true);
			default:
				// Positions other than 0 and 1 produce no fragment.
				return null;
			}
		}
	}

	@Override
	public void setPendingAd(boolean pending) {
	}

	public TabsAdapter tabsAdapter;
}
