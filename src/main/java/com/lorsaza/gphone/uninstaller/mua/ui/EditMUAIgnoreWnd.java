/*
 * A two-page editor for app lists: page 0 holds AppListFragment6.newInstance(false) under the
 * ignore title, and page 1 holds newInstance(true) under the always title. Large screens switch
 * pages with a tab strip; other screens use an action bar spinner, and selectPage keeps the
 * spinner and pager in step. The list fragments report selected and total counts through callbacks
 * that fill the action bar's custom view. A selection change on one page flags the other page's
 * fragment to rebuild its list.
 */
package com.lorsaza.gphone.uninstaller.mua.ui;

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
import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.widget.MyPagerSlidingTabStrip;
import com.lorsaza.gphone.uninstaller.widget.MyViewPager;

import unnamed.ActivityLauncher;
import unnamed.AdManager;
import unnamed.AppListFragment6;
import unnamed.BaseAdActivity;
import unnamed.CommonUtils;
import unnamed.BaseFragment2;
import unnamed.FragmentFilter;
import unnamed.InterstitialAdManager;
import unnamed.LocaleManager;
import unnamed.PageSelectionListener;
import unnamed.TitledPagerAdapter;

public final class EditMUAIgnoreWnd extends BaseAdActivity implements
	ActionBar.OnNavigationListener,
	BaseFragment2.OnSelectionCallback,
	AppListFragment6.SelectionListener,
	InterstitialAdManager.AdCallback,
	FragmentFilter
{

	// Widgets
	public MyViewPager					viewPager;
	public IgnorePagerAdapter			pagerAdapter;
	public TextView					totalCountView;
	public TextView					selectedCountView;

	/**
	 * From the is_large_screen resource: true shows the tab strip with the bar in standard mode;
	 * false hides the strip and navigates by spinner.
	 */
	public boolean						useTabs;

	public static void launch(Activity startingAct) {
		startingAct.startActivity(new Intent(startingAct, EditMUAIgnoreWnd.class));
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mua_ignore_wnd);
        SetSupportActionBar(R.id.toolbar);

		useTabs = getResources().getBoolean(R.bool.is_large_screen);

		ActionBar bar = getSupportActionBar();
		if (null != bar) {
			View customView = blBaseGgFrgWnd.SetActionBarCustomView(
					bar, R.layout.mua_ignore_actionbar, Gravity.END | Gravity.CENTER_VERTICAL);
			// Both count views stay null when there is no action bar; the count callbacks check
			// for that.
			selectedCountView = (TextView)CommonUtils.findViewByIdSafe(
					customView, R.id.mailbox_unread_count);
			totalCountView = (TextView)CommonUtils.findViewByIdSafe(
					customView, R.id.mailbox_total_count);
			bar.setDisplayShowCustomEnabled(true);
			bar.setDisplayShowTitleEnabled(true);
			// With tabs shown, the list navigation is not needed
			bar.setNavigationMode(useTabs ?
					ActionBar.NAVIGATION_MODE_STANDARD : ActionBar.NAVIGATION_MODE_LIST);
		}

        ActionBar ab = getSupportActionBar();
        viewPager = (MyViewPager)getView(R.id.pager);
        // With only two pages, this keeps the hidden page's fragment attached once created, so
        // getFragmentAt can find it.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new IgnorePagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        MyPagerSlidingTabStrip tabStrip = (MyPagerSlidingTabStrip)getView(R.id.pagertabs);
        if (!useTabs) {
        	tabStrip.setVisibility(View.GONE);
        }
        // Wired to the pager even when hidden, and its listener is the only page-change listener
        // set here.
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new PageSelectionListener(this));

        if (null != ab) {
			ArrayAdapter<String> navAdapter = new ArrayAdapter<String>(ab.getThemedContext(),
					R.layout.ics_spinner_title_item,
					pagerAdapter.titles);
			navAdapter.setDropDownViewResource(R.layout.ics_spinner_dropdown_item);
			ab.setListNavigationCallbacks(navAdapter, this);
        }
    }

	@Override
	public void onDestroy() {
        ActivityLauncher.getInstance().removeCallback(this);

		super.onDestroy();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();

		if (1 == GetResumeFragmentsCalledCount()) {
			AdManager mgr = (AdManager)GetAdManager();
			if (mgr != null) {
				mgr.showAd(this, "/Ad/MostUsedIgnore/Edit");
			}
        	// Runs only on the first resume, after the ad request.
        	ActivityLauncher.restartActivityDelayed(this);
		}
	}

	@Override
	public boolean onNavigationItemSelected(int aItemPosition, long aItemId) {
		selectPage(aItemPosition);
		return true;
	}

	/**
	 * In spinner mode it syncs the spinner and ignores any exception from that call. The pager
	 * moves only when the page differs, so a call that came from a page change does not set the
	 * same page again.
	 */
	public final void selectPage(int position) {
		ActionBar bar = getSupportActionBar();
		if (!useTabs && (null != bar)) {
			try {
				bar.setSelectedNavigationItem(position);
			} catch (Exception e) {
			}
		}
		if (position != viewPager.getCurrentItem()) {
			viewPager.setCurrentItem(position, true);
		}
	}

	/**
	 * Finds the page's fragment by the tag the adapter recorded; returns null when no tag is
	 * recorded yet or the fragment found is not an AppListFragment6.
	 */
	public final AppListFragment6 getFragmentAt(int position) {
		String frgTag = pagerAdapter.fragmentTags.get(position);
		if (null == frgTag) {
			return null;
		}
        Fragment frg = getSupportFragmentManager().findFragmentByTag(frgTag);
        if (frg instanceof AppListFragment6) {
        	return (AppListFragment6)frg;
        }
        return null;
	}

	@Override
	public boolean accept(Fragment frg) {
		return pagerAdapter.isCurrentFragment(frg);
	}

	@Override
	public void onSelectionChanged(boolean active) {
	}

	@Override
	public void onSelectedCountChanged(int selectedItems) {
		if (null != selectedCountView) {
			selectedCountView.setText(String.format(
					LocaleManager.getAppLocale(), "%d", selectedItems));
		}

		// A change on page 0 flags page 1's list for rebuild, and vice versa; other positions flag
		// nothing.
		if (0 == pagerAdapter.currentPosition) {
			AppListFragment6 framgent = getFragmentAt(1);
			if (null != framgent) {
				framgent.rebuildList = true;
			}
		} else if (1 == pagerAdapter.currentPosition) {
			AppListFragment6 framgent = getFragmentAt(0);
			if (null != framgent) {
				framgent.rebuildList = true;
			}
		}
	}

	@Override
	public void onTotalCountChanged(int totalItems) {
		if (null != totalCountView) {
			totalCountView.setText(String.format(
					LocaleManager.getAppLocale(), "%d", totalItems));
		}
	}

	@Override
	public void onAdDismissed() {
	}

	@Override
	public void setPendingAd(boolean pending) {
	}

	public static class IgnorePagerAdapter extends TitledPagerAdapter {

		public IgnorePagerAdapter(Activity context, FragmentManager fm) {
			// Title order must match getItem: index 0 is the ignore page and index 1 the always
			// page.
			super(context, fm, new String[] {
					context.getString(R.string.mua_title_ignore),
					context.getString(R.string.mua_title_always)
			});
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return AppListFragment6.newInstance(false);
			case 1:
				return AppListFragment6.newInstance(true);
			}
			// Positions beyond the two pages have no fragment.
			return null;
		}
	}

	@Override
	public String getScreenName() {
		return "/MostUsedIgnore/Edit";
	}
}
