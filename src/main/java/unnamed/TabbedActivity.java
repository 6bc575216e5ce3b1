/*
 * Hosts a view pager whose pages come from a subclass's TabPagerAdapter, and keeps the tab strip,
 * the action bar list navigation and the pager in step. onCreate chooses between strip and list
 * from a big-screen resource and the tab count. List selections reach the pager through selectTab,
 * and strip changes go through PagerSelectionListener. Tab indexes and pager positions are
 * converted by the adapter both for the initial tab and on pause, when the current tab is reported
 * back. The side-menu hint and fragment filtering delegate to the adapter's current fragment.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.Usage.DontTrack.UsageDontTrackAppsWnd;
import com.lorsaza.gphone.uninstaller.widget.MyPagerSlidingTabStrip;
import com.lorsaza.gphone.uninstaller.widget.MyViewPager;
import com.lorsaza.gphone.uninstaller.wnd.AboutWnd;
import com.lorsaza.gphone.uninstaller.wnd.ExportToCsvWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

/**
 * Base class that shows its pages in a view pager.
 * <p>
 * Subclasses define their pages in {@link #createPagerAdapter()}.
 * Pages are switched with a tab strip, or with action bar list navigation when the tab strip is hidden.
 */
public abstract class TabbedActivity extends ActivityHolder implements FragmentFilter, ActionBar.OnNavigationListener, BaseFragment2.OnSelectionCallback {

    /** True when the tab strip is used instead of action bar list navigation. */
    public boolean tabsVisible;

    /**
     * Set in onCreate; onPause, selectTab and showSideMenuHint assume it is non-null.
     */
    public MyViewPager viewPager;

    /**
     * Created by the subclass in onCreate, before the pager and the list navigation read it.
     */
    public TabPagerAdapter pagerAdapter;

    /** Pager adapter that maps between pager positions and tab indexes. */
    public static abstract class TabPagerAdapter extends TitledPagerAdapter {

        public static int noPosition = Integer.MIN_VALUE;

        public TabPagerAdapter(Activity activity, FragmentManager fragmentManager, String[] names) {
            super(activity, fragmentManager, names);
        }

        /**
         * @return the tab index for the given pager position
         */
        public abstract int getTabIndex(int viewIndex);

        /**
         * @return the pager position for the given tab index
         */
        public abstract int positionForTab(int tabIndex);
    }

    /** Page fragment that hands its host window to the window's ad manager. */
    public static final class AdFragment extends FilteredMenuActivity {

        public static AdFragment create() {
            NativeAdPager instance = null;
            try {
                // If instantiation throws, the exception is swallowed and create returns null.
                instance = (NativeAdPager) AdFragment.class.newInstance();
            } catch (Exception e) {
            }
            return (AdFragment) instance;
        }

        @Override
        public void onAdShown() {
            // The host must be a blBaseGgFrgWnd or the cast throws. A null host or a missing ad
            // manager makes this a no-op.
            blBaseGgFrgWnd wnd = (blBaseGgFrgWnd) getHostActivity();
            if (wnd != null) {
                AdManager adManager = (AdManager) wnd.GetAdManager();
                if (adManager != null) {
                    adManager.attach(wnd);
                }
            }
        }

