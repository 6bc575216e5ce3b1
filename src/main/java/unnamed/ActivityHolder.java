/*
 * Base class for the app's top-level windows. It applies the theme, builds the action bar and
 * drawer header, and turns a startup intent's EXTRA_TYPE number into a delayed message that opens
 * another window. Each intent type 1–9 becomes handler message 100–108, which WeakActivityHandler
 * handles on the main looper 55 ms later; message 200 on the same handler shows the side-menu
 * hint. On each resume onResumeFragments shows at most one of its prompts, tracked in a consumed
 * flag, and schedules the hint only when none appeared. The two nested dialog fragments each
 * decide in a static showIfNeeded whether to appear.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.internal.view.SupportMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

import com.lorsaza.gphone.uninstaller.bg.BgRecv;
import com.lorsaza.gphone.uninstaller.dash.DashboardWnd;
import com.lorsaza.gphone.uninstaller.pwr.BatteryUsageLogWnd;
import com.lorsaza.gphone.uninstaller.srvc.PkgInitSrvc;
import com.lorsaza.gphone.uninstaller.wnd.AboutWnd;
import com.lorsaza.gphone.uninstaller.wnd.AppListWnd;
import com.lorsaza.gphone.uninstaller.wnd.CheckyLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.InstallLogOfAppWnd;
import com.lorsaza.gphone.uninstaller.wnd.InstallLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.NotyCountLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogDailyWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfAppWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfDayWnd;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Subclasses supply getScreenName; the class also serves as tap-target dismiss, confirm-dialog and
 * interstitial-ad callback for the helpers it passes itself to.
 */
