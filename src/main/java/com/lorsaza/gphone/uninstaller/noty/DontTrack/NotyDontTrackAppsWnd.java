/*
 * Shows two pages of app-selection fragments in a view pager. On two-pane layouts the pages are
 * switched with tabs, and otherwise with a dropdown list in the action bar. launch stores the
 * calling activity's component in the intent, onCreate reads it into callerName, and onBackPressed
 * checks it to decide whether an ad may replace the back action. Selection callbacks store a
 * current value and a count, show them as the subtitle, and set rebuildList on the fragment of the
 * page that is not current. On the resume where GetResumeFragmentsCalledCount returns 1, an ad is
 * shown and restartActivityDelayed is called.
 */
package com.lorsaza.gphone.uninstaller.noty.DontTrack;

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

import unnamed.ActivityHolder;
import unnamed.ActivityLauncher;
import unnamed.AdManager;
import unnamed.AppSelectionFragment;
import unnamed.BaseAdActivity;
import unnamed.BaseFragment2;
import unnamed.DontTrackPageListener2;
import unnamed.FragmentFilter;
import unnamed.InterstitialAdManager;
import unnamed.LocaleManager;
import unnamed.TitledPagerAdapter;

public final class NotyDontTrackAppsWnd extends BaseAdActivity implements ActionBar.OnNavigationListener,
		BaseFragment2.OnSelectionCallback, AppSelectionFragment.SelectionListener, InterstitialAdManager.AdCallback,
		FragmentFilter {
	public static final String className = NotyDontTrackAppsWnd.class.getName();
	/**
	 * Built from the class name, so the key belongs to this activity; launch writes the caller
	 * under it and onCreate reads it back.
	 */
	public static final String extraKey = className + ".cr";
	public MyViewPager viewPager;
	public boolean dualPane;
	public DontTrackPagerAdapter pagerAdapter;
	/**
	 * Both start at 0 and only feed the subtitle that updateTitle writes.
	 */
	public int currentPage;
	public int pageCount;
	/**
	 * Null when the activity was started by an intent that did not carry extraKey.
	 */
	public ComponentName callerName;

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, NotyDontTrackAppsWnd.class);
		final ComponentName caller = new ComponentName(activity, activity.getClass());
		intent.putExtra(extraKey, caller);
		activity.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Only a caller of ActivityHolder type gets this path. Because of the &&, tryShowAd runs
		// only when the back stack is empty, and a true result consumes the back press.
		if (ActivityLauncher.matchesComponentClass(callerName, ActivityHolder.class)) {
			final ActivityLauncher layout = ActivityLauncher.getInstance();
			if (layout.hasEmptyBackStack(this) && layout.tryShowAd(this, true, true)) {
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dont_track_app);
		SetSupportActionBar(R.id.toolbar);
		Intent intent = getIntent();
		callerName = intent.getParcelableExtra(extraKey);

		// The two_pane resource chooses between the visible tab strip and list navigation in the
		// action bar.
		dualPane = getResources().getBoolean(R.bool.two_pane);
		final ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setNavigationMode(dualPane ? ActionBar.NAVIGATION_MODE_STANDARD : ActionBar.NAVIGATION_MODE_LIST);
		}

		final ActionBar ab = getSupportActionBar();
		viewPager = (MyViewPager) getView(R.id.pager);
		// With only two pages, a limit of 2 keeps both fragments alive, so getFragment can still
		// find the page that is not showing.
		viewPager.setOffscreenPageLimit(2);
		pagerAdapter = new DontTrackPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		MyPagerSlidingTabStrip tabs = (MyPagerSlidingTabStrip) getView(R.id.tabs);
		if (!dualPane) {
			tabs.setVisibility(View.GONE);
		}
		// The strip stays bound to the pager even when hidden, so its page-change listener is set
		// up in single-pane mode too.
		tabs.setViewPager(viewPager);
		tabs.setOnPageChangeListener(new DontTrackPageListener2(this));

		if (null != ab) {
			// The dropdown is filled from the adapter's titles, so item positions equal page
			// indexes and onNavigationItemSelected can pass them straight to selectPage.
			ArrayAdapter<String> dropdownAdapter = new ArrayAdapter<String>(ab.getThemedContext(),
					2131492991, pagerAdapter.titles);
			dropdownAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			ab.setListNavigationCallbacks(dropdownAdapter, this);
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters this activity from the ActivityLauncher singleton before the activity is
		// destroyed.
		ActivityLauncher.getInstance().removeCallback(this);
		super.onDestroy();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();

		// Runs only when the count equals 1, so later resumes show no ad and schedule no restart.
		if (1 == GetResumeFragmentsCalledCount()) {
			AdManager adMgr = (AdManager) GetAdManager();
			if (null != adMgr) {
				adMgr.showAd(this, "/Ad/NotyDontTrackApps");
			}
			ActivityLauncher.restartActivityDelayed(this);
		}
	}

	@Override
	public void onAdDismissed() {
		// When the ad is dismissed, the activity finishes, with a shared-element transition where
		// one applies.
		ActivityCompat.finishAfterTransition(this);
	}

	/**
	 * Keeps the dropdown and the pager on the same page. In single-pane mode the action bar
	 * selection is updated, and any exception it throws is ignored. The pager is then moved with
	 * smooth scrolling only if it is on a different page.
	 */
	public final void selectPage(int position) {
		final ActionBar actionBar = getSupportActionBar();
		if (!dualPane) {
			if (null != actionBar) {
				try {
					actionBar.setSelectedNavigationItem(position);
				} catch (Exception ex) {
					// ignored
				}
			}
		}

		if (position != viewPager.getCurrentItem()) {
			viewPager.setCurrentItem(position, true);
		}
	}

	/**
	 * Finds the page's fragment through the tag the adapter recorded for that index. Returns null
	 * when no tag is stored yet or when the tagged fragment is not an AppSelectionFragment.
	 */
	public final AppSelectionFragment getFragment(int pageIndex) {
		Fragment frm;
		String tag = pagerAdapter.fragmentTags.get(pageIndex);
		if (null == tag) {
			return null;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		frm = fragmentManager.findFragmentByTag(tag);
		if (frm instanceof AppSelectionFragment) {
			return (AppSelectionFragment) frm;
		}
		return null;
	}

	@Override
	public void setPendingAd(boolean ready) {
	}

	@Override
	public String getScreenName() {
		return "/NotyDontTrackApps";
	}

	@Override
	public void onSelectionChanged(boolean active) {
	}

	/**
	 * Formats the subtitle with the app locale; for example, currentPage 2 and pageCount 5 give
	 * "2/5".
	 */
	public final void updateTitle() {
		final ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setSubtitle(String.format(LocaleManager.getAppLocale(), "%d/%d", currentPage, pageCount));
		}
	}

	@Override
	public boolean accept(Fragment fragment) {
		// Accepts only the fragment that the adapter reports as current.
		return pagerAdapter.isCurrentFragment(fragment);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		selectPage(itemPosition);
		return true;
	}

	@Override
	public void onSelectionChange(int size) {
		// The size parameter becomes the second number in the subtitle.
		pageCount = size;
		updateTitle();
	}

	@Override
	public void onSelectionCountChanged(int pageIndex) {
		currentPage = pageIndex;
		updateTitle();

		// When the adapter is on page 0, page 1's fragment gets rebuildList set, and the reverse
		// when it is on page 1. Any other position changes nothing, and a page whose fragment is
		// not found is skipped.
		int currentPagePosition = pagerAdapter.currentPosition;
		if (0 == currentPagePosition) {
			AppSelectionFragment sltFragment = getFragment(1);
			if (null != sltFragment) {
				sltFragment.rebuildList = true;
			}
		} else if (1 == currentPagePosition) {
			AppSelectionFragment sltFragment = getFragment(0);
			if (null != sltFragment) {
				sltFragment.rebuildList = true;
			}
		}
	}

	/**
	 * Two pages whose titles are in page order: index 0 holds
	 * AppSelectionFragment.newInstance(false), and index 1 holds newInstance(true). Any other
	 * index returns null.
	 */
	public static class DontTrackPagerAdapter extends TitledPagerAdapter {
		public DontTrackPagerAdapter(Activity activity, FragmentManager fragmentManager) {
			super(activity, fragmentManager, new String[] { activity.getString(R.string.not_dont_track_app),
					activity.getString(R.string.select_not_dont_track_app) });
		}

		@Override
		public Fragment getItem(int i) {
			switch (i) {
			default:
				return null;
			case 0:
				return AppSelectionFragment.newInstance(false);
			case 1:
				return AppSelectionFragment.newInstance(true);
			}
		}
	}
}
