/*
 * Runs the main app-list screen: a swipeable pager of list pages whose tab set and order come from
 * PagesAdapter, with an optional ad page placed at a randomly chosen slot. Selection changes
 * reported by the pages drive a bottom action panel. The panel shows an uninstall count, swaps out
 * the normal toolbar bar and hides the storage summary on the type-0 page. On phones pages are
 * picked from an action-bar drop-down, on wide screens from a visible tab strip. The shared
 * AppListStore is loaded on creation, and loadApps reloads it through a tagged ReloadTask fragment
 * guarded by a static running flag.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.lorsaza.gphone.base.util.blBaseAnalytics;
import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.widget.MemInfoView;
import com.lorsaza.gphone.uninstaller.widget.MyPagerSlidingTabStrip;
import com.lorsaza.gphone.uninstaller.widget.MyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ActivityHolder;
import unnamed.AdManager;
import unnamed.AnalyticsEvents;
import unnamed.AppContext2;
import unnamed.AppListAdapter3;
import unnamed.AppListFragment2;
import unnamed.AppListFragment5;
import unnamed.AppListHost;
import unnamed.AppListPageListener;
import unnamed.AppListProvider;
import unnamed.AppListStore;
import unnamed.AppSelectionHelper;
import unnamed.AppThemeUtils;
import unnamed.BaseFragment;
import unnamed.BaseFragment2;
import unnamed.BaseRefreshFragment;
import unnamed.CommonUtils;
import unnamed.DisplayUtils;
import unnamed.DumpWriter;
import unnamed.FragmentFilter;
import unnamed.LocaleManager;
import unnamed.NativeAdPager;
import unnamed.PermissionUtils;
import unnamed.ProcessRunner;
import unnamed.ScreenAnalytics;
import unnamed.StorageUtils;
import unnamed.TaskBase;
import unnamed.TitledPagerAdapter;
import unnamed.UsageDao;

/**
 * Activity hosting the app-list pages; it implements the navigation, selection, host, count and
 * fragment-filter callbacks so the pages and the action bar report back to one place.
 */
