/*
 * Shows one app's notification-count log as two pager pages, a chart and a timeline, both built
 * from the package name in the launch intent. start() packs the caller component, package and
 * title into extras, and onCreate reads them back, finishing at once if the package is empty. The
 * pager, the tab strip and the action-bar list navigation all share the adapter's titles, so a
 * list position equals a page index. A stored view code picks the first page, onPause writes a
 * code for the current page, and the chart's data callbacks turn pager swiping off and back on.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.widget.MyPagerSlidingTabStrip;
import com.lorsaza.gphone.uninstaller.widget.MyViewPager;

import unnamed.FragmentFilter;
import unnamed.ActivityLauncher;
import unnamed.AdManager;
import unnamed.AppTimelineFragment;
import unnamed.BaseAdActivity;
import unnamed.ChartFragment;
import unnamed.TitledPagerAdapter;
import unnamed.IconCache;
import unnamed.AppUtils2;
import unnamed.MessageDialogFragment;
import unnamed.InterstitialAdManager;
import unnamed.ConfirmDialogFragment2;
import unnamed.BaseFragment2;
import unnamed.StringUtils2;
import unnamed.NotyPageChangeListener;

public final class NotyCountLogOfAppWnd extends BaseAdActivity implements FragmentFilter,
        ActionBar.OnNavigationListener,
        BaseFragment2.OnSelectionCallback,
        ChartFragment.ChartCallbacks, ConfirmDialogFragment2.ConfirmListener,
        InterstitialAdManager.AdCallback {
    public static final String TAG = NotyCountLogOfAppWnd.class.getName();
    public static final String EXTRA_PACKAGE = StringUtils2.appendTo(new StringBuilder(), TAG, ".pn");
    public static final String EXTRA_TITLE = StringUtils2.appendTo(new StringBuilder(), TAG, ".an");
    public static final String EXTRA_CALLER = StringUtils2.appendTo(new StringBuilder(), TAG, ".cr");
    /**
     * Class of whatever context called start(). setPendingAd compares it by name, and it is null
     * when the activity is launched without start().
     */
    public ComponentName callerComponent;

    public AppLogPagerAdapter pagerAdapter;
    public String packageName;
    public String title;
    public MyViewPager pager;
    /**
     * Read from R.bool.is_wide. When true, the tab strip shows and standard navigation is used;
     * when false, the strip is hidden and the action-bar dropdown list is the only page switcher.
     */
    public boolean wide;

    public static void start(Context context, String packageName, String title) {
        Intent it = new Intent(context, NotyCountLogOfAppWnd.class);
        // Built from the context's runtime class, so a caller that is not an Activity still
        // records its class name.
        ComponentName comp = new ComponentName(context, context.getClass());
        it.putExtra(EXTRA_CALLER, comp);
        // A null package is left out, and onCreate then finishes because TextUtils.isEmpty(null)
        // is true.
        if (packageName != null) {
            it.putExtra(EXTRA_PACKAGE, packageName);
        }
        if (title != null) {
            it.putExtra(EXTRA_TITLE, title);
        }
        context.startActivity(it);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bak);
        SetSupportActionBar(R.id.ctb);
        callerComponent = (ComponentName) getIntent().getParcelableExtra(EXTRA_CALLER);
        packageName = getIntent().getStringExtra(EXTRA_PACKAGE);
        // Returning here leaves pager and pagerAdapter null, which is why onPause and the data
        // callbacks check pager before using it.
        if (TextUtils.isEmpty(packageName)) {
            finish();
            return;
        }
        title = getIntent().getStringExtra(EXTRA_TITLE);
        wide = getResources().getBoolean(R.bool.is_wide);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(title);
            ab.setNavigationMode(wide ?
                    ActionBar.NAVIGATION_MODE_STANDARD : ActionBar.NAVIGATION_MODE_LIST);

            // This and the background colours only run when an action bar exists; without one, no
            // icon is loaded and no background is applied.
            AppUtils2.cacheIconColor(this, packageName, IconCache.Holder.instance.loadIcon(this, packageName));

            applyBackground(AppUtils2.getThemeColor(packageName), AppUtils2.getDarkColor(packageName));
        }
        ActionBar ab2 = getSupportActionBar();

        final int PAGE_LOG = 0, PAGE_TIMELINE = 1;

        pager = (MyViewPager) getView(R.id.pager);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching pages does
        // not recreate them.
        pager.setOffscreenPageLimit(2);
        pagerAdapter = new AppLogPagerAdapter(this, getSupportFragmentManager(),
                packageName, title);
        pager.setAdapter(pagerAdapter);
        MyPagerSlidingTabStrip strip = (MyPagerSlidingTabStrip) getView(R.id.tab);
        if (!wide) {
            strip.setVisibility(View.GONE);
        }
        strip.setViewPager(pager);
        strip.setOnPageChangeListener(new NotyPageChangeListener(this));

        if (ab2 != null) {
            // The dropdown is backed by the same titles array the pager uses, so
            // onNavigationItemSelected can pass its position straight to selectTab.
            ArrayAdapter<String> navAdapter = new ArrayAdapter<>(ab2.getThemedContext(),
                    R.layout.ss, pagerAdapter.titles);
            navAdapter.setDropDownViewResource(R.layout.s2);
            ab2.setListNavigationCallbacks(navAdapter, this);
        }

        int vt = PrefWnd.getNcloaVt(this);
        int restoredPage = PAGE_LOG;
        // Only stored code 3 opens the timeline. Any other value opens the log page, including the
        // code 2 that onPause writes for page 0.
        switch (vt) {
        case 3: restoredPage = PAGE_TIMELINE; break;
        }
        pager.setCurrentItem(restoredPage);

        // The dialog is tagged "enable_opt", and onPositive matches that same tag to open the
        // option screen.
        if (!PrefWnd.isNotyLogEnabled(this)) {
            // shows dialog suggest user to enable notification logging option
            MessageDialogFragment.show(this, "enable_opt",
                    null, getString(R.string.pmt_try_opts_mgr, getString(R.string.noty_opt)),
                    getString(android.R.string.ok), getString(android.R.string.cancel));
        }
    }

    @Override
    public void onDestroy() {
        ActivityLauncher.getInstance().removeCallback(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (pager != null) {
            // Timeline (page 1) is stored as 3 and the log page (page 0) as 2, which matches the
            // mapping onCreate uses when it reads the code back.
            int saveTab = pager.getCurrentItem() == 1 ? 3 : 2;
            PrefWnd.setNotyCountLogTab(this, saveTab);
        }

        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        // The ad and the delayed restart run only while the base class's resume counter reads 1,
        // not on every resume.
        if (GetResumeFragmentsCalledCount() == 1) {
            AdManager adMgr = (AdManager) GetAdManager();
            if (null != adMgr) {
                adMgr.showAd(this, "/Ad/NotyCountLog/App");
            }
            ActivityLauncher.restartActivityDelayed(this);
        }
    }

    @Override
    public String getScreenName() {
        return "/NotyCountLog/App";
    }

    @Override
    public boolean accept(Fragment fragment) {
        // Accepts a fragment only if it is the adapter's current page.
        return pagerAdapter.isCurrentFragment(fragment);
    }

    @Override
    public void onTitleChanged(String title) {
    }

    @Override
    public void onNegative(String tag) {
    }

    @Override
    public void onPositive(String tag) {
        // open notification logging option
        if ("enable_opt".equals(tag)) {
            PrefWnd.openWndStep10(this);
        }
    }

    @Override
    public boolean onNavigationItemSelected(int pos, long id) {
        // List positions equal page indexes, so the position is passed straight through as a page
        // number.
        selectTab(pos);
        return true;
    }

    @Override
    public void onAdDismissed() {
    }

    @Override
    public void onSelectionChanged(boolean animationShown) {
    }

    @Override
    public void setPendingAd(boolean sensored) {
        // A null caller skips this check and falls through to the sensored test.
        if (callerComponent != null && AppOpts2Wnd.class.getName().equals(callerComponent.getClassName())) {
            // no interstitial for AppOpts2Wnd
            return;
        }

        if (sensored) {
            ActivityLauncher.getInstance().tryShowAd(this, true, true);
        }
    }

    @Override
    public void onDataLoaded() {
        if (pager != null) {
            // Swiping stays off from onDataLoaded until onDataCleared sets it back to true.
            pager.swipeEnabled = false;
        }
    }

    @Override
    public void onDataCleared() {
        if (pager != null) {
            pager.swipeEnabled = true;
        }
    }

    public final void selectTab(int pos) {
        ActionBar ab = getSupportActionBar();
        // The dropdown selection is synced only in narrow mode, where list navigation is active.
        // Exceptions are swallowed so the pager update below still runs.
        if (!wide && ab != null) {
            try {
                ab.setSelectedNavigationItem(pos);
            } catch (Exception ignored) {}
        }
        // Moving only when the page differs avoids re-setting the page the pager already shows.
        if (pos != pager.getCurrentItem()) {
            pager.setCurrentItem(pos, true);
        }
    }

    public static class AppLogPagerAdapter extends TitledPagerAdapter {
        final static int IDX_NOTY_LOG = 0;
        final static int IDX_TIMELINE = 1;
        public String packageName;
        public String title;

        public AppLogPagerAdapter(Activity ctx, FragmentManager fm,
                String packageName, String title) {
            // Takes entries 1 and 2 of the titles array, in the same order as IDX_NOTY_LOG and
            // IDX_TIMELINE; entry 0 is not used here.
            super(ctx, fm, new String[] {
                    ctx.getResources().getStringArray(R.array.noty_count_log_page_titles)[1],
                    ctx.getResources().getStringArray(R.array.noty_count_log_page_titles)[2]});
            this.packageName = packageName;
            this.title = title;
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment frag = null;

            // Any position other than 0 or 1 returns null.
            switch (pos) {
            case IDX_NOTY_LOG:
                frag = ChartFragment.newInstance(11,
                        packageName, title);
                break;
            case IDX_TIMELINE: {
                frag = AppTimelineFragment.newInstanceWithPackage(packageName,
                        1, false, true);
            } break;
            }
            return frag;
        }

    }
}
