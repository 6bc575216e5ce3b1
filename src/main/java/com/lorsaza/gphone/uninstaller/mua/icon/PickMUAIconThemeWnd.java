/*
 * A screen for choosing an icon theme, built on a pager. Its pages are a built-in style page, one
 * page per installed add-on package, and a last page that opens a store search for more add-ons.
 * loadThemes fills the package and label lists, and initViews then builds the action bar spinner
 * and the pager from them. onNavigationItemSelected routes spinner choices through showPage. A
 * local broadcast of add-on updates reloads the lists and rebuilds the views while the receiver is
 * registered.
 */
package com.lorsaza.gphone.uninstaller.mua.icon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.uninstaller.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import unnamed.ActivityPagerAdapter;
import unnamed.AdManager;
import unnamed.AddOnManager;
import unnamed.AppUtils;
import unnamed.ComponentListFragment;
import unnamed.IconStyleFragment;
import unnamed.BaseAdActivity;
import unnamed.PageChangeListener2;

public final class PickMUAIconThemeWnd extends BaseAdActivity implements ActionBar.OnNavigationListener {

	/**
	 * Set true in onCreate; gates receiver registration, the store menu item and the last-page
	 * check in showPage.
	 */
	public boolean						isCreated;

	public ViewPager					viewPager;

	public CirclePageIndicator			pageIndicator;

	public ArrayAdapter<String>		navAdapter;

	/**
	 * themeLabels has one more entry than themePackages: index 0 is the default label and index
	 * i+1 labels themePackages[i], so label indexes match pager positions.
	 */
	public ArrayList<String>			themePackages;
	public ArrayList<String>			themeLabels;

	public IconThemePagerAdapter		pagerAdapter;

	public BroadcastReceiver			themeReceiver;

	public static void start(Context startingCtx) {
		startingCtx.startActivity(new Intent(startingCtx, PickMUAIconThemeWnd.class));
	}

	/**
	 * Copies the add-on manager's package list, then builds labels with the default first. With
	 * two add-ons A and B, themeLabels becomes [default, label of A, label of B].
	 */
	public final void loadThemes(Context context) {
		ArrayList<String> packageNames = AddOnManager.getInstance(context).packageNames;
		themePackages = new ArrayList<String>(packageNames);
		themeLabels = new ArrayList<String>(themePackages.size() + 1);
		themeLabels.add(context.getString(R.string.mua_icon_theme_default));
		for (String pkg : themePackages) {
			String label = AppUtils.getAppLabel(context, pkg);
			themeLabels.add(label);
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		AddOnManager.isAvailable();
		isCreated = true;
        setContentView(R.layout.mua_icon_theme_wnd);
        // Must run before initViews, which dereferences getSupportActionBar without a null check.
        SetSupportActionBar(R.id.toolbar);

        // Lists must be filled before initViews, because both adapters read them.
        loadThemes(this);

		initViews();

		setReceiverEnabled(true);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.menu_mua_icon_theme, menu);

		// The store item is shown only once onCreate has set isCreated.
		if (!isCreated) {
			MenuItem itemGet = menu.findItem(R.id.opt_get_more);
			if (null != itemGet) {
				itemGet.setVisible(false);
			}
		}

		return true;
	}

	@Override
	public void onDestroy() {
		// Unregisters before the base class tears down, so no update can rebuild views of a
		// destroyed window.
		setReceiverEnabled(false);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.opt_get_more:
			openBatteryStore(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static void openBatteryStore(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=\"2+Battery+add-on+(battery+icon)\"&c=apps"));
		// Lets the store view start even when the caller is not the top task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();

		// Shows the ad only when GetResumeFragmentsCalledCount returns 1, not on later resumes.
		if (1 == GetResumeFragmentsCalledCount()) {
			AdManager mgr = (AdManager)GetAdManager();
			if (mgr != null) {
				mgr.showAd(this, "/Ad/MostUsedApps/PickIconTheme");
			}
		}
	}

	/**
	 * Static entry points into loadThemes and showPage for code holding a window reference, such
	 * as the receiver below.
	 */
	public static void reloadThemes(PickMUAIconThemeWnd w, Context ctx) {
		w.loadThemes(ctx);
	}

	public static void selectPage(PickMUAIconThemeWnd w, int position) {
		w.showPage(position);
	}