public final class AppListWnd
		extends ActivityHolder
		implements ActionBar.OnNavigationListener, BaseFragment2.OnSelectionCallback, AppListFragment5.AppListHost, AppListFragment2.CountListener,
		FragmentFilter {


	/**
	 * Bottom panel with the uninstall and clear buttons. It is hidden as INVISIBLE with height 0
	 * rather than GONE, so its VISIBLE/INVISIBLE state is what isActionPanelVisible reads.
	 */
	public View actionPanel;


	/**
	 * Bar inside the custom action-bar view; setActionPanelVisible keeps it in the opposite
	 * visibility to actionPanel.
	 */
	public View normalBar;


	/**
	 * Count label in the custom action-bar view; stays null when there is no support action bar,
	 * so every writer checks it first.
	 */
	public TextView titleView;


	public Button uninstallButton;


	public MyViewPager viewPager;


	public MyPagerSlidingTabStrip tabStrip;


	public PagesAdapter pagerAdapter;


	/**
	 * Whether page switching is allowed. onSelectionChanged sets it and applySwipeState pushes it
	 * into the pager.
	 */
	public boolean swipeEnabled;


	public MemInfoView memInfo;


	@Override
	public String getScreenName() {
		return "/AppList";
	}


	/**
	 * Static bridge used from the fade-out end action, so the panel is hidden only after the
	 * animation finishes.
	 */
	public static void setPanelVisible(AppListWnd p, boolean v) {
		p.setActionPanelVisible(v);
	}


	/**
	 * Lets AdFragment reset the title from outside the activity.
	 */
	public static void updateTitle(AppListWnd p, int c) {
		p.updateSelectedTitle(c);
	}


	@Override
	public void loadApps() {
		// Skipped while a ReloadTask is marked running; the flag spans onPreExecute to
		// onPostExecute.
		if(!ReloadTask.running.get()) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment old = fm.findFragmentByTag(ReloadTask.TAG);

			Fragment f = new ReloadTask();
			FragmentTransaction t = fm.beginTransaction();
			// Removing any earlier task fragment first keeps a single fragment under
			// ReloadTask.TAG.
			if(null != old) {
				t.remove(old);
			}
			t.add(0, f, ReloadTask.TAG);
			PermissionUtils.commitTransactionAllowingLoss(this, t);
		}
	}


	/**
	 * Total count last reported by setCount or onCountChanged. It is shown alone as the title, or
	 * as the second number of "selected/total" while selecting.
	 */
	public int selectedCount;


	/**
	 * True on wide layouts: the tab strip is shown and the action bar does not use list
	 * navigation.
	 */
	public boolean isTablet;
	/**
	 * Order matters here: pagerAdapter must exist before its titles feed the drop-down, and
	 * normalBar, memInfo, viewPager and actionPanel must all be set before
	 * setActionPanelVisible(false) runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_list);
		SetSupportActionBar(R.id.tool_bar);
		memInfo = getView(R.id.mem_info);

		// Used as the duration of the panel show and hide animations in setSelectionActive.
		animDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
		isTablet = getResources().getBoolean(R.bool.is_width_large);

		ActionBar ab = getSupportActionBar();
		if(null != ab) {
			ab.setDisplayShowTitleEnabled(false);

			View customView = blBaseGgFrgWnd.SetActionBarCustomView(ab, R.layout.actions_app_list, Gravity.CENTER_VERTICAL | Gravity.START);
			titleView = (TextView) customView.findViewById(R.id.title);
			normalBar = customView.findViewById(R.id.bar);

			ab.setDisplayShowCustomEnabled(true);
		}

		ab = getSupportActionBar();
		if((null != ab) && !isTablet) {
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		}
		
		swipeEnabled = true;
		viewPager = findViewById(R.id.pager);
		// A limit of five covers every tab, at most five, so all page fragments and their
		// selections stay alive while swiping.
		viewPager.setOffscreenPageLimit(5);
		pagerAdapter = new PagesAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		tabStrip = (MyPagerSlidingTabStrip) findViewById(R.id.tab_strip);
		if(!isTablet) {
			tabStrip.setVisibility(View.GONE);
		}

		// The strip is wired to the pager even when hidden, and page changes are reported through
		// it to AppListPageListener.
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(new AppListPageListener(this));

		if(null != ab) {
			// The drop-down shows the same titles array as the pager, so a list position equals a
			// page position in onNavigationItemSelected.
			ArrayAdapter<CharSequence> list = new ArrayAdapter<>(ab.getThemedContext(), R.layout.list_spinner_item, pagerAdapter.titles);
			list.setDropDownViewResource(R.layout.list_dropdown_item);

			ab.setListNavigationCallbacks(list, this);
		}

		actionPanel = getView(R.id.action_panel);
		// Starts collapsed; the panel appears only after a nonzero selection reaches
		// setSelectionActive.
		setActionPanelVisible(false);
		uninstallButton = (Button) CommonUtils.findViewByIdSafe(actionPanel, R.id.ap_uninstall);
		uninstallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startUninstall(AppListWnd.this);

				blBaseAnalytics analytics = ScreenAnalytics.getInstance();
				analytics.isReady();
				AnalyticsEvents.sendEvent(AppListWnd.this, "func", "press", "Uninstall/Swipe", 0L);
			}
		});

		CommonUtils.findViewByIdSafe(actionPanel, R.id.ap_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearSelection(AppListWnd.this);
			}
		});

		AppListStore store = AppListStore.getInstance();
		// Loads only if the store is neither loaded nor loading, so recreating the activity does
		// not start a second load.
		if(!store.isLoaded() && !store.loading){
			AppListStore.getInstance().load(this);
		}


		// Preference values are reported only on a fresh start, not when the activity is recreated
		// from saved state.
		if(null == savedInstanceState) {
			blBaseAnalytics analytics = ScreenAnalytics.getInstance();
			String label = String.format(Locale.US, "ColWidth/AppList/%d", PrefWnd.getColW(this));
			analytics.isReady();
			AnalyticsEvents.sendEvent(this, "func", "set", label, 0L);

			analytics = ScreenAnalytics.getInstance();
			label = String.format(Locale.US, "Sort/AppList/%d", PrefWnd.getSortV3(this));
			analytics.isReady();
			AnalyticsEvents.sendEvent(this, "func", "set", label, 0L);

			analytics = ScreenAnalytics.getInstance();
			label = String.format(Locale.US, "ColWidth/InstallLog/%d", PrefWnd.getIlColW(this));
			analytics.isReady();
			AnalyticsEvents.sendEvent(this, "func", "set", label, 0L);

			analytics = ScreenAnalytics.getInstance();
			label = String.format(Locale.US, "Sort/InstallLog/%d", PrefWnd.getIlSort(this));
			analytics.isReady();
			AnalyticsEvents.sendEvent(this, "func", "set", label, 0L);

			analytics = ScreenAnalytics.getInstance();
			label = String.format(Locale.US, "ColWidth/UsageLog/%d", PrefWnd.getUlColW(this));
			analytics.isReady();
			AnalyticsEvents.sendEvent(this, "func", "set", label, 0L);

			analytics = ScreenAnalytics.getInstance();
			label = String.format(Locale.US, "Sort/UsageLog/%d", PrefWnd.getUlSort(this));
			analytics.isReady();
			AnalyticsEvents.sendEvent(this, "func", "set", label, 0L);
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Maps a pager position to its page type through tabOrder, and out-of-range positions count as
	 * type 0. Type 0 shows the storage summary only while the action panel is hidden, type 4 (ad)
	 * never shows it, and other types always show it. Example: with tabOrder {0,4,1,2,3}, position
	 * 1 hides it.
	 */
	public final void updateMemInfoVisibility(int pos) {
		int n = 0;
		if(0 <= pos && pos < PagesAdapter.tabOrder.length) {
			n = PagesAdapter.tabOrder[pos];
		}
		if(0 == n) {
			memInfo.setVisibility(isActionPanelVisible() ? View.GONE : View.VISIBLE);
		}
		else if(4 == n) {
			memInfo.setVisibility(View.GONE);
		}
		else {
			memInfo.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Always looks up the first page whose type is 0, not the pager's current item. Returns null
	 * until that fragment exists or if it is not an AppSelectionHelper.
	 */
	public final AppSelectionHelper getCurrentPage() {
		//	Position of the first page of type 0
		int pos = 0;
		for(int i = 0; i < PagesAdapter.tabOrder.length; i++) {
			if(0 == PagesAdapter.tabOrder[i]) {
				pos = i;
				break;
			}
		}
		// Looks the fragment up by the adapter's tag for that position instead of creating one.
		String tag = pagerAdapter.getFragmentTag(pos);
		Fragment fl = pagerAdapter.fragmentManager.findFragmentByTag(tag);
		if(fl instanceof AppSelectionHelper) {
			return (AppSelectionHelper)fl;
		}
		return null;
	}


	@Override
	public void onResumeFragments() {
		super.onResumeFragments();

		//	MemInfoView

		long s = DumpWriter.getBaseStorage(true);
		// Removable volumes are added only on API 23 and later, and volumes without a path are
		// skipped. Example: base total 32 GB plus one 16 GB card gives s = 48 GB.
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			StorageManager sm = (StorageManager) getSystemService(STORAGE_SERVICE);
			List<VolumeInfo> volumes = StorageUtils.getRemovableVolumes(sm);
			for(VolumeInfo v : volumes){
				File dir = v.getPath();
				if(null != dir) {
					long d = dir.getTotalSpace();
					s += d;
				}
			}
		}
		long f = DumpWriter.getBaseStorage(false);
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			StorageManager sm = (StorageManager) getSystemService(STORAGE_SERVICE);
			List<VolumeInfo> volumes = StorageUtils.getRemovableVolumes(sm);
			for(VolumeInfo v : volumes){
				File dir = v.getPath();
				if(null != dir) {
					long d = dir.getFreeSpace();
					f += d;
				}
			}
		}
		memInfo.setMemory(s, f, "");

		viewPager.getCurrentItem();

		// Re-applies the stored swipe state to the pager on each resume.
		applySwipeState();

		// The ad is requested only on the first fragment resume of this activity instance.
		if(1 == GetResumeFragmentsCalledCount()) {
			AdManager am = (AdManager) GetAdManager();
			if(null != am) {
				am.showAd(this, "/Ad/AppList");
			}
		}
	}


	/**
	 * Shows the panel by restoring wrap-content height. Hiding sets INVISIBLE with height 0 so it
	 * takes no space, restores the normal bar, re-evaluates the storage summary and rewrites the
	 * title as the plain total, replacing the "x/y" form.
	 */
	public final void setActionPanelVisible(boolean v) {
		if(v) {
			final ViewGroup.LayoutParams lp = actionPanel.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			actionPanel.requestLayout();
			actionPanel.setVisibility(View.VISIBLE);
			normalBar.setVisibility(View.GONE);
		}
		else {
			actionPanel.setVisibility(View.INVISIBLE);
			final ViewGroup.LayoutParams lp = actionPanel.getLayoutParams();
			lp.height = 0;
			actionPanel.requestLayout();
			normalBar.setVisibility(View.VISIBLE);
			updateMemInfoVisibility(viewPager.getCurrentItem());
			updateSelectedTitle(selectedCount);
		}
	}


	public final boolean isActionPanelVisible() {
		return actionPanel.getVisibility() == View.VISIBLE;
	}


	public final void updateSelectedTitle(int count) {
		if(null != titleView) {
			titleView.setText(String.format(LocaleManager.getAppLocale(), "%d", count));
		}
	}


	public int animDuration;
	/**
	 * Receives the number selected on the page. Nonzero sets the title to "selected/total", puts
	 * the count on the button and animates a hidden panel in from 48dp below. Zero animates a
	 * visible panel out. Example: 3 selected of 40 gives "3/40".
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void setSelectionActive(final int selectedInAdapter) {

		final boolean isVisible = isActionPanelVisible();

		if(null != titleView) {
			titleView.setText(String.format(LocaleManager.getAppLocale(), "%d/%d", selectedInAdapter, selectedCount));
		}

		if(0 != selectedInAdapter) {
			uninstallButton.setText(getString(R.string.ap_uninstall_x, selectedInAdapter));

			if(!isVisible) {
				int offset = DisplayUtils.dpToPxInt(48);
				// The panel starts transparent, offset and at zero horizontal scale so the
				// animation begins from the hidden look.
				actionPanel.setAlpha(0);
				actionPanel.setTranslationY(offset);
				actionPanel.setScaleX(0);
				setActionPanelVisible(true);
				actionPanel.animate().alpha(1).translationY(0).scaleX(1).setDuration(animDuration);
				// Runs after the panel is visible so the type-0 page hides the storage summary.
				updateMemInfoVisibility(viewPager.getCurrentItem());
				// Rebuilds the options menu because the panel state changed.
				supportInvalidateOptionsMenu();
			}
		}
		else {
			if(isVisible) {
				final int offset = DisplayUtils.dpToPxInt(48);
				// Hiding waits for the end action so the fade-out is visible;
				// setActionPanelVisible(false) then collapses the height.
				actionPanel.animate().alpha(0).translationY(offset).scaleX(0).setDuration(animDuration)
						.withEndAction(new Runnable() {
							@Override
							public void run() {
								setPanelVisible(AppListWnd.this, false);
							}
						});
				supportInvalidateOptionsMenu();
			}
		}
	}


	@Override
	public void setCount(int count) {
		selectedCount = count;
		updateSelectedTitle(count);
	}


	@Override
	public void onCountChanged(int count) {
		selectedCount = count;
		updateSelectedTitle(count);
	}


	@Override
	public int showSideMenuHint() {
		if(IsWndInvalid()) {
			return 1;
		}

		int ra = super.showSideMenuHint();
		if(1 != ra) {
			return ra;
		}

		int maxBack = (pendingHintCount - 1);
		boolean bbl = !reloadRequested;

		Fragment f = pagerAdapter.currentFragment;
		if(f instanceof BaseFragment) {
			BaseFragment wf = (BaseFragment) f;
			ra = wf.getMaxDepth(maxBack, bbl);
		}
		else if(f instanceof BaseRefreshFragment) {
			BaseRefreshFragment wf = (BaseRefreshFragment) f;
			ra = wf.getMaxDepth(maxBack, bbl);
		}else {
			boolean isAd = f instanceof NativeAdPager;
			ra = 1;
		}

		// A result of 2 (nothing shown) moves on to the next hint. A result of 1 clears
		// reloadRequested.
		if(2 == ra) {
			onDismiss();
		}
		else if((1 == ra) && reloadRequested) {
			reloadRequested = false;
		}
		return ra;
	}


	@Override
	public void onBackPressed() {
		if(isActionPanelVisible()) {
			clearSelection(this);
		}
		else {
			super.onBackPressed();
		}
	}


	/**
	 * Empties the adapter's selected positions, redraws the list and calls the page's
	 * setSelectionActive(0); does nothing before the page exists.
	 */
	public static void clearSelection(AppListWnd p) {
		AppListFragment5 page = p.getCurrentPage();
		if(null != page) {
			AppListAdapter3 a = page.adapter;
			a.selectedPositions.clear();
			a.notifyDataSetChanged();
			page.setSelectionActive(0);
		}
	}


	/**
	 * Runs a ProcessRunner for the type-0 page through UsageDao.runAfterUnlock; does nothing when
	 * that page is not available.
	 */
	public static void startUninstall(AppListWnd p) {
		AppSelectionHelper f = p.getCurrentPage();
		if(null != f) {
			UsageDao.runAfterUnlock(f.getContext(), new ProcessRunner(f));
		}
	}


	public static void start(Context ctx) {
		ActivityHolder.launch(ctx, AppListWnd.class, 0, false, null);
	}


	public static void startWithOptions(Context ctx, int mode, boolean flag, Bundle extra) {
		ActivityHolder.launch(ctx, AppListWnd.class, mode, flag, extra);
	}


	/**
	 * Task fragment whose doInBackground reloads the shared AppListStore. running is static so
	 * loadApps can check it across task instances.
	 */
	public static final class ReloadTask
			extends TaskBase {


		/**
		 * Class-name tag used to find and replace the previous task fragment.
		 */
		public static final String TAG = ReloadTask.class.getName();


		public static AtomicBoolean running = new AtomicBoolean(false);


		@Override
		public void start() {
			runner.execute();
		}


		@Override
		public void onPreExecute() {
			running.set(true);
		}


		@Override
		public Object doInBackground(Object[] args) {
			FragmentActivity ac = getActivity();
			AppListStore.getInstance().load(ac);
			return null;
		}


		@Override
		public void onPostExecute(Object result) {
			running.set(false);
		}
	}



	/**
	 * Pager adapter whose titles and page types are fixed at construction by buildTitles. tabOrder
	 * maps each position to a type: 0 user, 1 system, 2 host, 3 dump, 4 ad.
	 */
	public static final class PagesAdapter
			extends TitledPagerAdapter {

		/**
		 * Static, so the ad slot chosen on the first build is kept for the process.
		 * Integer.MIN_VALUE means not chosen yet, and -1 means no ad page.
		 */
		public static int adVariant = Integer.MIN_VALUE;


		/**
		 * Static and shared with the activity, which reads it in updateMemInfoVisibility and
		 * getCurrentPage; it is rewritten on each construction.
		 */
		public static int[] tabOrder;


		public PagesAdapter(Activity ac, FragmentManager fm) {
			super(ac, fm, buildTitles(ac));
		}


		/**
		 * On the first build it picks ad slot 1 to 4 at random if ads are allowed. Later builds
		 * keep that choice, but once ads are disallowed the value becomes -1, and nothing here
		 * sets it back. Example: variant 2 gives user, sys, ad, host, dump with tabOrder
		 * {0,1,4,2,3}.
		 */
		private static String[] buildTitles(Activity ac) {
			{
				if(adVariant == Integer.MIN_VALUE) {
					Random r = AppContext2.getRandom();
					if(AdManager.isAdAllowed(ac)) {
						// nextInt(4) gives 0 to 3, so the variant is 1 to 4.
						adVariant = 1 + r.nextInt(4);
					}
					else {
						adVariant = -1;
					}
				}
				else {
					if(AdManager.isAdAllowed(ac)) {
						//	Do nothing
					}
					else {
						adVariant = -1;
					}
				}
			}

			String c0 = ac.getString(R.string.user);
			String c1 = ac.getString(R.string.sys);
			String c2 = ac.getString(R.string.host);
			String c3 = ac.getString(R.string.dump);

			String[] s1;
			if(-1 != adVariant) {
				String s2 = ac.getString(R.string.ad);
				if(1 == adVariant) {
					s1 = new String[]{c0, s2, c1, c2, c3};
					tabOrder = new int[]{0, 4, 1, 2, 3};
				}
				else if(2 == adVariant) {
					s1 = new String[]{c0, c1, s2, c2, c3};
					tabOrder = new int[]{0, 1, 4, 2, 3};
				}
				else if(3 == adVariant) {
					s1 = new String[]{c0, c1, c2, s2, c3};
					tabOrder = new int[]{0, 1, 2, 4, 3};
				}
				else {
					s1 = new String[]{c0, c1, c2, c3, s2};
					tabOrder = new int[]{0, 1, 2, 3, 4};
				}
			}
			else {
				s1 = new String[]{c0, c1, c2, c3};
				tabOrder = new int[]{0, 1, 2, 3};
			}

			return s1;
		}


		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			int n = 0;
			if(0 <= position && position < tabOrder.length) {
				n = tabOrder[position];
			}
			if(0 == n) {
				f = new AppSelectionHelper();
			}
			else if(1 == n) {
				f = new AppListProvider();
			}
			else if(2 == n) {
				f = new AppListHost();
			}
			else if(3 == n) {
				f = new AppListFragment2();
			}
			else if(4 == n) {
				f = AdFragment.newInstance();
			}

			return f;
		}


	}


	@Override
	public void populateMenu(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.app_list, menu);

		// Marks this item as checked whenever the menu is built.
		MenuItem i = menu.findItem(R.id.pact_pager_top);
		i.setChecked(true);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(R.id.opt_about == id) {
			// Opens the about screen for a result with request code 11.
			AboutWnd.startForResult(this, 11, -1);
		}
		else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}


	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		selectPage(itemPosition);
		return true;
	}


	/**
	 * Keeps the drop-down and the pager in step. The drop-down is set only on phones, and any
	 * exception from it is swallowed. The pager smooth-scrolls only when the index differs.
	 */
	public final void selectPage(int index) {
		ActionBar ab = getSupportActionBar();
		if(!isTablet) {
			try {
				ab.setSelectedNavigationItem(index);
			}
			catch(Exception ex) {
				//	ignored
			}
		}
		if(index != viewPager.getCurrentItem()) {
			viewPager.setCurrentItem(index, true);
		}
	}


	@Override
	public boolean accept(Fragment f) {
		return pagerAdapter.isCurrentFragment(f);
	}


	@Override
	public void onSelectionChanged(boolean le) {
		swipeEnabled = le;
		viewPager.getCurrentItem();
		applySwipeState();

		MyPagerSlidingTabStrip strip = tabStrip;
		boolean enabled = swipeEnabled;
		// Acts only on a real change, so repeated calls do not redo the tab states and indicator
		// color.
		if(strip.touchEnabled != enabled) {
			strip.touchEnabled = enabled;
			int childCount = strip.tabsContainer.getChildCount();
			for(int i = 0; i < childCount; i++) {
				View child = strip.tabsContainer.getChildAt(i);
				if(null != child) {
					child.setEnabled(enabled);
				}
			}
			if(enabled) {
				strip.setIndicatorColor(AppThemeUtils.getAccentColor(strip.getContext()));
			}
			else {
				strip.setIndicatorColorResource(2131100200);
			}
		}

		{
			ActionBar ab = getSupportActionBar();
			if(null != ab) {
				// List navigation returns only when paging is enabled and the device is not a
				// tablet.
				ab.setNavigationMode((((true == swipeEnabled) && !isTablet) ?
						ActionBar.NAVIGATION_MODE_LIST :
						ActionBar.NAVIGATION_MODE_STANDARD));
			}
		}

		drawerLayout.setEnabled(swipeEnabled);
	}


	/**
	 * Copies the activity's flag into the pager, which reads it to allow or block swiping.
	 */
	public final void applySwipeState() {
		{
			viewPager.swipeEnabled = swipeEnabled;
		}
	}


	/**
	 *	Ad
	 */
	public static final class AdFragment
			extends NativeAdPager {


		/**
		 * Creates the fragment by reflection and returns null if that throws.
		 */
		public static AdFragment newInstance() {

			AdFragment f = null;
			try {
				f = AdFragment.class.newInstance();
			}
			catch(Exception ex) {
				//	returns null when instantiation fails
			}

			return f;
		}


		@Override
		public void onBegin() {
			super.onBegin();

			// The ad page has no selection, so the title is reset to 0 when it is shown.
			AppListWnd host = (AppListWnd) getActivity();
			if(null != host) {
				AppListWnd.updateTitle(host, 0);
			}
		}


		@Override
		public void onAdShown() {
			blBaseGgFrgWnd wnd = (blBaseGgFrgWnd) getActivity();
			if(null != wnd) {
				AdManager am = (AdManager) wnd.GetAdManager();
				if(null != am) {
					am.attach(wnd);
				}
			}
		}
	}
}
