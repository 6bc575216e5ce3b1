/*
 * Shows the detail screen for one app: a collapsing header with the app icon, name and package,
 * and a stack of fragments with usage, install info, category and actions. Callers use start or
 * startWithTransition, which parcel a PseudoAppObj into the intent; onCreate reads it back and
 * finishes at once if it is absent. On a fresh start the header either follows a shared-element
 * transition or plays a circular reveal from the icon. The transition is postponed until handler
 * message 100 registers a pre-draw listener on the icon. The reveal also animates the status bar
 * from the window background to the app's dark color. After the first resume, onboarding hints run
 * step by step through showHint and onDismiss, and delete or root-confirm callbacks close the
 * screen after a short delay.
 */
package com.lorsaza.gphone.uninstaller.AppOpts;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.transition.Transition;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.lorsaza.gphone.base.wnd.blBaseWnd;
import com.lorsaza.gphone.uninstaller.comm.PseudoAppObj;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.crashlytics.R;

import unnamed.ActivityLauncher;
import unnamed.ActivityTask;
import unnamed.AppBarOffsetListener;
import unnamed.AppCategoryFragment;
import unnamed.AppInstallInfoFragment;
import unnamed.AppListFragment2;
import unnamed.AppListFragment5;
import unnamed.AppOptionsFragment;
import unnamed.AppOptsClickListener;
import unnamed.AppOptsFragment;
import unnamed.AppUsageFragment;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.BarUtils;
import unnamed.BaseAdActivity;
import unnamed.CommonUtils;
import unnamed.DisplayUtils;
import unnamed.IconCache;
import unnamed.IgnoredAppsTracker;
import unnamed.InterstitialAdManager;
import unnamed.PreDrawListener;
import unnamed.RevealLayoutListener;
import unnamed.SharedEnterListener;
import unnamed.TapTargetHelper;
import unnamed.ThemeUtils;
import unnamed.UsageIgnoredApps;
import unnamed.WindowActionRunnable;

