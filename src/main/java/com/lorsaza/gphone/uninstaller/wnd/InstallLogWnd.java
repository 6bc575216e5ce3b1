/*
 * Shows the install-log list for all applications in an AppListFragment3, which is kept in
 * logFragment and reused after recreation. When both time extras are present, the fragment is
 * given that range as arguments. The options menu adds About and CSV export entries and marks the
 * install-log menu item. showSideMenuHint first asks the base class and then asks the fragment for
 * the current hint step, dismissing or clearing a pending reload depending on the answer.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.uninstaller.R;

import unnamed.ActivityHolder;
import unnamed.AdManager;
import unnamed.AppListFragment3;
import unnamed.PermissionUtils;
import unnamed.StringUtils2;

/**
 * Show install log, in list, of all applications
 */
public final class InstallLogWnd extends ActivityHolder {
    public static final String CLASS_NAME = InstallLogWnd.class.getName();
    /**
     * Keys are the class name plus a suffix. Both time extras must be set for the range to take
     * effect.
     */
    public static final String EXTRA_BEGIN_TIME = StringUtils2.concat(new StringBuilder(), CLASS_NAME, ".bt");
    public static final String EXTRA_END_TIME = StringUtils2.concat(new StringBuilder(), CLASS_NAME, ".et");

    /**
     * Assigned in both branches of onCreate, whether the fragment is new or restored, and read by
     * showSideMenuHint.
     */
    public AppListFragment3 logFragment;

    public static void start(@NonNull Context context) {
        // Passes request code 0, not for result, and no extras, so no time range reaches onCreate
        // and the fragment gets no arguments.
        launch(context, InstallLogWnd.class, 0, false, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_install_log_wnd);
        SetSupportActionBar(R.id.toolbar);

        final ActionBar ab = this.getSupportActionBar();
        if (null != ab) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        final FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fra_list);
        if (f == null) {
            final long beginTime = getIntent().getLongExtra(EXTRA_BEGIN_TIME, Long.MIN_VALUE);
            final long endTime = getIntent().getLongExtra(EXTRA_END_TIME, Long.MIN_VALUE);
            // Long.MIN_VALUE marks an absent extra. For example, a begin time with no end time
            // leaves endTime at Long.MIN_VALUE, so the fragment is created without any arguments.
            if (beginTime != Long.MIN_VALUE && endTime != Long.MIN_VALUE) {
                logFragment = new AppListFragment3();
                final Bundle args = new Bundle();
                args.putLong("bt", beginTime);
                args.putLong("et", endTime);
                args.putBoolean("so2p", false);
                args.putInt("iso", 1);
                logFragment.setArguments(args);
            } else {
                logFragment = new AppListFragment3();
            }
            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fra_list, logFragment);
            PermissionUtils.commitTransactionSafely(this, ft);
        } else {
            // The restored fragment is cast, so fra_list is expected to hold an AppListFragment3.
            logFragment = (AppListFragment3) f;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_all, menu);
        // The window's own About opens its part of the description; the general one is hidden.
        menu.findItem(R.id.action_about).setVisible(false);
        return true;
    }

    @Override
    public void populateMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.menu_app_list, menu);
        // Marks the install-log item as checked among the app-list menu items.
        menu.findItem(R.id.mnu_install_log).setChecked(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.mnu_about:
                // About and CSV export are handled here. Every other item falls through to the
                // base class.
                AboutWnd.startForResult(this, 13, -1);
                return true;
            case R.id.mnu_export_csv:
                ExportToCsvWnd.start(this, 16);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        if (GetResumeFragmentsCalledCount() == 1) {
            final AdManager adManager = (AdManager) GetAdManager();
            if (null != adManager) {
                adManager.showAd(this, "/Ad/InstallLog");
            }
        }
    }

    @Override
    public int showSideMenuHint() {
        // An invalid window returns 1 without asking the base class or the fragment.
        if (IsWndInvalid()) return 1;
        final int hit = super.showSideMenuHint();
        // The fragment is consulted only when the base class answers 1. Any other answer is
        // returned unchanged.
        if (hit != 1) return hit;
        // The fragment takes a zero-based step, so for example pendingHintCount 3 becomes step 2.
        final int page = pendingHintCount - 1;
        // The fragment treats the call as a first launch unless a reload has been requested.
        final boolean firstLaunch = !reloadRequested;
        // With no fragment, the result is 1. A result of 2 moves on to the next step, and a result
        // of 1 clears a pending reload.
        final int pageHit = logFragment != null ? logFragment.getMaxDepth(page, firstLaunch) : 1;
        if (pageHit == 2) {
            onDismiss();
        } else if (pageHit == 1 && reloadRequested) {
            reloadRequested = false;
        }
        // Results other than 1 and 2 are returned without side effects.
        return pageHit;
    }

    @NonNull
    @Override
    public String getScreenName() {
        return "/InstallLog";
    }

    /**
     * Unlike start(Context), lets the caller choose the request code, result-only mode and the
     * extras bundle handed to launch.
     */
    public static void start(@NonNull Context context, int requestCode, boolean onlyForResult, @Nullable Bundle extras) {
        launch(context, InstallLogWnd.class, requestCode, onlyForResult, extras);
    }
}
