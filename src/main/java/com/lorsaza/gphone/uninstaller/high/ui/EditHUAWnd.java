/*
 * Hosts a two-page editor of UsageListFragment lists: page 0 is built for the package passed in
 * EXTRA_PAGE, and page 1 for the other list mode. A boolean resource picks the page switcher. Wide
 * layouts show a tab strip, while narrow ones hide it and use the action bar's drop-down list, and
 * selectTab keeps drop-down and pager in step. Fragments report counts through onCountChanged and
 * onSelectedChanged, which fill the two number views in the action bar's custom view. start gates
 * opening behind PinLock; launch opens with no package.
 */
package com.lorsaza.gphone.uninstaller.high.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.lorsaza.gphone.uninstaller.widget.MyPagerSlidingTabStrip;
import com.lorsaza.gphone.uninstaller.widget.MyViewPager;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import unnamed.ActivityLauncher;
import unnamed.BaseAdActivity;
import unnamed.TitledPagerAdapter;
import unnamed.EditPageListener;
import unnamed.CommonUtils;
import unnamed.UsageListFragment;
import unnamed.LocaleManager;
import unnamed.InterstitialAdManager;
import unnamed.FragmentFilter;
import unnamed.StringUtils2;
import unnamed.PinLock;
import unnamed.AdManager;

public final class EditHUAWnd extends BaseAdActivity implements
		ActionBar.OnNavigationListener, FragmentFilter,
		UsageListFragment.Callbacks, InterstitialAdManager.AdCallback {
	public static final String EXTRA_PAGE = StringUtils2.classKey(
			EditHUAWnd.class, new StringBuilder(), ".pk");

	public MyViewPager viewPager;
	public TextView firstCountView;
	public TextView secondCountView;
	public String pkgName;
	public boolean isWideLayout;
	public AppPagerAdapter pagerAdapter;

	public static void launch(PrefWnd wnd) {
		wnd.startActivity(new Intent(wnd, EditHUAWnd.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492976);
		SetSupportActionBar(2131296925);

		pkgName = getIntent().getStringExtra(EXTRA_PAGE);
		isWideLayout = getResources().getBoolean(2131034129);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			View v = blBaseGgFrgWnd
					.SetActionBarCustomView(
							ab,
							2131492865,
							Gravity.END | Gravity.CENTER_VERTICAL);
			firstCountView = (TextView) CommonUtils.findChildView(v,
					2131296761);
			secondCountView = (TextView) CommonUtils.findChildView(v,
					2131296762);

			ab.setDisplayShowCustomEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			// Wide gives 1 ^ 1 = 0, ActionBar standard navigation; narrow gives 1 ^ 0 = 1, list
			// navigation, which the drop-down adapter below needs.
			ab.setNavigationMode(1 ^ (isWideLayout ? 1 : 0));
		}
		final ActionBar actionBar = getSupportActionBar();

		viewPager = (MyViewPager) getView(2131296776);
		// With only two pages, a limit of 2 keeps both fragments alive across switches.
		viewPager.setOffscreenPageLimit(2);
		pagerAdapter = new AppPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		MyPagerSlidingTabStrip psts = (MyPagerSlidingTabStrip) getView(2131296778);
		if (!isWideLayout) {
			psts.setVisibility(View.GONE);
		}
		psts.setViewPager(viewPager);
		psts.setOnPageChangeListener(new EditPageListener(this));

		if (null != actionBar) {
			// Entries are the adapter's titles, so drop-down position n matches pager page n.
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					actionBar.getThemedContext(),
					2131492991,
					pagerAdapter.titles);
			adapter.setDropDownViewResource(2131492990);

			actionBar.setListNavigationCallbacks(adapter, this);
		}
	}

	@Override
	public void onDestroy() {
		ActivityLauncher.getInstance().removeCallback(
				(InterstitialAdManager.AdCallback) this);
		super.onDestroy();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();

		// Runs only when the base class reports the first fragment resume, so later resumes skip
		// the ad and the delayed restart.
		if (GetResumeFragmentsCalledCount() == 1) {
			AdManager adMgr = (AdManager) GetAdManager();
			if (adMgr != null) {
				adMgr.showAd(this, "/Ad/HighAppUsage/Edit");
			}
			ActivityLauncher.restartActivityDelayed((Activity) this);
		}
	}

	@Override
	public String getScreenName() {
		return "/HighAppUsage/Edit";
	}

	@Override
	public void onCountChanged(int count) {
		if (null != firstCountView) {
			// Formats with the app locale rather than the default, e.g. 12 becomes "12" in that
			// locale's digits.
			firstCountView.setText(String.format(LocaleManager.getAppLocale(),
					"%d", count));
		}
	}

	@Override
	public void onSelectedChanged(int count) {
		if (null != secondCountView) {
			secondCountView.setText(String.format(LocaleManager.getAppLocale(),
					"%d", count));
		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		selectTab(itemPosition);
		return true;
	}

	public final void selectTab(int position) {
		ActionBar actionBar = getSupportActionBar();
		// Only the narrow layout uses list navigation, so only it needs the drop-down selection
		// updated; a failure there is ignored so the pager still moves.
		if (!isWideLayout && actionBar != null) {
			try {
				actionBar.setSelectedNavigationItem(position);
			} catch (Exception e) {
			}
		}

		// Skipping the current page keeps a repeated call, such as one coming back through
		// onNavigationItemSelected, from restarting the scroll.
		if (position != viewPager.getCurrentItem()) {
			viewPager.setCurrentItem(position, true);
		}
	}

	public static void start(final Activity act, final String pkg) {
		// With the lock enabled, the activity opens only after unlock; the package goes into
		// EXTRA_PAGE for onCreate to read.
		PinLock.runAfterUnlock(act, PinLock.isLockEnabled(act), new Runnable() {
			@Override
			public void run() {
				Intent in = new Intent(act, EditHUAWnd.class);
				in.putExtra(EXTRA_PAGE, pkg);
				act.startActivity(in);
			}
		});
	}

	@Override
	public boolean accept(Fragment fragment) {
		return pagerAdapter.isCurrentFragment(fragment);
	}

	@Override
	public void onAdDismissed() {
	}

	public void onAdClosed(boolean result) {
	}

	@Override
	public void setPendingAd(boolean result) {
	}

	public static class AppPagerAdapter extends TitledPagerAdapter {
		public AppPagerAdapter(Activity act, FragmentManager fm) {
			super(act, fm, new String[] { act.getString(2131821398),
					act.getString(2131821193) });
		}

		@Override
		public Fragment getItem(int i) {
			switch (i) {
			case 0: {
				EditHUAWnd a = (EditHUAWnd) getActivity();
				// Without an attached activity, page 0 is built with no package; positions other
				// than 0 and 1 yield null.
				return UsageListFragment.newInstance(false,
						a != null ? a.pkgName : null);
			}
			case 1:
				return UsageListFragment.newInstance(true, null);
			}
			return null;
		}
	}
}