	/**
	 * Does nothing until onCreate has set isCreated. Enabling creates the receiver once and
	 * registers it for add-on updates; disabling unregisters it and clears the field, so a later
	 * enable makes a new one.
	 */
	public final void setReceiverEnabled(boolean enabled) {
		if (!isCreated) {
			return;
		}

		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		if (enabled) {
			if (null == themeReceiver) {
				themeReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// Reloads first so the adapters that initViews rebuilds see the new lists.
						reloadThemes(PickMUAIconThemeWnd.this, PickMUAIconThemeWnd.this);
						initViews();
					}
				};
			}
			lbm.registerReceiver(themeReceiver, new IntentFilter(AddOnManager.addOnUpdatedAction));
		} else {
			if (null != themeReceiver) {
				lbm.unregisterReceiver(themeReceiver);
				themeReceiver = null;
			}
		}
	}

	/**
	 * Rebuilds the spinner and a new pager adapter from the current lists each time it runs,
	 * replacing the previous ones.
	 */
	public final void initViews() {
		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowTitleEnabled(false);
		navAdapter = new ArrayAdapter<String>(bar.getThemedContext(),
				R.layout.ics_spinner_title_item,
				themeLabels);
		navAdapter.setDropDownViewResource(R.layout.ics_spinner_dropdown_item);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		bar.setListNavigationCallbacks(navAdapter, this);

        viewPager = (ViewPager)getView(R.id.pager);
        pageIndicator = (CirclePageIndicator)getView(R.id.pagerIndicator);
        pageIndicator.setOnPageChangeListener(new PageChangeListener2(this));

        // The adapter keeps its own copy of the package list, so it changes only when initViews
        // runs again.
        pagerAdapter = new IconThemePagerAdapter(this, getSupportFragmentManager(), themePackages);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		showPage(itemPosition);
		return true;
	}

	public final void showPage(int position) {
		viewPager.setCurrentItem(position);

		ActionBar bar = getSupportActionBar();
		// The last page has no label entry. With two add-ons, count is 4 and position 3 is the
		// store page, so the bar switches to standard mode and hides the spinner. Positions 0 to 2
		// return to list mode and select the label at the same index.
		if (isCreated && (position == (pagerAdapter.getCount() - 1))) {
			if (bar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD) {
				bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			}
		} else {
			if (bar.getNavigationMode() != ActionBar.NAVIGATION_MODE_LIST) {
				bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			}
			bar.setSelectedNavigationItem(position);
		}
	}

	/**
	 * Page 0 is the style page, pages 1 to themeList.size() are add-ons, and the last page leads
	 * to the store.
	 */
	public static class IconThemePagerAdapter extends ActivityPagerAdapter {

		public final boolean enabled;
		public final ArrayList<String> themeList;

		public IconThemePagerAdapter(Activity act, FragmentManager fm,
				ArrayList<String> themes) {
			super(act, fm);

			AddOnManager.isAvailable();
			enabled = true;
			themeList = new ArrayList<String>(themes);
		}

		@Override
		public Fragment getItem(int position) {
			// The built-in themes first, then one page per add-on package, then the page that
			// finds more.
			if (position == 0) {
				return new IconStyleFragment();
			}
			// With two add-ons, positions 1 and 2 map to themeList[0] and themeList[1]; position 3
			// falls through to the store page.
			if (position <= themeList.size()) {
				return ComponentListFragment.newInstance(themeList.get(position - 1));
			}
			return new GetMoreFragment();
		}

		@Override
		public int getCount() {
			if (enabled) {
				// Adds two pages to the add-on count: the style page first and the store page
				// last.
				return (themeList.size() + 2);
			} else {
				return 1;
			}
		}
	}

	@Override
	public String getScreenName() {
		return "/MostUsedApps/PickIconTheme";
	}

	/**
	 * The last page: points to the store, where more icon add-ons can be found.
	 */
	public static final class GetMoreFragment extends Fragment implements View.OnClickListener {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Context ctx = inflater.getContext();
			LinearLayout root = new LinearLayout(ctx);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setGravity(Gravity.CENTER);
			TextView text = new TextView(ctx);
			text.setGravity(Gravity.CENTER);
			text.setText(R.string.mua_icon_theme_more_desc);
			root.addView(text);
			Button button = new Button(ctx);
			button.setText(R.string.mua_icon_theme_more);
			button.setOnClickListener(this);
			root.addView(button);
			return root;
		}

		@Override
		public void onClick(View v) {
			Activity activity = getActivity();
			// getActivity returns null once the fragment is detached, so the click is ignored
			// then.
			if (activity != null) {
				openBatteryStore(activity);
			}
		}
	}
}
