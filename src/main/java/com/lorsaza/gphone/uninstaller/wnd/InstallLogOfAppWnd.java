/*
 * Shows one package's install-log list, started through start(), which packs the caller's
 * component, the package name and an optional app name into intent extras. onCreate reads those
 * extras, closes the window when the package name is missing, tints the window from the package
 * icon's colors and adds an AppListFragment3 built from the same values. On the first resume it
 * shows an ad and calls ActivityLauncher.restartActivityDelayed. setPendingAd uses the stored
 * caller to decide whether a pending ad may be shown, and onDestroy removes this activity's
 * callback from ActivityLauncher.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.R;

import unnamed.ActivityLauncher;
import unnamed.AdManager;
import unnamed.AppListFragment3;
import unnamed.AppUtils2;
import unnamed.BaseAdActivity;
import unnamed.IconCache;
import unnamed.IconRestorer;
import unnamed.InterstitialAdManager;
import unnamed.PermissionUtils;
import unnamed.StringUtils2;

/**
 * Show install log, in list, of an application
 */
public final class InstallLogOfAppWnd extends BaseAdActivity implements InterstitialAdManager.AdCallback {
    public static final String CLASS_NAME = InstallLogOfAppWnd.class.getName();
    /**
     * Each key is the class name plus a short suffix, so it cannot clash with extras keyed by
     * other classes.
     */
    public static final String EXTRA_PACKAGE_NAME = StringUtils2.concat(new StringBuilder(), CLASS_NAME, ".pn");
    public static final String EXTRA_APP_NAME = StringUtils2.concat(new StringBuilder(), CLASS_NAME, ".an");
    public static final String EXTRA_CALLER = StringUtils2.concat(new StringBuilder(), CLASS_NAME, ".cr");

    /**
     * Read from EXTRA_CALLER in onCreate, so it is null when the intent was built without start().
     * Only setPendingAd reads it.
     */
    public ComponentName callerComponent;

    public static void start(@NonNull Context context, @NonNull String pn, @Nullable String an) {
        final Intent intent = new Intent(context, InstallLogOfAppWnd.class);
        // The component records the runtime class of the passed context, so the caller is whatever
        // activity or context class invoked start.
        final ComponentName componentName = new ComponentName(context, context.getClass());
        intent.putExtra(InstallLogOfAppWnd.EXTRA_CALLER, componentName);
        intent.putExtra(InstallLogOfAppWnd.EXTRA_PACKAGE_NAME, pn);
        // A null app name leaves the extra absent, so onCreate reads null and passes that null on
        // to the fragment as "an".
        if (an != null) {
            intent.putExtra(InstallLogOfAppWnd.EXTRA_APP_NAME, an);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_install_log_of_app_wnd);
        SetSupportActionBar(R.id.toolbar);

        final String pn = getIntent().getStringExtra(InstallLogOfAppWnd.EXTRA_PACKAGE_NAME);
        // A missing or empty package name closes the window before any colors or fragment are set
        // up for it.
        if (TextUtils.isEmpty(pn)) {
            finish();
            return;
        }
        if (this.getSupportActionBar() != null) {
            // Colors are cached from the package's icon bitmap first, then the theme and dark
            // colors for the same package are read and applied. This happens only when an action
            // bar exists.
            AppUtils2.cacheColors(this, pn, IconRestorer.toBitmap(IconCache.Holder.instance.loadIcon(this, pn)));
            this.applyBackground(AppUtils2.getThemeColor(pn), AppUtils2.getDarkColor(pn));
        }
        this.callerComponent = getIntent().getParcelableExtra(EXTRA_CALLER);

        final FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fra_list);
        // After a recreation the fragment manager restores the earlier fragment into fra_list, so
        // a new one is built and added only when the container is empty.
        if (f == null) {
            final String an = getIntent().getStringExtra(InstallLogOfAppWnd.EXTRA_APP_NAME);
            f = new AppListFragment3();
            final Bundle args = new Bundle();
            args.putString("pn", pn);
            args.putString("an", an);
            args.putBoolean("so2p", false);
            args.putInt("iso", 0);
            f.setArguments(args);
            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fra_list, f);
            PermissionUtils.commitTransactionSafely(this, ft);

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
        // The ad and the delayed restart run only when the base class reports a count of 1, not on
        // every resume.
        if (GetResumeFragmentsCalledCount() == 1) {
            final AdManager adManager = (AdManager) this.GetAdManager();
            if (null != adManager) {
                adManager.showAd(this, "/Ad/InstallLog/App");
            }
            ActivityLauncher.restartActivityDelayed(this);
        }
    }

    @Override
    public void onAdDismissed() {
    }

    @Override
    public void setPendingAd(boolean pendingAd) {
        // A window opened from AppOpts2Wnd ignores pending ads entirely. Otherwise only a true
        // flag triggers tryShowAd, and false does nothing.
        if (this.callerComponent != null && AppOpts2Wnd.class.getName().equals(callerComponent.getClassName())) {
            return;
        }
        if (pendingAd) {
            ActivityLauncher.getInstance().tryShowAd(this, true, true);
        }
    }

    @NonNull
    @Override
    public String getScreenName() {
        return "/InstallLog/App";
    }
}