public final class AppOpts2Wnd extends BaseAdActivity implements AppListFragment2.DeleteAppsTask.DeleteCallback,
        AppListFragment5.RootConfirmDialog.RootConfirmListener,
        TapTargetHelper.DismissCallback,
        InterstitialAdManager.AdCallback {
    public static final String PREFIX = AppOpts2Wnd.class.getName();
    /**
     * Shared-element transitions are used from API 21 on, except on API level 29 exactly.
     */
    public static final boolean SUPPORTS_TRANSITION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != 29;
    public static final String EXTRA_APP_OBJ = PREFIX + ".pao";
    public static final String EXTRA_FIRST = PREFIX + ".sdm";
    public static final String EXTRA_NO_CV = PREFIX + ".ncv";
    /**
     * Saved-state key for finishOnResume, so a recreated screen still knows it should close on
     * resume.
     */
    public static final String STATE_CHECKED = PREFIX + ".cwwor";
    public static final boolean HAS_LOLLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public WndHandler handler;
    public boolean useSharedTransition;
    public boolean useReveal;
    public IconCache iconLoader;
    /**
     * Colors derived in onCreate from the app's package: iconState and targetColor are passed to
     * applyBackground. targetColor is also the end value of the status-bar animation, which starts
     * from bgColor, the window background.
     */
    public int targetColor, bgColor, iconState;
    public Bitmap iconBitmap;
    public AnimatorSet revealAnimator;
    public PseudoAppObj appObj;
    public boolean fromIntent, finishOnResume, pendingShow;
    /**
     * Index of the next onboarding hint: 0 for the icon, 1 for the usage total, anything higher
     * means done.
     */
    public int hintStep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        restored = true;
        super.onCreate(savedInstanceState);

        // Animations run only on a fresh launch; after recreation the screen applies its final
        // colors at once.
        useSharedTransition = SUPPORTS_TRANSITION && !IsReCreated();
        useReveal = HAS_LOLLIPOP && !IsReCreated();
        final Intent intent = getIntent();
        fromIntent = intent.getBooleanExtra(EXTRA_FIRST, false);
        intent.getBooleanExtra(EXTRA_NO_CV, false);
        if (savedInstanceState != null) {
            finishOnResume = savedInstanceState.getBoolean(STATE_CHECKED, false);
        }
        setContentView(R.layout.app_opts_wnd);
        PseudoAppObj aObj = null;
        if (intent.hasExtra(EXTRA_APP_OBJ)) {
            aObj = intent.getParcelableExtra(EXTRA_APP_OBJ);
        }
        // Without an app object there is nothing to show, so the activity closes before any view
        // setup.
        if (aObj == null) {
            finish();
            return;
        }
        appObj = aObj;

        // Holds the shared-element entry until the icon is ready; handler message 100, queued
        // further down, later registers the pre-draw listener on the icon.
        if (useSharedTransition) {
            ActivityCompat.postponeEnterTransition(this);
        }

        // Load icon aObj
        SetSupportActionBar(R.id.toolbar);
        ImageView icon = (ImageView) requireView(R.id.icon);
        CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) requireView(R.id.toolbar_layout);
        toolbarLayout.setTitle(aObj.appName);

        AppBarLayout appBarLayout = (AppBarLayout) requireView(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener(this, icon));
        String pkgName = appObj.packageName;
        // The icon's layout width in pixels is converted to rounded dp to size the bitmap made
        // from the drawable.
        int iconSize = DisplayUtils.pxToDpRounded((float) icon.getLayoutParams().width);
        iconLoader = IconCache.Holder.instance;
        Bitmap bitmap = null;
        boolean inited = false;
        boolean firstChild = false;
        Drawable drawable = iconLoader.loadIcon(this, pkgName);
        if (drawable != null) {
            // toIconBitmap answers with a two-element array: the bitmap, and a Boolean that
            // decides whether this activity keeps the bitmap for recycling.
            Object[] res = AppUtils.toIconBitmap(drawable, true, iconSize);
            if (res != null) {
                bitmap = (Bitmap) res[0];
            }
            if (res != null && (Boolean) res[1]) {
                firstChild = true;
            }
            icon.setImageBitmap(bitmap);
        } else {
            icon.setVisibility(View.GONE);
        }
        // cacheColors runs before the two getters that read colors for the same package name.
        AppUtils2.cacheColors(this, pkgName, bitmap);
        iconState = AppUtils2.getThemeColor(pkgName);
        bgColor = ThemeUtils.resolveColorAttr(this, android.R.attr.windowBackground, 0);
        targetColor = AppUtils2.getDarkColor(pkgName);

        // When an animation will run, both background colors start as the window background and
        // the app colors come later; otherwise they are applied now.
        if (useSharedTransition || useReveal) {
            applyBackground(bgColor, bgColor);
        } else {
            applyBackground(iconState, targetColor);
        }

        // this bitmap is owned here and recycled in onDestroy()
        if (firstChild) {
            iconBitmap = bitmap;
        }

        // The icon becomes clickable only when the app is both marked installed and launchable.
        boolean installed = isAppLaunchable(aObj);
        if (installed) {
            icon.setOnClickListener(new AppOptsClickListener(this));
        }

        TextView packageTextView = (TextView) requireView(R.id.app_package);
        packageTextView.setText(aObj.packageName);

        aObj.isLoaded();

        // Fragments go into the same container in this order: usage, unless the package is
        // excluded from usage tracking; AppOptsFragment, only with notification logging on and the
        // package not excluded; install info always; category only for launchable apps; then the
        // option actions always.
        if (aObj.installed) {
            if (!UsageIgnoredApps.getInstance(this).isIgnored(aObj.packageName)) {
                AppUsageFragment.show(this, R.id.options_container, System.currentTimeMillis(), aObj);
            }
            if (PrefWnd.isNotyLogEnabled(this)) {
                if (!IgnoredAppsTracker.getInstance(this).isIgnored(aObj.packageName)) {
                    AppOptsFragment.show(this, R.id.options_container, aObj);
                }
            }
        }
        AppInstallInfoFragment.show(this, R.id.options_container, aObj);
        if (installed) {
            AppCategoryFragment.show(this, R.id.options_container, aObj);
        }
        AppOptionsFragment.show(this, R.id.options_container, aObj);

        if (useSharedTransition) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!IsReCreated()) {
                    // A listener goes on the shared-element enter transition, and message 100 is
                    // queued 60 ms out, with any earlier one removed so only one is pending.
                    Transition tran = getWindow().getSharedElementEnterTransition();
                    if (tran != null) {
                        tran.addListener(new SharedEnterListener(this));
                    }

                    handler = new WndHandler(this);
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 60);
                }
            }
        } else if (useReveal) {
            // For the reveal, a global layout listener on the root view waits for layout. If the
            // root or its observer is unusable, inited is set instead.
            View v = GetRootView();
            RevealLayoutListener listener = new RevealLayoutListener(this, v);
            if (v != null) {
                ViewTreeObserver observer = v.getViewTreeObserver();
                if (observer != null && observer.isAlive())
                    observer.addOnGlobalLayoutListener(listener);
                else
                    inited = true;
            } else
                inited = true;
            // Without a listener nothing would start the reveal, so the final colors are applied
            // here to keep the header from staying at the plain background.
            if (inited) {
                applyBackground(iconState, targetColor);
            }
        }
    }

    @Override
    public void setPendingAd(boolean pendingAd) {
    }

    /**
     * Runs delayed window messages for the activity: message 100 registers the icon's pre-draw
     * listener, and messages arriving after the activity is gone are dropped.
     */
    public static final class WndHandler extends blBaseWnd.WndHandler {
        public WndHandler(AppOpts2Wnd wnd) {
            super(wnd, true);
        }

        @Override
        public void processMessage(Message msg) {
            AppOpts2Wnd wnd = (AppOpts2Wnd) getActivity();
            if (wnd == null)
                return;
            switch (msg.what) {
                case 100:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        AppOpts2Wnd.registerPreDraw(wnd);
                    }
                    break;
            }
        }
    }

    /**
     * Attaches a PreDrawListener to the icon with a WindowActionRunnable for this window; nothing
     * happens if the icon view is not found.
     */
    public static void registerPreDraw(final AppOpts2Wnd wnd) {
        final View v = wnd.getView(R.id.icon);
        if (v == null) {
            return;
        }
        WindowActionRunnable cb = new WindowActionRunnable(wnd);
        ViewTreeObserver observer = v.getViewTreeObserver();
        observer.addOnPreDrawListener(new PreDrawListener(v, cb));
    }

    /**
     * Starts the circular reveal from the icon over the app bar while the window is still usable.
     * createCircularReveal throws on a detached view, so any exception falls back to applying the
     * final colors directly.
     */
    public static void startReveal(final AppOpts2Wnd wnd) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !wnd.IsWndInvalid()) {
            try {
                wnd.revealFrom((ViewGroup) wnd.getView(R.id.app_bar_layout), wnd.getView(R.id.icon));
            } catch (Exception e) {
                wnd.applyBackground(wnd.iconState, wnd.targetColor);
            }
        }
    }

    /**
     * On return from a child screen with shared elements, the entry is postponed again and message
     * 100 rescheduled, so the icon is ready before the transition resumes.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        if (useSharedTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityCompat.postponeEnterTransition(this);
            if (handler != null) {
                handler.removeMessages(100);
                handler.sendEmptyMessageDelayed(100, 60);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The kept icon bitmap is recycled and the launcher callback removed before the base
        // teardown; a reveal still running is cancelled after it.
        if (iconBitmap != null) {
            iconBitmap.recycle();
            iconBitmap = null;
        }

        ActivityLauncher.getInstance().removeCallback(this);
        super.onDestroy();
        if (revealAnimator != null) {
            if (revealAnimator.isRunning()) {
                revealAnimator.cancel();
            }
            revealAnimator = null;
        }
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        // When the screen was asked to finish, an interstitial is tried only if hasEmptyBackStack
        // reports true. If the ad shows, finishing waits for onAdDismissed.
        if (finishOnResume) {
            final InterstitialAdManager am = ActivityLauncher.getInstance();
            if (am.hasEmptyBackStack(this)) {
                if (am.tryShowAd(this, true, true)) {
                    return;
                }
            }
            finish();
        } else {
            // On the first resume only, hint state resets, and without a shared transition the
            // first hint is scheduled after 500 ms.
            final boolean firstResume = GetResumeFragmentsCalledCount() == 1;
            if (firstResume) {
                hintStep = 0;
                pendingShow = false;
                if (!useSharedTransition) {
                    finishWithDelay(this, false);
                }
                final Activity act = this;
                ActivityLauncher.restartActivityDelayed(act);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_CHECKED, finishOnResume);
    }

    @Override
    public void onAdDismissed() {
        if (finishOnResume) {
            finish();
        }
    }

    @Override
    public String getScreenName() {
        return "/AppOpts2";
    }

    /**
     * Posts advanceHint through an ActivityTask, after 500 ms normally or at once when pending is
     * true. Step 0 of showHint calls this again while the icon is not yet on screen, so the hint
     * waits for the header to appear.
     */
    public static void finishWithDelay(final AppOpts2Wnd acti, final boolean pending) {
        acti.PostDelayed(new ActivityTask(acti) {
                             @Override
                             public void perform(final Activity activity) {
                                 advanceHint((AppOpts2Wnd) activity);
                             }
                         },
                pending ? 0 : 500
        );
    }

    /**
     * Called when a hint closes, and also by showHint itself when a hint is not shown, so each
     * call moves to the next step.
     */
    @Override
    public void onDismiss() {
        ++hintStep;
        showHint();
    }

    @Override
    public void onCancel() {
    }

    public static int advanceHint(final AppOpts2Wnd wnd) {
        return wnd.showHint();
    }

    /**
     * Returns 1 when the window is invalid or all steps are done, 3 when a hint is now on screen,
     * and 2 when it rescheduled or skipped. A skipped step recurses through onDismiss. E.g. at
     * step 0 with TapTargetHelper.show returning false, hintStep becomes 1; if usg_total_text is
     * missing, it becomes 2, that call returns 1 and the outer ones return 2.
     */
    public final int showHint() {
        if (IsWndInvalid()) {
            return 1;
        }
        final boolean show = !pendingShow;
        switch (hintStep) {
            case 0: {
                View v = requireView(R.id.icon);
                if (!v.isShown()) {
                    finishWithDelay(this, false);
                    return 2;
                }
                if (TapTargetHelper.show(this, show, "ao_icon",
                        v, getResources().getStringArray(R.array.acti_ao_hints)[2],
                        "", Gravity.CENTER, this)) {
                    return 3;
                }
                break;
            }
            case 1: {
                View v = getView(R.id.usg_total_text);
                if (v != null && TapTargetHelper.show(this, show, "ao_usage",
                        v, getString(R.string.dsc_ao_usage),
                        "", Gravity.CENTER, this)) {
                    return 3;
                }
                break;
            }
            default:
                // done
                return 1;
        }
        onDismiss();
        return 2;
    }

    //#region DeleteCallback implementations
    @Override
    public void onConfirm() {
        // Both a root confirmation and a finished delete close the screen after a short delay.
        finishDelayed();
    }

    @Override
    public void onDeleteFinished() {
        finishDelayed();
    }

    public void finishDelayed() {
        // Closes the activity 150 ms later through a Handler on the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 150);
    }
    //#endregion

    static public void start(final Activity act, final String pkg, final String label,
                             final View icon, final boolean noCv) {
        // Builds a PseudoAppObj with its package info loaded and launches it with the first flag
        // set to false.
        PseudoAppObj obj = new PseudoAppObj(pkg, label);
        obj.loadPackageInfo(act.getPackageManager());
        startWithTransition(act, obj, false, icon, noCv);
    }

    static public void startWithTransition(final Activity act,
                                           final PseudoAppObj aObj,
                                           boolean first,
                                           final View icon,
                                           boolean noCv) {
        // Puts the app object and both flags into the intent. With a non-null icon on supporting
        // API levels, the icon becomes the shared element under the dft_trans_name transition
        // name; otherwise the activity starts plainly.
        final Intent intent = new Intent(act, AppOpts2Wnd.class);
        intent.putExtra(EXTRA_APP_OBJ, aObj);
        intent.putExtra(EXTRA_FIRST, first);
        intent.putExtra(EXTRA_NO_CV, noCv);
        if (icon != null && SUPPORTS_TRANSITION) {
            final String sharedIcon = act.getString(R.string.dft_trans_name);
            Pair<View, String> v = new Pair<>(icon, sharedIcon);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(act, v);
            ContextCompat.startActivity(act, intent, options.toBundle());
        } else {
            act.startActivity(intent);
        }
    }

    public final boolean isAppLaunchable(final PseudoAppObj aObj) {
        // Requires both the installed flag and the isInstalled check against the package manager.
        return aObj.installed &&
                aObj.isInstalled(getPackageManager());
    }

    public final void revealFrom(final ViewGroup root, final View icon) {
        // Runs at most once per activity, since revealAnimator is kept until onDestroy.
        if (revealAnimator != null) {
            return;
        }
        applyBackground(iconState, bgColor);
        final ValueAnimator colorAnimScale = ValueAnimator.ofArgb(bgColor, targetColor);
        colorAnimScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                int color = (int) animator.getAnimatedValue();
                BarUtils.setStatusBarColor(AppOpts2Wnd.this, color);
            }
        });
        Rect iconRect = new Rect();
        CommonUtils.computeRelativeRect(root, icon, iconRect);
        final int cx = iconRect.centerX();
        final int cy = iconRect.centerY();
        // The circle starts at a third of the icon's smaller side and grows to the distance from
        // the root's origin to the icon center. E.g. a 48×48 icon centered at (100, 300) gives
        // radii 16 and about 316.2.
        final float radius = Math.min(iconRect.width(), iconRect.height()) / 3.0F;
        final float finalRadius = (float) Math.hypot(cx, cy);
        Animator animator = ViewAnimationUtils.createCircularReveal(root, cx, cy, radius, finalRadius);
        // Both animations share one duration: short when a shared transition is in use, medium
        // otherwise.
        int duration = getResources().getInteger(useSharedTransition ?
                android.R.integer.config_shortAnimTime : android.R.integer.config_mediumAnimTime);
        revealAnimator = new AnimatorSet();
        animator.setDuration(duration);
        colorAnimScale.setDuration(duration);
        revealAnimator.setInterpolator(new AccelerateInterpolator());
        revealAnimator.playTogether(animator, colorAnimScale);
        revealAnimator.start();
    }
}