        @Override
        public void onStart() {
            super.onStart();
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_tab);
        SetSupportActionBar(R.id.toolbar);
        TabbedActivity tabbedActivity = this;
        // Read before the action bar mode is set, because both the mode and the strip's visibility
        // depend on it.
        tabbedActivity.tabsVisible = getResources().getBoolean(R.bool.big_screen);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Mode 1 is chosen only when tabsVisible is false and there are at least two tabs, for
            // example false with 3 tabs. tabsVisible true, or a single tab, gives mode 0.
            actionBar.setNavigationMode(!tabsVisible && getTabCount() > 1 ? 1 : 0);
        }
        ActionBar navigationBar = getSupportActionBar();
        tabbedActivity.viewPager = (MyViewPager) getView(R.id.pager);
        // An offscreen limit equal to the tab count keeps every page alive, so switching tabs does
        // not recreate fragments.
        tabbedActivity.viewPager.setOffscreenPageLimit(getTabCount());
        tabbedActivity.pagerAdapter = createPagerAdapter();
        tabbedActivity.viewPager.setAdapter(tabbedActivity.pagerAdapter);
        MyPagerSlidingTabStrip tabStrip = (MyPagerSlidingTabStrip) getView(R.id.tabs);
        // The strip is hidden whenever list mode is used, and also for a single tab, so at most
        // one selector shows.
        if (!tabsVisible || getTabCount() <= 1) {
            tabStrip.setVisibility(8);
        }
        // The strip is bound to the pager even when hidden, and the page-change listener is
        // attached through it.
        tabStrip.setViewPager(tabbedActivity.viewPager);
        tabStrip.setOnPageChangeListener(new PagerSelectionListener(tabbedActivity));
        if (navigationBar != null) {
            // List entries are the adapter's titles in adapter order, so a list position is what
            // selectTab receives.
            ArrayAdapter adapter = new ArrayAdapter(navigationBar.getThemedContext(), R.layout.my_sherlock_spinner_item, tabbedActivity.pagerAdapter.titles);
            adapter.setDropDownViewResource(R.layout.my_sherlock_spinner_dropdown_item);
            navigationBar.setListNavigationCallbacks(adapter, tabbedActivity);
        }
        int initialState = getInitialTab();
        // The initial tab index is converted to a pager position before it is applied.
        tabbedActivity.viewPager.setCurrentItem(tabbedActivity.pagerAdapter.positionForTab(initialState));
    }

    /**
     * @return number of tabs
     */
    public abstract int getTabCount();

    /**
     * Called on pause with the tab index of the current page.
     *
     * @param tabIndex
     */
    public abstract void onTabChanged(int tabIndex);

    /**
     * @return the tab to show first
     */
    public abstract int getInitialTab();

    /**
     * Creates the adapter that supplies the pages.
     */
    public abstract TabPagerAdapter createPagerAdapter();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.my_mainmenu, menu);
        // The window's own About opens its part of the description; the general one is hidden.
        menu.findItem(R.id.action_about).setVisible(false);
        return true;
    }

    @Override // android.app.Activity, android.view.Window.Callback
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        TabbedActivity tabbedActivity = this;
        switch (menuItem.getItemId()) {
            case R.id.menu_about:
                // AboutWnd is started for a result with request code 12.
                AboutWnd.startForResult(tabbedActivity, 12, -1);
                break;
            case R.id.menu_dont_track_usage:
                UsageDontTrackAppsWnd.launch(tabbedActivity);
                break;
            case R.id.menu_to_csv:
                ExportToCsvWnd.start(tabbedActivity, 2);
                break;
            default:
                // Only the three handled ids return true; any other id is passed to the
                // superclass.
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onPause() {
        // The current pager position is converted back to a tab index before the pause reaches the
        // superclass.
        onTabChanged(pagerAdapter.getTabIndex(viewPager.getCurrentItem()));
        super.onPause();
    }

    @Override // android.app.Activity, android.view.Window.Callback
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem findItemById = menu.findItem(R.id.menu_dont_track_usage);
        if (findItemById != null) {
            // Re-evaluated each time the menu is prepared, so the item follows the current
            // preference.
            findItemById.setEnabled(PrefWnd.isAppUsageV2(this));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public final void selectTab(int tabIndex) {
        ActionBar actionBar = getSupportActionBar();
        // The list selection is touched only in list mode, and any exception it throws is
        // swallowed.
        if (!tabsVisible && actionBar != null) {
            try {
                actionBar.setSelectedNavigationItem(tabIndex);
            } catch (Exception e) {
            }
        }
        // Here tabIndex is used directly as the pager position. The move is smooth-scrolled, and
        // it is skipped when that page is already current.
        if (tabIndex != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(tabIndex, true);
        }
    }

    @Override
    public int showSideMenuHint() {
        // An invalid window answers 1 at once. Otherwise a superclass result other than 1 wins,
        // and only a 1 lets the current page decide.
        if (IsWndInvalid()) {
            return 1;
        }
        int navigatePage1 = super.showSideMenuHint();
        if (navigatePage1 != 1) {
            return navigatePage1;
        }
        // level is one less than pendingHintCount, so 3 pending gives 2. notPending is true when
        // no reload has been requested.
        int level = pendingHintCount - 1;
        boolean notPending = !reloadRequested;
        Fragment fragment = pagerAdapter.currentFragment;
        if (fragment instanceof BaseFragment) {
            navigatePage1 = ((BaseFragment) fragment).getMaxDepth(level, notPending);
        } else if (fragment instanceof BaseRefreshFragment) {
            navigatePage1 = ((BaseRefreshFragment) fragment).getMaxDepth(level, notPending);
        } else if (fragment instanceof FilteredMenuActivity) {
            // FilteredMenuActivity pages always answer 1. Any other fragment type keeps the 1 from
            // the superclass.
            navigatePage1 = 1;
        }
        // A result of 2 dismisses. A result of 1 clears a pending reload request, so the request
        // is consumed once.
        if (navigatePage1 == 2) {
            onDismiss();
        } else if (navigatePage1 == 1) {
            TabbedActivity tabbedActivity = this;
            if (tabbedActivity.reloadRequested) {
                tabbedActivity.reloadRequested = false;
            }
        }
        return navigatePage1;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        selectTab(itemPosition);
        return true;
    }

    @Override
    public boolean accept(Fragment fragment) {
        // Only the adapter's current fragment passes this filter.
        return pagerAdapter.isCurrentFragment(fragment);
    }

    @Override
    public void onSelectionChanged(boolean visible) {
    }

}