public abstract class ActivityHolder extends MenuDrawerActivity
        implements TapTargetHelper.DismissCallback, ConfirmDialogFragment2.ConfirmListener, InterstitialAdManager.AdCallback {
    /**
     * Milliseconds between scheduleMenuHintCheck and delivery of message 200.
     */
    private static final int MENU_HINT_DELAY = 1000;

    /**
     * A startMsg of 0 adds no EXTRA_TYPE, so the target's dispatchIntentMessage does nothing; 1–9
     * choose the window it opens. With clearStack the target starts in a fresh task (NEW_TASK and
     * CLEAR_TASK); otherwise only CLEAR_TOP is set, which removes activities above an existing
     * instance of the target.
     */
    public static void launch(Context context, Class<?> activity,
                              int startMsg, boolean clearStack, Bundle bundle) {
        Intent intent = new Intent(context, activity);
        if (startMsg != 0) {
            intent.putExtra(StartupActivity.EXTRA_TYPE, startMsg);
        }
        if (bundle != null) {
            intent.putExtra(StartupActivity.EXTRA_BUNDLE, bundle);
        }
        intent.setFlags(clearStack ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                : Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Passed to ScreenAnalytics.trackScreen at the end of onCreate.
     */
    public abstract String getScreenName();

    /**
     * Non-null only while a delayed finish from onCreate is queued; run and onStop both clear it.
     */
    public Runnable finishTimeoutTask;
    /**
     * Created in onCreate before dispatchIntentMessage first posts to it; holds this window only
     * weakly.
     */
    public WeakActivityHandler handler;
    /**
     * Set by the reload menu item; showSideMenuHint passes its negation to TapTargetHelper.show as
     * finisherHides.
     */
    public boolean reloadRequested;
    public DrawerAdFragment drawerAdFragment;
    /**
     * showSideMenuHint acts only while this is 0; onDismiss increments it, so the re-entrant call
     * after a hint returns 1 and ends the chain. Reload and scheduleMenuHintCheck reset it.
     */
    public int pendingHintCount;

    @Override
    public AdBannerManager CreateAdManager() {
        // onResumeFragments casts GetAdManager() back to AdManager, which relies on this factory's
        // type.
        return new AdManager();
    }

    @Override
    public void OnLeftDrawerClosed(View drawerView) {
        // Any pendingHide runnable queued on the container is removed before the container is
        // hidden directly.
        super.OnLeftDrawerClosed(drawerView);
        if (drawerAdFragment != null && drawerAdFragment.adContainer != null) {
            if (drawerAdFragment.pendingHide != null) {
                drawerAdFragment.adContainer.removeCallbacks(drawerAdFragment.pendingHide);
            }
            drawerAdFragment.adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnLeftDrawerOpened(View drawerView) {
        super.OnLeftDrawerOpened(drawerView);
        // The drawer ad container is visible only while the drawer is open.
        if (drawerAdFragment != null && drawerAdFragment.adContainer != null) {
            drawerAdFragment.adContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void SetSupportActionBar(int titleResId) {
        SetSupportActionBar(titleResId, false, 0);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow is shown only in landscape.
            actionBar.setDisplayHomeAsUpEnabled(CommonUtils.isLandscape(this));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        final int themeColor = AppThemeUtils.getThemeTintColor(this);
        if (drawerLayout != null) {
            drawerLayout.setStatusBarBackgroundColor(themeColor);
        }

        int primaryColor;
        // Reads one theme color attribute, falling back to a color resource if unset; any
        // exception leaves a fixed opaque color.
        try {
            int[] attr = new int[]{
                    2130968788,
            };
            TypedArray ta = obtainStyledAttributes(attr);
            primaryColor = ta.getColor(0, ContextCompat.getColor(this, 2131100021));
            // TypedArray must be recycled after use.
            ta.recycle();
        } catch (Exception e) {
            primaryColor = 0xFFD84315;
        }

        final String branding = AppContext2.getInstance().getAppName();
        if (headerView != null) {
            // Clearing first keeps repeated calls from stacking title views.
            headerView.removeAllViews();
            if (branding != null) {
                getLayoutInflater().inflate(LayoutIds2.apdw_drawer_header_title, headerView, true);
                final TextView tv = (TextView) CommonUtils.findRequiredView(headerView, ViewIds.apdw_header_title);
                tv.setText(branding);

                final boolean brightPrimary = ColorHelper.isLightColor(primaryColor);
                ColorStateList primaryColors = ThemeUtils.getThemeColorStateList(this,
                        android.R.attr.textColorPrimary);
                ColorStateList primaryColorsInverse = ThemeUtils.getThemeColorStateList(this,
                        android.R.attr.textColorPrimaryInverse);
                if (primaryColors != null && primaryColorsInverse != null) {
                    // When the theme's primary text is dark the two lists are swapped, so a bright
                    // header takes the other list. E.g. black primary and white inverse text:
                    // after the swap primaryColors is white and primaryColorsInverse is black, so
                    // a bright header gets black text.
                    if (!ColorHelper.isLightColor(primaryColors.getDefaultColor())) {
                        ColorStateList tsl = primaryColors;
                        primaryColors = primaryColorsInverse;
                        primaryColorsInverse = tsl;
                    }
                } else {
                    primaryColorsInverse = ColorStateList.valueOf(ContextCompat.getColor(this, Colors.bl_material_white_1000));
                    primaryColors = ColorStateList.valueOf(ContextCompat.getColor(this, Colors.bl_material_black_1000));
                }

                if (brightPrimary) {
                    tv.setTextColor(primaryColorsInverse);
                } else {
                    tv.setTextColor(primaryColors);
                }
            }
            headerView.setBackgroundColor(primaryColor);
            // Header height is the action bar height, plus the status bar height when drawn behind
            // it (Lollipop or later with the status bar visible). E.g. 168 px and 72 px give 240
            // px.
            ViewGroup.LayoutParams lp = headerView.getLayoutParams();
            lp.height = PermissionUtils.getActionBarHeight((Context) this);
            boolean drawBehind = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && BarUtils.isStatusBarVisible(this));
            if (drawBehind) {
                lp.height += BarUtils.getStatusBarHeight((Context) this);
            }
            headerView.setVisibility(View.VISIBLE);
            headerView.requestLayout();
        }

        // The drawer ad needs a resource flag set, AdManager.canShowAds, and at least 10 recorded
        // app uses.
        if (getResources().getBoolean(2131034128)) {
            if (AdManager.canShowAds(this) && PrefWnd.getAppUseCount(this) >= 10) {
                fixedFooter.setVisibility(View.VISIBLE);
                int fragContainerId = fixedFooter.getId();
                DrawerAdFragment adFrag = new DrawerAdFragment();
                Bundle arg = new Bundle();
                arg.putString("src", "DrawerAd");
                arg.putString("app", "AppUsage");
                arg.putInt("bgi", 0);
                arg.putInt("bgc", 0x616161);
                adFrag.setArguments(arg);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(fragContainerId, adFrag, null);
                PermissionUtils.commitTransactionSafely(this, ft);
                // Kept so the drawer open and close callbacks can show and hide its container.
                drawerAdFragment = adFrag;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 400 gets extra handling; 401 from
        // OnGetRequestCodeForStartInAppUpdateActivity goes to super alone.
        if (requestCode == 400) {
            AppThemeUtils.onAppInviteResult(this, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving the start window starts PkgInitSrvc with false before the normal back handling.
        if (isStartWnd()) {
            PkgInitSrvc.start(this, false);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, as is setTheme, because a theme must be set before the
        // window's views are inflated.
        SetTopWnd(true);

        int theme = AppThemeUtils.getThemeStyleRes(this);
        setTheme(theme);
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT);

        super.onCreate(savedInstanceState);

        // Read after super.onCreate so it comes from the theme just applied.
        iconTint = AppThemeUtils.getThemeSecondaryColor(this);

        pendingHintCount = 0;
        reloadRequested = false;

        handler = new WeakActivityHandler(this);

        LicenseActivity.refreshLicenseState(this, null);

        // finish shortly after start when the signature check fails
        if (!DumpWriter.isDebugBuild() || CommonUtils.toContext(DumpWriter.getSignatures(this)).hashCode() == -1935103107) {
        } else {
            // Reached only when DumpWriter.isDebugBuild() is true and the hash differs from the
            // constant; the window then finishes after 2654 ms unless onStop cancels the task
            // first.
            finishTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    finishTimeoutTask = null;
                    finish();
                }
            };
            handler.postDelayed(finishTimeoutTask, 2654);
        }

        // On recreation with saved state the intent is not dispatched again, so the target window
        // is not opened a second time.
        if (savedInstanceState == null) {
            dispatchIntentMessage(getIntent());
        }

        AppUpdateHelper.AppUpdateCallback updateCallback = new UpdateCallback();
        // The update flow runs only where supported; its allowedUpdateTypes is observed for this
        // activity's lifecycle through a MenuInvalidateObserver wrapping the callback.
        if (AppUpdateHelper.isSupported()) {
            AppUpdateHelper.AppUpdateViewModel viewModel = AppUpdateHelper.AppUpdateViewModel.forActivity(this);
            viewModel.updateType = 1;
            viewModel.allowedUpdateTypes.observe(this, new MenuInvalidateObserver(updateCallback));
        }

        ScreenAnalytics.trackScreen(this, getScreenName());
    }

    /** The update flow's callback; through it the window's options menu is rebuilt. */
    public final class UpdateCallback implements AppUpdateHelper.AppUpdateCallback {
        /**
         * Gives the callback access to the enclosing window.
         */
        public ActivityHolder getHost() {
            return ActivityHolder.this;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (menu instanceof SupportMenu) {
            ((SupportMenu) menu).setGroupDividerEnabled(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            menu.setGroupDividerEnabled(true);
        }
        // The options menu resource is inflated after group dividers are enabled, through
        // SupportMenu or on API 28 and later.
        getMenuInflater().inflate(2131558409, menu);

        ProcessGuard processGuard = ProcessGuard.getInstance();

        // In the main process exactly one of go-premium (not ready) and remove-ads (ready) is
        // visible; in a secondary process both are hidden.
        MenuItem menuGoPremium = menu.findItem(R.id.action_go_premium);
        if (menuGoPremium != null) {
            menuGoPremium.setVisible(!processGuard.isSecondaryProcess(this) && !processGuard.isReady);
        }

        MenuItem menuRemoveAds = menu.findItem(R.id.action_remove_ads);
        if (menuRemoveAds != null) {
            menuRemoveAds.setVisible(!processGuard.isSecondaryProcess(this) && processGuard.isReady);
        }

        // Returning true makes the menu show.
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregisters this window from the ActivityLauncher singleton before teardown.
        ActivityLauncher.getInstance().removeCallback(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Unlike onCreate this always dispatches, so an intent delivered to an existing instance
        // also opens its target window.
        dispatchIntentMessage(newIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about:
                AboutWnd.startForResult(this, 10, -1);
                return true;
            case R.id.action_setting:
                PrefWnd.openWndStep1(this);
                return true;
            case R.id.action_reload:
                // Reload resets the hint state and shows the hint at once; with reloadRequested
                // true, finisherHides becomes false.
                pendingHintCount = 0;
                reloadRequested = true;
                showSideMenuHint();
                return true;
            case R.id.action_go_premium:
            case R.id.action_remove_ads:
                LicenseActivity.launchLicense(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (handler != null) {
            // Drops a queued hint message 200 so the hint is not shown while the window is paused.
            handler.removeMessages(200);
        }
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // SetupPrompt appears only once ProcessGuard reports ready.
        if (ProcessGuard.getInstance().isReady) {
            SetupPrompt.show(this);
        }
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        // Set by whichever prompt appears first; each later prompt and the hint scheduling check
        // it.
        boolean consumed = false;

        // The usage-stats path applies on Oreo or later, or with the V2 usage mode on Lollipop or
        // later.
        boolean useUsageStats = (PermissionUtils.isOreoOrLater() || (PrefWnd.isAppUsageV2(this) && ForegroundUtils.isLollipop()));
        if (useUsageStats) {
            if (!PermissionUtils.hasUsageStatsPermission((Context) this)) {
                // The dialog shows whenever the usage-access settings screen can be opened;
                // otherwise only if it was never shown before, so such devices see it once.
                if (PermissionUtils.canOpenUsageAccessSettings((Context) this) ||
                        !PrefWnd.isReqUsagePmsDlgShown(this)) {
                    PrefWnd.setUsagePermDialogShown(this);
                    MessageDialogFragment.showNonCancelable(this,
                            "no_usage_permission",
                            getString(2131821142),
                            getString(2131820692),
                            getString(2131820651),
                            getString(android.R.string.cancel));
                    consumed = true;
                }
            } else {
                // The activity database is built only on the first recorded use with V2 mode, when
                // not already marked done.
                if (PrefWnd.isAppUsageV2(this) && ForegroundUtils.isLollipop() &&
                        PrefWnd.getAppUseCount(this) == 1 && !PrefWnd.isInitActDb(this)) {
                    BgRecv.initActivityDb(this);
                }
                // The flag is written on every resume with the permission granted, even when the
                // branch above skipped initialization.
                PrefWnd.PrefWndFragment.getPrefs().edit2().putBoolean("init_act_db", true).apply();
            }
        }

        if (!consumed && PrefWnd.isAppUsageV2(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Battery optimization exemption exists from API 23. showIfNeeded also returns
                // true when its dialog is already attached, which counts as consumed.
                consumed = BatteryOptimizationDialog.showIfNeeded(this);
            }
        }

        if (isStartWnd()) {
            if (!consumed) {
                boolean showDialog = false;
                // One-time prompt: at least 7 uses, reminder off, and the "atoho" flag still true.
                // The flag is cleared before showing, so a dismissed dialog never returns.
                if (PrefWnd.getAppUseCount(this) >= 7 &&
                        !PrefWnd.isHighUsageReminder(this) &&
                        PrefWnd.PrefWndFragment.getPrefs().getBoolean("atoho", true)) {
                    PrefWnd.PrefWndFragment.getPrefs().edit2().putBoolean("atoho", false).apply();
                    showDialog = true;
                }
                if (showDialog) {
                    MessageDialogFragment.show(this, "dlg_atohua",
                            getString(2131821199),
                            getString(2131820849),
                            getString(2131820726),
                            getString(2131820688));
                    consumed = true;
                }
            }

            if (!consumed) {
                boolean showDialog = false;
                // Same one-time pattern with the "atomo" flag from 5 uses. Since the check above
                // runs first, a user at 7 uses with both flags set sees dlg_atohua now and
                // dlg_atomua on a later resume.
                if (PrefWnd.getAppUseCount(this) >= 5 &&
                        !PrefWnd.isMuaNoty(this) &&
                        PrefWnd.PrefWndFragment.getPrefs().getBoolean("atomo", true)) {
                    PrefWnd.PrefWndFragment.getPrefs().edit2().putBoolean("atomo", false).apply();
                    showDialog = true;
                }
                if (showDialog) {
                    MessageDialogFragment.show(this, "dlg_atomua",
                            getString(2131821222),
                            getString(2131821039),
                            getString(2131820726),
                            getString(2131820688));
                    consumed = true;
                }
            }
        }

        ProcessGuard processGuard = ProcessGuard.getInstance();
        // License refresh and ad initialization run only in the main process once it is ready.
        if (processGuard.isMainProcess(this)) {
            if (processGuard.isReady) {
                LicenseActivity.refreshLicenseState(this, null);
            }
            if (processGuard.isReady) {
                AdManager adManager = (AdManager) GetAdManager();
                if (adManager != null) {
                    adManager.initializeAds(this);
                }
            }
        }

        if (!consumed) {
            // The hint is scheduled only when no prompt appeared during this pass.
            scheduleMenuHintCheck();
        }
        BaseAdActivity.applyTheme(this);

        // Runs only on the first onResumeFragments of this instance.
        if (GetResumeFragmentsCalledCount() == 1) {
            ActivityLauncher.restartActivityDelayed(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the first start of the start window, before any resume, posts DelayedStarter and
        // may show the task-killer whitelist dialog; that dialog's return value is ignored here.
        if (GetResumeCalledCount() == 0 && isStartWnd()) {
            AppEventBus.post(new DelayedStarter());

            if (PrefWnd.isAppUsageV2(this)) {
                TaskKillerWhitelistDialog.showIfNeeded(this);
            }
        }
    }

    @Override
    public void onStop() {
        if (handler != null) {
            // Cancelled tasks are not rescheduled on restart, because only onCreate schedules
            // them, so leaving the window within the delay stops the finish for good.
            if (finishTimeoutTask != null) {
                handler.removeCallbacks(finishTimeoutTask);
                finishTimeoutTask = null;
            }
        }
        super.onStop();
    }

    @Override
    public void setPendingAd(boolean pendingAd) {
        // Only true triggers an ad attempt; false does nothing.
        if (pendingAd) {
            ActivityLauncher.getInstance().tryShowAd(this, true, true);
        }
    }

    @Override
    public void populateMenu(MenuInflater inflater, Menu menu) {
        // Supplies the drawer's menu entries from a menu resource.
        inflater.inflate(2131558430, menu);
    }

    @Override
    public void onPositive(String fragTag) {
        // Tags match the dialogs shown in onResumeFragments; each positive button opens the
        // matching settings screen.
        if ("no_usage_permission".equals(fragTag)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PermissionUtils.openUsageAccessSettings(this);
            }
        } else if ("dlg_atohua".equals(fragTag)) {
            PrefWnd.openWndStep3(this);
        } else if ("dlg_atomua".equals(fragTag)) {
            PrefWnd.openWndStep5(this);
        }
    }

    @Override
    public void onNegative(String fragTag) {
    }

    // returns 1 when skipped, 2 when no hint could be shown, 3 when a hint is shown
    public int showSideMenuHint() {
        // Returns 1 for an invalid window, or while a hint has already run (pendingHintCount
        // non-zero).
        if (IsWndInvalid()) {
            return 1;
        }
        boolean finisherHides = !reloadRequested;
        if (pendingHintCount != 0) {
            return 1;
        }
        // The target is the first shown ImageButton child of the toolbar that has a drawable; if
        // none is found, target stays null and is still passed to TapTargetHelper.show.
        ViewGroup toolbar = GetMainToolbar();
        boolean available = false;
        if (toolbar != null) {
            String title = getString(2131820716);
            String body = getString(2131820715);
            if (!ActivityBase.IsWndInvalid(this)) {
                boolean found = false;
                final int childCount = toolbar.getChildCount();
                int navBtnPos;
                for (navBtnPos = 0; navBtnPos < childCount; ++navBtnPos) {
                    View child = toolbar.getChildAt(navBtnPos);
                    if (child instanceof ImageButton && child.isShown() &&
                            ((ImageButton) child).getDrawable() != null) {
                        found = true;
                        break;
                    }
                }

                View target = null;
                if (found) {
                    View navBtn = toolbar.getChildAt(navBtnPos);
                    target = navBtn;
                }
                available = TapTargetHelper.show(this, finisherHides, "side_menu",
                        target,
                        title, body, false, Gravity.CENTER, this);
            }
        }
        // On failure onDismiss raises the count to 1 and calls back in, which returns 1 at once;
        // the outer call then returns 2. Trace: count 0, show fails, count 1, inner returns 1,
        // outer returns 2.
        if (available) {
            return 3;
        } else {
            onDismiss();
            return 2;
        }
    }

    @Override
    public void onDismiss() {
        // Also called by TapTargetHelper when the user dismisses a hint; the follow-up call
        // returns 1 because the count is now non-zero.
        ++pendingHintCount;
        showSideMenuHint();
    }

    public void scheduleMenuHintCheck() {
        // Hints start from 3 recorded uses. Removing message 200 first leaves one pending hint,
        // delivered MENU_HINT_DELAY ms later.
        if (PrefWnd.getAppUseCount(this) >= 3) {
            if (handler != null) {
                pendingHintCount = 0;
                handler.removeMessages(200);
                handler.sendEmptyMessageDelayed(200,
                        MENU_HINT_DELAY);
            }
        }
    }

    /**
     * The pages of the window's pager changed: its tab strip (R.id.tabs) shows them again.
     */
    public void refreshTabs() {
        // The tab strip is rebound only when both views have the expected types and the pager has
        // an adapter; otherwise nothing happens.
        final View tabs = findViewById(R.id.tabs);
        final View pager = findViewById(R.id.pager);
        if (tabs instanceof PagerSlidingTabStrip && pager instanceof ViewPager
                && ((ViewPager) pager).getAdapter() != null) {
            ((PagerSlidingTabStrip) tabs).setViewPager((ViewPager) pager);
        }
    }

    public final int OnGetRequestCodeForStartInAppUpdateActivity() {
        // Request code for the in-app update activity; it differs from the 400 that
        // onActivityResult handles.
        return 401;
    }

    @Override
    public void onAdDismissed() {
    }

    /**
     * Static, and holding the activity only weakly, so queued messages do not keep a finished
     * window alive; messages arriving after it is collected are dropped.
     */
    public static final class WeakActivityHandler extends Handler {
        public final WeakReference<Activity> activityRef;

        public WeakActivityHandler(Activity inst) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<Activity>(inst);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity inst = activityRef.get();
            if (inst == null) {
                return;
            }
            // Long.MIN_VALUE marks a missing time; the log window opens only when both begin and
            // end times are present.
            if (msg.what == 100) {
                Intent intent = (Intent) msg.obj;
                if (intent == null) return;
                Bundle data = intent.getBundleExtra(StartupActivity.EXTRA_BUNDLE);
                if (data == null) return;

                long begTime = data.getLong(InstallLogWnd.EXTRA_BEGIN_TIME, Long.MIN_VALUE);
                if (begTime == Long.MIN_VALUE) return;
                long endTime = data.getLong(InstallLogWnd.EXTRA_END_TIME, Long.MIN_VALUE);
                if (endTime == Long.MIN_VALUE) return;

                intent = new Intent(inst, InstallLogWnd.class);
                if (begTime != Long.MIN_VALUE) {
                    intent.putExtra(InstallLogWnd.EXTRA_BEGIN_TIME, begTime);
                }
                if (endTime != Long.MIN_VALUE) {
                    intent.putExtra(InstallLogWnd.EXTRA_END_TIME, endTime);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                inst.startActivity(intent);
            } else if (msg.what == 101) {
                Intent intent = (Intent) msg.obj;
                if (intent == null) return;
                Bundle data = intent.getBundleExtra(StartupActivity.EXTRA_BUNDLE);
                if (data == null) return;
                String pkg = data.getString(InstallLogOfAppWnd.EXTRA_PACKAGE_NAME);
                if (pkg == null) return;
                String label = data.getString(InstallLogOfAppWnd.EXTRA_APP_NAME);
                if (label == null) return;
                InstallLogOfAppWnd.start(inst, pkg, label);
            } else if (msg.what == 102) {
                UsageLogDailyWnd.launch(inst);
            } else if (msg.what == 103) {
                // Same requirements as 101, for the per-app usage log.
                Intent intent = (Intent) msg.obj;
                if (intent == null) return;
                Bundle data = intent.getBundleExtra(StartupActivity.EXTRA_BUNDLE);
                if (data == null) return;
                String pkg = data.getString(UsageLogOfAppWnd.EXTRA_PACKAGE);
                if (pkg == null) return;
                String label = data.getString(UsageLogOfAppWnd.EXTRA_APP_NAME);
                if (label == null) return;
                UsageLogOfAppWnd.start(inst, pkg, label);
            } else if (msg.what == 104) {
                CheckyLogWnd.start(inst);
            } else if (msg.what == 105) {
                NotyCountLogWnd.start(inst);
            } else if (msg.what == 200) {
                ((ActivityHolder) inst).showSideMenuHint();
            } else if (msg.what == 106) {
                // Unlike 100–103, a missing bundle or time is accepted and falls back to the
                // previous day.
                Intent intent = (Intent) msg.obj;
                if (intent == null) return;
                Bundle data = intent.getBundleExtra(StartupActivity.EXTRA_BUNDLE);
                long extraTime = data == null ? 0 : data.getLong(UsageLogOfDayWnd.extraTime, 0);

                // without a given time, show the day before now
                UsageLogOfDayWnd.start(inst, extraTime == 0 ? DateHelper.subtractDays(
                        System.currentTimeMillis(), 1) : extraTime);
            } else if (msg.what == 107) {
                // A missing bundle or extra opens the dashboard at the current time.
                Intent intent = (Intent) msg.obj;
                if (intent == null) return;
                long curTime = System.currentTimeMillis();
                Bundle data = intent.getBundleExtra(StartupActivity.EXTRA_BUNDLE);
                long extraTime = data == null ? curTime : data.getLong(DashboardWnd.TIME_EXTRA, curTime);
                DashboardWnd.startWithTime(inst, extraTime);
            } else if (msg.what == 108) {
                PrefWnd.openWndStep7(inst);
            }
        }
    }

    /**
     * A null intent, or an EXTRA_TYPE of 0 or absent, does nothing. Type n in 1–9 becomes message
     * 99+n (e.g. 7 becomes 106), and types above 9 are ignored.
     */
    public final void dispatchIntentMessage(Intent intent) {
        if (intent == null) {
            return;
        }
        int startType = intent.getIntExtra(
                StartupActivity.EXTRA_TYPE,
                0);
        if (startType == 0) {
            return;
        }
        Message msg = null;
        if (startType == 1) {
            msg = Message.obtain(handler, 100, intent);
        } else if (startType == 2) {
            msg = Message.obtain(handler, 101, intent);
        } else if (startType == 3) {
            msg = Message.obtain(handler, 102, intent);
        } else if (startType == 4) {
            msg = Message.obtain(handler, 103, intent);
        } else if (startType == 5) {
            msg = Message.obtain(handler, 104, intent);
        } else if (startType == 6) {
            msg = Message.obtain(handler, 105, intent);
        } else if (startType == 7) {
            msg = Message.obtain(handler, 106, intent);
        } else if (startType == 8) {
            msg = Message.obtain(handler, 107, intent);
        } else if (startType == 9) {
            msg = Message.obtain(handler, 108, intent);
        }
        if (msg != null) {
            // Delivered 55 ms later on the main looper, so a call from onCreate opens the target
            // only after onCreate returns.
            handler.sendMessageDelayed(msg, 55);
        }
    }

    public final boolean isStartWnd() {
        // Matches the exact runtime class against the window chosen by the default-window index
        // 0–6. E.g. index 1 on a UsageLogDailyWnd instance gives true; a subclass or any other
        // index gives false.
        String wndName = getClass().getName();
        switch (PrefWnd.getDefaultWndIndex(this)) {
            case 0:
                return wndName.equals(DashboardWnd.class.getName());
            case 1:
                return wndName.equals(UsageLogDailyWnd.class.getName());
            case 2:
                return wndName.equals(CheckyLogWnd.class.getName());
            case 3:
                return wndName.equals(InstallLogWnd.class.getName());
            case 4:
                return wndName.equals(NotyCountLogWnd.class.getName());
            case 5:
                return wndName.equals(BatteryUsageLogWnd.class.getName());
            case 6:
                return wndName.equals(AppListWnd.class.getName());
        }
        return false;
    }

    /**
     * Dialog that, on its positive button, opens AboutWnd with request code 2; the don't-ask-again
     * key ties its checkbox to showIfNeeded.
     */
    public static final class TaskKillerWhitelistDialog extends BaseSettingsFragment implements DialogInterface.OnClickListener {
        public static final String FRAGMENT_TAG = TaskKillerWhitelistDialog.class.getName();

        public static boolean showIfNeeded(FragmentActivity activity) {
            // Skipped on devices whose brand is "google".
            String brand = Build.BRAND.toLowerCase(Locale.US);
            if ("google".equals(brand)) {
                return false;
            }
            // Requires the first ratio from AppUsageStats.computeRatios to exceed 0.5.
            double ratio = AppUsageStats.computeRatios(activity, ProcessGuard.getInstance().getBackgroundProcessName())[0];
            if (ratio <= 0.5) {
                return false;
            }
            long lastCheck = DontAskAgainDialogFragment.getDontAskAgainPrefs(activity).getLong("RequestAddToSysTaskKillerWhitelistDlgFrg2_lct", 0);
            // A stored last-check time more than 8 days old clears don't-ask-again, so the dialog
            // can return. E.g. 10 days ago gives 10 > 8 and a reset; 0 (never stored) never
            // resets.
            if (lastCheck != 0 && lastCheck + 8 * DateUtils.DAY_IN_MILLIS < System.currentTimeMillis()) {
                DontAskAgainDialogFragment.setDontAskAgain(activity, "RequestAddToSysTaskKillerWhitelistDlgFrg2", false);
            }
            if (DontAskAgainDialogFragment.isDontAskAgain(activity, "RequestAddToSysTaskKillerWhitelistDlgFrg2")) {
                return false;
            }
            FragmentManager fm = activity.getSupportFragmentManager();
            // If the dialog is already attached, true is returned without adding a second one.
            if (fm.findFragmentByTag(FRAGMENT_TAG) != null) {
                return true;
            }

            if (ActivityBase.IsWndInvalid(activity)) {
                return false;
            }
            ButtonColorDialogFragment.showDialogSafely(activity, new TaskKillerWhitelistDialog(), fm, FRAGMENT_TAG);
            return true;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button acts; negative simply closes the dialog.
            if (which != DialogInterface.BUTTON_POSITIVE) {
                return;
            }
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            AboutWnd.startForResult(activity, 2, -1);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getActivity();
            AlertDialog.Builder dlg = new AlertDialog.Builder(context);
            String msg = context.getString(2131820803, AppContext2.getInstance().getAppName());
            dlg.setMessage(msg);
            dlg.setPositiveButton(2131820912, this);
            dlg.setNegativeButton(2131820664, this);

            // Back and outside taps cannot close it; a button must be chosen.
            setCancelable(false);

            addDontAskAgainCheckbox(context, "RequestAddToSysTaskKillerWhitelistDlgFrg2", dlg, savedInstanceState);
            return dlg.create();
        }
    }

    /**
     * Asks to exempt the app from battery optimization; showIfNeeded returns true when the dialog
     * is shown or already attached.
     */
    public static final class BatteryOptimizationDialog extends DontAskAgainDialogFragment implements DialogInterface.OnClickListener {
        public static final String FRAGMENT_TAG = BatteryOptimizationDialog.class.getName();

        public static boolean showIfNeeded(FragmentActivity context) {
            PowerManager powerManager = AppContext2.getInstance().getPowerManager();
            // Nothing to ask when the app is already exempt.
            if (powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                return false;
            }
            if (DontAskAgainDialogFragment.isDontAskAgain(context, "RequestAddToDozeWhiteListDlgFrg")) {
                return false;
            }
            FragmentManager fm = context.getSupportFragmentManager();
            if (fm.findFragmentByTag(FRAGMENT_TAG) != null) {
                return true;
            }
            if (ActivityBase.IsWndInvalid(context)) {
                return false;
            }
            ButtonColorDialogFragment.showDialogSafely(context, new BatteryOptimizationDialog(), fm, FRAGMENT_TAG);
            return true;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Positive asks directly for this package's exemption via a package: URI; if launching
            // throws, a message dialog appears instead.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    MessageDialogFragment2.newInstance(this, getString(2131820672), AppContext2.getInstance().getString(2131820689));
                }
            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    MessageDialogFragment2.newInstance(this, getString(2131820672), AppContext2.getInstance().getString(2131820689));
                }
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = requireContext();

            AlertDialog.Builder dlg = new AlertDialog.Builder(context);
            dlg.setTitle(2131820797);
            String msg = getString(2131820796, AppContext2.getInstance().getAppName());
            dlg.setMessage(msg);
            dlg.setPositiveButton(android.R.string.ok, this);
            // The negative button has no listener and only closes the dialog.
            dlg.setNegativeButton(2131820664, null);
            dlg.setNeutralButton(2131820683, this);
            setCancelable(false);

            addDontAskAgainCheckbox(context, "RequestAddToDozeWhiteListDlgFrg", dlg, savedInstanceState);

            // Negative and neutral buttons get themed colors; positive keeps the default.
            setButtonColor(DialogInterface.BUTTON_NEGATIVE, ThemeUtils.getButtonColors(context));
            setButtonColor(DialogInterface.BUTTON_NEUTRAL, ThemeUtils.getButtonColors(context));

            return dlg.create();
        }
    }
}
