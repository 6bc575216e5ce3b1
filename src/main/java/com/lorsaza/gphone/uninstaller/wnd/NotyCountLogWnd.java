/*
 * Shows a notification-count log as three swipeable pages (a chart, an app timeline and an app
 * list) that a TabPagerAdapter creates and a view pager holds. On two-pane layouts the pages are
 * picked through a tab strip, and on narrow ones through the action bar's drop-down list, which
 * selectPage keeps in step with the pager. The open page is saved to PrefWnd in onPause and
 * restored in onCreate through a pair of mirrored value-to-index mappings. If notification logging
 * is off, a dialog tagged "enable_opt" is shown, and its positive button opens the settings step
 * that turns logging on.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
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
import com.lorsaza.gphone.uninstaller.noty.DontTrack.NotyDontTrackAppsWnd;
import com.lorsaza.gphone.uninstaller.widget.MyPagerSlidingTabStrip;
import com.lorsaza.gphone.uninstaller.widget.MyViewPager;

import unnamed.FragmentFilter;
import unnamed.AdManager;
import unnamed.AppListFragment;
import unnamed.AppTimelineFragment;
import unnamed.BaseFragment;
import unnamed.BaseFragment2;
import unnamed.BaseRefreshFragment;
import unnamed.ChartFragment;
import unnamed.MessageDialogFragment;
import unnamed.ConfirmDialogFragment2;
import unnamed.LogPageChangeListener;
import unnamed.ActivityHolder;
import unnamed.FilteredMenuActivity;
import unnamed.TitledPagerAdapter;

public final class NotyCountLogWnd extends ActivityHolder implements FragmentFilter,
        ActionBar.OnNavigationListener, BaseFragment2.OnSelectionCallback,
        ChartFragment.ChartCallbacks,
        ConfirmDialogFragment2.ConfirmListener {
    public MyViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    public boolean wideLayout;

    public static void start(Context context) {
        launch(context, NotyCountLogWnd.class, 0, false, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.window_noty_log);
        SetSupportActionBar(R.id.toolbar);
        // This flag drives both the navigation mode below and whether the tab strip is hidden, and
        // selectPage reads it later to decide whether the drop-down must be synced.
        wideLayout = getResources().getBoolean(R.bool.has_two_panes);

        final ActionBar bar = getSupportActionBar();
        if (null != bar) {
            bar.setDisplayHomeAsUpEnabled(true);
            if (!wideLayout) {
                bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            } else {
                bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            }
        }
        final ActionBar navBar = getSupportActionBar();

        viewPager = (MyViewPager) findViewById(R.id.pager);
        // The adapter has three pages, so a limit of 3 keeps every page alive once created instead
        // of rebuilding them on each swipe.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        MyPagerSlidingTabStrip tabs = (MyPagerSlidingTabStrip) findViewById(R.id.tabs);
        // On narrow layouts the strip is hidden, but it is still bound to the pager below, so its
        // page-change listener is installed in both layouts.
        if (!wideLayout) {
            tabs.setVisibility(View.GONE);
        }
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new LogPageChangeListener(this));

        if (null != navBar) {
            final Context themedContext = navBar.getThemedContext();
            // The drop-down is fed the same titles array as the pager, so a list position equals a
            // page index and onNavigationItemSelected can pass it straight to selectPage.
            final ArrayAdapter<String> list = new ArrayAdapter<>(themedContext,
                    R.layout.support_simple_spinner_dropdown_item, pagerAdapter.titles);
            list.setDropDownViewResource(R.layout.abc_list_menu_item_checkbox);
            navBar.setListNavigationCallbacks(list, this);
        }

        final int vt = PrefWnd.getNclVt(this);
        // Maps the saved value to a page index: 1 opens page 2, 2 opens page 0, and anything else
        // (including 3 or an unset value) opens page 1; onPause writes the inverse, so page 1 is
        // saved as 3 and comes back as 1.
        final int idxVt = (1 == vt ? 2 : (2 == vt ? 0 : 1));
        viewPager.setCurrentItem(idxVt);

        // The message's dialog tag must match the one checked in onPositive, or the OK button does
        // nothing.
        if (!PrefWnd.isNotyLogEnabled(this)) {
            final String msg = getString(R.string.msg_s, getString(R.string.by_a));
            final String btnYes = getString(android.R.string.ok);
            final String btnNo = getString(android.R.string.cancel);
            MessageDialogFragment.show(this, "enable_opt", null, msg, btnYes, btnNo);
        }
    }

    @Override
    public boolean accept(Fragment fragment) {
        // Only the fragment the adapter reports as current passes the filter, so hidden offscreen
        // pages are excluded.
        return pagerAdapter.isCurrentFragment(fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_noty_log, menu);
        // The window's own About opens its part of the description; the general one is hidden.
        menu.findItem(R.id.action_about).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case R.id.menu_dont_track_apps:
                NotyDontTrackAppsWnd.launch(this);
                return true;
            case R.id.menu_settings:
                AboutWnd.startForResult(this, 15, -1);
                return true;
            case R.id.menu_export_csv:
                ExportToCsvWnd.start(this, 32);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem item = menu.findItem(R.id.menu_dont_track_apps);
        if (null != item) {
            // Runs each time before the menu is shown, so the don't-track entry follows the
            // current logging preference and is greyed out while logging is off.
            item.setEnabled(PrefWnd.isNotyLogEnabled(this));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        // The ad is requested only on the first fragment resume, so coming back to this window
        // does not show it again.
        if (1 == GetResumeFragmentsCalledCount()) {
            final AdManager mgr = (AdManager) GetAdManager();
            if (null != mgr)
                mgr.showAd(this, "/Ad/NotyCountLog");
        }
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        selectPage(itemPosition);
        return true;
    }

    @Override
    public void onPause() {
        final int vt, currentItem;

        currentItem = viewPager.getCurrentItem();
        // Inverse of the mapping in onCreate: page 0 is saved as 2, page 2 as 1 and page 1 as 3.
        vt = (0 == currentItem) ? 2 : (2 == currentItem ? 1 : 3);
        PrefWnd.setNclVt(this, vt);

        super.onPause();
    }

    @Override
    public void onDataLoaded() {
        // Page swiping is turned off while the chart reports loaded data and turned back on when
        // it reports the data cleared.
        if (null != viewPager) {
            viewPager.swipeEnabled = false;
        }
    }

    @Override
    public void onDataCleared() {
        if (null != viewPager) {
            viewPager.swipeEnabled = true;
        }
    }

    @Override
    public void onTitleChanged(String title) {
    }

    @Override
    public void onSelectionChanged(boolean val) {
    }

    @Override
    public String getScreenName() {
        return "/NotyCountLog";
    }

    @Override
    public void onPositive(String tag) {
        // Other dialog tags are ignored.
        if ("enable_opt".equals(tag)) {
            PrefWnd.openWndStep10(this);
        }
    }

    @Override
    public void onNegative(String tag) {
    }

    // Marks this window's entry as the current one in the navigation menu.
    @Override
    public void populateMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(2131558430, menu);
        menu.findItem(2131296672).setChecked(true);
    }

    @Override
    public int showSideMenuHint() {
        boolean removeSelection;
        int ret, pagePos;
        Fragment curPage;

        // A window that is no longer valid reports 1 without asking the base class or the current
        // page.
        if (IsWndInvalid())
            return 1;

        ret = super.showSideMenuHint();
        // Any result other than 1 from the base class is returned unchanged and the current page
        // is not consulted.
        if (1 != ret)
            return ret;

        pagePos = pendingHintCount - 1;
        // The selection is removed unless a reload has been requested.
        removeSelection = !reloadRequested;

        // The depth comes from the current page when it is one of the two fragment types that
        // provide getMaxDepth; any other page gives 1.
        curPage = pagerAdapter.currentFragment;
        if (curPage instanceof BaseFragment) {
            ret = ((BaseFragment) curPage).getMaxDepth(pagePos, removeSelection);
        } else if (curPage instanceof BaseRefreshFragment) {
            ret = ((BaseRefreshFragment) curPage).getMaxDepth(pagePos, removeSelection);
        } else {
            boolean noBackPage = curPage instanceof FilteredMenuActivity;
            ret = 1;
        }
        // A result of 2 dismisses; a result of 1 consumes a pending reload request, so the next
        // call removes the selection again.
        if (ret == 2) {
            onDismiss();
        } else if (1 == ret && reloadRequested) {
            reloadRequested = false;
        }

        return ret;
    }

    public final void selectPage(int position) {
        final ActionBar acb = getSupportActionBar();
        // In the two-pane layout the tab strip follows the pager by itself, so only the narrow
        // layout's drop-down needs an explicit selection; failures there are swallowed so the
        // pager still moves.
        if (wideLayout || null == acb) {
            // tabs are already selected.
        } else {
            try {
                acb.setSelectedNavigationItem(position);
            } catch (Exception e) {
                // ignored
            }
        }

        // The pager is moved only when the position differs, and the move is animated.
        if (position != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(position, true);
        }
    }

    public static void start(Context context, int requestCode, boolean noHistory, Bundle data) {
        launch(context, NotyCountLogWnd.class, requestCode, noHistory, data);
    }

    public static final class TabPagerAdapter extends TitledPagerAdapter {

        public TabPagerAdapter(Activity activity, FragmentManager fragmentManager) {
            super(activity, fragmentManager, titlesOf(activity));
        }

        private static String[] titlesOf(Activity activity) {
            Resources res = activity.getResources();
            String[] sa1 = res.getStringArray(R.array.dlg_count_list);
            String[] sa2 = res.getStringArray(R.array.noty_screen_list);
            // The order of these titles must match the positions in getItem: page 0 is the chart,
            // page 1 the timeline and page 2 the app list. The first array needs at least three
            // entries and the second at least two, or indexing throws.
            String[] titles = new String[] { sa1[1], sa1[2], sa2[1] };
            return titles;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            // Positions other than 0 to 2 fall through and return null.
            switch (position) {
                case 0:
                    fragment = ChartFragment.newInstance(11);
                    break;
                case 1:
                    fragment = AppTimelineFragment.newInstance(1, false,
                            false, true);
                    break;
                case 2:
                    fragment = new AppListFragment();
                    Bundle args = new Bundle();
                    args.putInt("it", 10);
                    fragment.setArguments(args);
                    break;
            }
            return fragment;
        }
    }
}
