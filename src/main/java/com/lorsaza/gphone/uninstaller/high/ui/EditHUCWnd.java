/*
 * Hosts a single-page editor: one UsageFragment for the category passed in EXTRA_CATEGORY. The
 * fragment reports counts through onSelectedCountChanged and onItemCountChanged into the two
 * number views in the action bar. Unlike EditHUAWnd, the selected count goes to the first view and
 * the item count to the second. The first fragment resume shows an ad and calls
 * restartActivityDelayed, and onDestroy unregisters the activity's ad callback.
 */
package com.lorsaza.gphone.uninstaller.high.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.lorsaza.gphone.uninstaller.widget.MyViewPager;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import unnamed.ActivityLauncher;
import unnamed.BaseAdActivity;
import unnamed.TitledPagerAdapter;
import unnamed.UsageFragment;
import unnamed.CommonUtils;
import unnamed.LocaleManager;
import unnamed.InterstitialAdManager;
import unnamed.FragmentFilter;
import unnamed.StringUtils2;
import unnamed.AdManager;

public final class EditHUCWnd extends BaseAdActivity implements
		FragmentFilter, UsageFragment.ListListener,
		InterstitialAdManager.AdCallback {
	public static final String EXTRA_CATEGORY = StringUtils2.classKey(
			EditHUCWnd.class, new StringBuilder(), ".c");

	public TextView countView;
	public TextView secondCountView;
	public int categoryId;
	public CategoryPagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492978);
		SetSupportActionBar(2131296925);

		// launch puts no extra, so an activity opened that way gets Integer.MIN_VALUE, the same
		// value getItem uses when detached.
		categoryId = getIntent().getIntExtra(EXTRA_CATEGORY, Integer.MIN_VALUE);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			View v = blBaseGgFrgWnd.SetActionBarCustomView(
							ab,
							2131492865,
							Gravity.END | Gravity.CENTER_VERTICAL);
			countView = (TextView) CommonUtils.findChildView(v, 2131296761);
			secondCountView = (TextView) CommonUtils.findChildView(v, 2131296762);

			ab.setDisplayShowCustomEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
		}

		ViewPager vp = (MyViewPager) requireView(2131296776);
		// There is one page, so a limit of 1 keeps nothing extra.
		vp.setOffscreenPageLimit(1);
		vp.setAdapter(pagerAdapter = new CategoryPagerAdapter(this,
				getSupportFragmentManager()));
	}

	@Override
	public void onDestroy() {
		// Removes this activity from ActivityLauncher's ad callbacks before the base teardown, so
		// no callback reaches it once destroyed.
		ActivityLauncher.getInstance().removeCallback(
				(InterstitialAdManager.AdCallback) this);
		super.onDestroy();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();

		// Only the first fragment resume shows the ad and schedules the restart.
		if (GetResumeFragmentsCalledCount() == 1) {
			AdManager adMgr = (AdManager) GetAdManager();
			if (adMgr != null) {
				adMgr.showAd(this, "/Ad/HighCategoryUsage/Edit");
			}
			ActivityLauncher.restartActivityDelayed((Activity) this);
		}
	}

	@Override
	public String getScreenName() {
		return "/HighCategoryUsage/Edit";
	}

	@Override
	public boolean accept(Fragment fragment) {
		// Lets the FragmentFilter caller tell whether a fragment is the pager's current page.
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

	public static void launch(PrefWnd context) {
		context.startActivity(new Intent(context, EditHUCWnd.class));
	}

	public static final class CategoryPagerAdapter extends TitledPagerAdapter {
		public CategoryPagerAdapter(Activity act, FragmentManager fm) {
			super(act, fm, new String[] { act.getString(2131821398) });
		}

		@Override
		public Fragment getItem(int i) {
			EditHUCWnd a = (EditHUCWnd) getActivity();
			return UsageFragment
					.newInstance(a == null ? Integer.MIN_VALUE : a.categoryId);
		}
	}

	@Override
	public void onSelectedCountChanged(int count) {
		if (null != countView) {
			// Formats with the app locale, e.g. 3 becomes "3" in that locale's digits.
			countView.setText(String.format(LocaleManager.getAppLocale(), "%d",
					count));
		}
	}

	@Override
	public void onItemCountChanged(int count) {
		if (null != secondCountView) {
			secondCountView.setText(String.format(LocaleManager.getAppLocale(),
					"%d", count));
		}
	}
}
