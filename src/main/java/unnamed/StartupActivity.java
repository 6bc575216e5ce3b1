/*
 * Drives the launch screen: it shows a progress bar, records where the launch came from and
 * registers launcher shortcuts, then walks a numbered chain of startup steps before opening the
 * user's chosen start window and finishing. setStep runs steps 1 to 8 in order. A step that needs
 * the user starts a dialog, an activity for result, an event or a consent request and returns, and
 * that path later calls setStep again with the next or the same number. The current step lives in
 * the step field, which is saved across recreation and resumed by FirstResumeTask on the first
 * fragment resume. StepHandler carries delayed messages that open the start window or end the
 * process, and the retained StepFragment receives StepEvent from the event bus to move the chain
 * on.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.base.util.blBaseAnalytics;
import com.lorsaza.gphone.base.wnd.blBaseWnd;
import com.lorsaza.gphone.uninstaller.dash.DashboardWnd;
import com.lorsaza.gphone.uninstaller.pwr.BatteryUsageLogWnd;
import com.lorsaza.gphone.uninstaller.srvc.MainRecv;
import com.lorsaza.gphone.uninstaller.wnd.AboutWnd;
import com.lorsaza.gphone.uninstaller.wnd.AdFreeRewardedVideoWnd;
import com.lorsaza.gphone.uninstaller.wnd.AppListWnd;
import com.lorsaza.gphone.uninstaller.wnd.BuildPkgTblWnd;
import com.lorsaza.gphone.uninstaller.wnd.CheckyLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.InstallLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.NotyCountLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.OpenShortcutWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.lorsaza.gphone.uninstaller.wnd.RuntimePermissionsWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogDailyWnd;
import com.google.ads.consent.ConsentInformation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public abstract class StartupActivity extends BaseAdActivity implements InterstitialAdManager.AdCallback {

    /**
     * Intent extra keys formed by StringUtils2.appendClassName from this class and a fixed suffix;
     * StepHandler reads EXTRA_TYPE as the int passed to launchWithTarget.
     */
    public static final String EXTRA_TYPE = StringUtils2.appendClassName(StartupActivity.class, new StringBuilder(), ".sw");
    public static final String EXTRA_BUNDLE = StringUtils2.appendClassName(StartupActivity.class, new StringBuilder(), ".sw.ed");

    /**
     * srcExtraKey holds the launch source code read in onCreate; stepExtra is the Bundle key under
     * which onSaveInstanceState stores step.
     */
    public static final String srcExtraKey = StringUtils2.appendClassName(StartupActivity.class, new StringBuilder(), ".src");
    public static final String stepExtra = StringUtils2.appendClassName(StartupActivity.class, new StringBuilder(), ".step");

    /**
     * Retained headless fragment found or added in onCreate; step 3 posts a StepEvent naming it,
     * and only that fragment advances the chain.
     */
    public StepFragment stepFragment;
    /**
     * Created in onCreate; it stays null before that or when super.onCreate throws, which is why
     * every user checks it.
     */
    public StepHandler stepHandler;
    /**
     * Cancelled and cleared in onDestroy so the 10 s animation does not keep running on a
     * destroyed view.
     */
    public ObjectAnimator progressAnimator;
    /**
     * Number of the startup step being run, 1 to 8; set by setStep, saved in onSaveInstanceState
     * and restored in onCreate.
     */
    public int step;
    /** A step held back until the splash ends; finishSplash runs it. */
    public Runnable splashTask;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // If the base onCreate throws, the activity finishes before any layout or handler exists,
        // leaving stepHandler null.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            finish();
            return;
        }

        setContentView(R.layout.startup_wnd);
        stepFragment = StepFragment.getOrCreate(this);
        stepHandler = new StepHandler(this);

        // When Play services is missing, the user gets a notification with the error text and the
        // error dialog, and onCreate returns before the shortcut, progress and step setup below.
        boolean error = false;
        if (!CommonUtils.isPlayServicesAvailable(this)) {
            final StringBuilder message = StringUtils2.newBuilder("gms error:");
            final int gmsStatus = CommonUtils.getPlayServicesAvailability(this);
            CommonUtils.postNotification(this, message.append(gmsStatus != 0
                    ? CommonUtils.getPlayServicesErrorString(gmsStatus) : null).toString());
            GooglePlayErrorDialog.showIfNeeded(this);
            error = true;
        }

        if (error) {
            return;
        }

        final Intent intent = getIntent();

        // Only on a fresh launch, so a recreated activity with saved state does not send the same
        // event again. Codes 1 to 7 are notification sources and 8 is the widget; any other value,
        // including the default 0, sends nothing.
        if (intent != null && savedInstanceState == null) {
            // Track where the launch came from (notification or widget)
            switch (intent.getIntExtra(srcExtraKey, 0)) {
                case 1: {
                    final blBaseAnalytics analytics = ScreenAnalytics.getInstance();
                    final Long value = 0L;
                    analytics.isReady();
                    AnalyticsEvents.sendEvent(this, "func", "press", "Noty/NewVersion", value);
                    break;
                }
                case 2: {
                    final blBaseAnalytics analytics = ScreenAnalytics.getInstance();
                    final Long value = 0L;
                    analytics.isReady();
                    AnalyticsEvents.sendEvent(this, "func", "press", "Noty/AppInstall", value);
                    break;
                }
                case 3: {
                    final blBaseAnalytics analytics = ScreenAnalytics.getInstance();
                    final Long value = 0L;
                    analytics.isReady();
                    AnalyticsEvents.sendEvent(this, "func", "press", "Noty/DailyInstall", value);
                    break;
                }
                case 4: {
                    final blBaseAnalytics analytics = ScreenAnalytics.getInstance();
                    final Long value = 0L;
                    analytics.isReady();
                    AnalyticsEvents.sendEvent(this, "func", "press", "Noty/Running", value);
                    break;
                }
                case 5: {
                    final blBaseAnalytics analytics = ScreenAnalytics.getInstance();
                    final Long value = 0L;
                    analytics.isReady();
                    AnalyticsEvents.sendEvent(this, "func", "press", "Noty/MostUsedApps", value);
                    break;
                }
                case 6: {
                    final blBaseAnalytics analytics = ScreenAnalytics.getInstance();
                    final Long value = 0L;
                    analytics.isReady();
                    AnalyticsEvents.sendEvent(this, "func", "press", "Noty/TodayUsage", value);
                    break;
                }
                case 7: {
                    final blBaseAnalytics analytics = ScreenAnalytics.getInstance();
                    final Long value = 0L;
                    analytics.isReady();
                    AnalyticsEvents.sendEvent(this, "func", "press", "Noty/DailyUsage", value);
                    break;
                }
                case 8: {
                    final blBaseAnalytics analytics = ScreenAnalytics.getInstance();
                    final Long value = 0L;
                    analytics.isReady();
                    AnalyticsEvents.sendEvent(this, "func", "press", "Widget/TodayUsage", value);
                    break;
                }
                default:
                    break;
            }
        }

        // Dynamic shortcuts need API 25 (N_MR1) and are registered only when none exist yet, so an
        // existing set is kept. The list holds the second entry of app_list_array first, then the
        // name from AppThemeUtils, each labelled name(suffix); for example, name A and suffix B
        // give "A(B)".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                final ShortcutManager shortcutManager =
                        (ShortcutManager) getSystemService(ShortcutManager.class);
                if (shortcutManager != null && shortcutManager.getDynamicShortcuts().size() == 0) {
                    final String appName1 = AppThemeUtils.getFirstArrayString(this);
                    final String appName2 = getResources().getStringArray(R.array.app_list_array)[1];
                    final String suffix = getString(R.string.edition_small);
                    final ArrayList<ShortcutInfo> shortcuts = new ArrayList<>();
                    shortcuts.add(OpenShortcutWnd.createShortcut(this, 2, appName2, String.format(
                            Locale.getDefault(), "%s(%s)", appName2, suffix)
                    ).toShortcutInfo());
                    shortcuts.add(OpenShortcutWnd.createShortcut(this, 1, appName1, String.format(
                            Locale.getDefault(), "%s(%s)", appName1, suffix)
                    ).toShortcutInfo());
                    shortcutManager.setDynamicShortcuts(shortcuts);
                }
            } catch (Exception e) {
                // Shortcut setup is optional; ignore failures
            }
        }

        final ProgressBar progressWnd = (ProgressBar) requireView(R.id.progress);
        progressWnd.setIndeterminate(false);
        // Fills the bar from 0 to 100 over 10,000 ms, fast at first and slower near the end,
        // regardless of how far the steps have got.
        progressAnimator = ObjectAnimator.ofInt(progressWnd, "progress", 0, 100);
        progressAnimator.setDuration(10 * 1000);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();

        // Fresh launches start at step 1; after recreation the saved step is taken, or 1 if the
        // key is absent. The chain itself is started later by FirstResumeTask, not here.
        step = 1;
        if (savedInstanceState != null) {
            step = savedInstanceState.getInt(stepExtra, 1);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters this activity as an ad callback, but only if ActivityLauncher holds it.
        if (ActivityLauncher.getInstance().indexOfCallback(this) >= 0) {
            ActivityLauncher.getInstance().removeCallback(this);
        }
        if (null != progressAnimator) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        // clearTarget runs before the check below; processMessage needs no activity for
        // MSG_ANTI_CRACK, so that message still acts after this activity is gone.
        if (null != stepHandler) {
            stepHandler.clearTarget();
            // Only a non-debuggable build signed with the expected key is left alone
            boolean genuine = false;
            // 2 is ApplicationInfo.FLAG_DEBUGGABLE; for other builds the signature comes from
            // DumpWriter and its hashCode is compared with a fixed value.
            final boolean debuggable = (0 != (getApplicationInfo().flags & 2));
            if (!debuggable) {
                final Signature signature = DumpWriter.getSignature(this);
                if (null != signature) {
                    genuine = (signature.hashCode() == -1105923880);
                }
            }
            if (!genuine) {
                // After 1962 ms StepHandler calls ProcessHelper.killProcessAndExit.
                stepHandler.sendEmptyMessageDelayed(StepHandler.MSG_ANTI_CRACK, 1962);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Goes on only at the first onResumeFragments of this instance, so returning from a dialog
        // or another activity does not restart the chain.
        if (GetResumeFragmentsCalledCount() != 1) {
            return;
        }
        // FirstResumeTask at 250 ms resumes the chain at the current step; InstallerTracker
        // follows at 300 ms.
        ActivityLauncher.restartActivityDelayed(this);
        PostDelayed(new FirstResumeTask(this), 250L);
        PostDelayed(new InstallerTracker(this), 300L);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving step lets a recreated activity resume at the same step rather than at 1.
        outState.putInt(stepExtra, step);
    }

    @Override
    public AdBannerManager CreateAdManager() {
        return null;
    }

    /**
     * Gate for step 5 (header true) and step 6 (header false). It returns false in a secondary
     * process, once guard.isReady or guard.isChecked is set, or below 10 app uses. From 10 uses
     * on, header true always passes, while header false passes only when the count ends in 3: 13
     * or 23 pass, 14 fails.
     */
    public final boolean shouldShowInterstitial(final boolean header) {
        boolean show = false;
        final ProcessGuard guard = ProcessGuard.getInstance();
        if (!guard.isSecondaryProcess(this)
                && !guard.isReady && !guard.isChecked) {

            final int appUseCount = PrefWnd.getAppUseCount(this);
            if (appUseCount >= 10) {
                if (header) {
                    return true;
                }
                show = (3 == (appUseCount % 10));
            }
        }
        return show;
    }

    // Runs the startup steps one after another; a step that waits for the user returns early
    public final void setStep(final int newStep) {
        // step is stored before the switch, so a step that returns to wait can later be rerun or
        // advanced from this field by proceed, FirstResumeTask, StepFragment and the callbacks.
        this.step = newStep;
        boolean hasNext = false;
        switch (newStep) {
            case 1:
                // Step 1: while the privacy dialog is up the chain waits. Otherwise app_use_count
                // goes up by one, for example 0 to 1 on the first run, which keeps
                // PrivacyPolicyFragment from showing again because it needs a count below 1.
                if (PrivacyPolicyFragment.showIfNeeded(this)) {
                    return;
                }
                PrefWnd.getAppUseCount(this);
                final int priorCount = PrefWnd.getAppUseCount(this);
                final AbstractPreferencesProvider.PreferenceStore.PreferenceEditor editor = PrefWnd.PrefWndFragment.getPrefs().edit2();
                editor.putInt("app_use_count", priorCount + 1);
                editor.apply();
                break;
            case 2:
                // Step 2: AboutWnd is opened for request 100, and its result reruns step 2 after
                // 600 ms, so the version check is made again before moving on.
                if (PrefWnd.needsVersionUpdate(this)) {
                    AboutWnd.startForResult(StartupActivity.this, 1, 100);
                    hasNext = true;
                }
                break;
            case 3:
                // Step 3: acts only when ProcessGuard needs a check. The StepEvent is handled by
                // the registered StepFragment, which moves to step 4. If the fragment has no
                // StartupActivity host, no event is posted and the chain goes straight on.
                final ProcessGuard guard = ProcessGuard.getInstance();
                if (guard.needsCheck(StartupActivity.this)) {
                    if (!guard.isReady) {
                        LicenseActivity.refreshLicenseState(StartupActivity.this, null);
                    }
                    final StepFragment fragment = stepFragment;
                    if (StepFragment.getHost(fragment) != null) {
                        AppEventBus.post(new StepEvent(fragment));
                        hasNext = true;
                    }
                }
                break;
            case 4:
                // Step 4 always returns, and ConsentStep.onResult moves the chain on. When
                // shouldReport is false, the step waits for the consent info update through
                // ConsentListener; otherwise the consent code is read and onResult(true) runs at
                // once.
                final ConsentStep callback = new ConsentStep(this);
                final boolean shouldReport = AppContext.getInstance().shouldReport();
                if (!shouldReport) {
                    final String[] pubIDs = {"pub-0000000000000000"};
                    final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
                    consentInformation.requestConsentInfoUpdate(pubIDs, new ConsentListener(consentInformation, callback));
                } else {
                    AdsConsentHelper.getConsentCode(this);
                    callback.onResult(true);
                }
                return;
            case 5:
                // Step 5: the do-while(false) lets each failed check jump to the end with hasNext
                // false, so the chain goes on to step 6. An invalid window finishes the activity.
                // Only ad-free status 1 opens AdFreeRewardedVideoWnd for request 103, and
                // onActivityResultFragments resumes from there.
                final boolean shouldShow = shouldShowInterstitial(true);
                do {
                    if (!shouldShow) {
                        break;
                    }
                    if (isFinishing()) {
                        break;
                    }
                    if (IsWndInvalid()) {
                        finish();
                        break;
                    }
                    if (!AppContext2.getInstance().isReady()) {
                        break;
                    }
                    if (!IsVisible()) {
                        break;
                    }

                    final int adFreeStatus = AdFreeRewardedVideoWnd.getAdFreeStatus(StartupActivity.this);
                    if (1 == adFreeStatus) {
                        startActivityForResult(new Intent(StartupActivity.this,
                                AdFreeRewardedVideoWnd.class), 103);
                        hasNext = true;
                    }
                } while (false);
                break;
            case 6:
                // Step 6 follows the same pattern with shouldShowInterstitial(false). The notice
                // dialog holds the chain while it is shown or already present, and its buttons or
                // onAdDismissed advance it.
                final boolean shouldShow2 = shouldShowInterstitial(false);
                do {
                    if (!shouldShow2) {
                        break;
                    }
                    final ProcessGuard guard2 = ProcessGuard.getInstance();
                    if (guard2.isSecondaryProcess(StartupActivity.this)
                            || guard2.isReady) {
                        break;
                    }
                    if (isFinishing()) {
                        break;
                    }
                    if (IsWndInvalid()) {
                        finish();
                        break;
                    }
                    if (!IsVisible()) {
                        break;
                    }
                    hasNext = NoticeDialogFragment.showIfNeeded(StartupActivity.this);
                } while (false);
                break;
            case 7:
                // Step 7: a false return means a permission request with code 102 is out, and its
                // result jumps to step 8 after 600 ms. A true return goes on to step 8 at once.
                if (!RuntimePermissionsWnd.requestPreferredPermissions(this, 102)) {
                    return;
                }
                break;
            case 8:
                // Step 8, and any number outside 1 to 7, ends the chain. Once the subclass reports
                // isStepReady, scheduleStepCheck queues the switch to the start window; otherwise
                // nothing is queued here.
                if (isStepReady()) {
                    scheduleStepCheck();
                }
                return;
            default:
                if (isStepReady()) {
                    scheduleStepCheck();
                }
                return;
        }
        // Reached by steps 1, 2, 3, 5 and 6; unless one of them is waiting, the method recurses
        // into the next step.
        if (hasNext) {
            return;
        }
        setStep(newStep + 1);
    }

    @Override
    public String getScreenName() {
        return "/Main";
    }

    public static void launch(final Context context, final boolean finish) {
        // Opens the preferred start window with type 0 and no extra bundle.
        launchWithTarget(context, 0, finish, null);
    }

    /**
     * Does nothing before onCreate has made the handler; a null obj sends an empty message that
     * carries only what.
     */
    public void sendStepMessage(final int what, final Object obj) {
        if (null != stepHandler) {
            if (null != obj) {
                final Message msg = stepHandler.obtainMessage(what, obj);
                stepHandler.sendMessage(msg);
            } else {
                stepHandler.sendEmptyMessage(what);
            }
        }
    }

    // Opens the window chosen as default page in the preferences
    public static void launchWithTarget(final Context context, final int swFile, final boolean finish,
                                        final Bundle bundle) {
        // The stored index picks the target: 0 DashboardWnd, 1 UsageLogDailyWnd, 2 CheckyLogWnd, 3
        // InstallLogWnd, 4 NotyCountLogWnd, 5 BatteryUsageLogWnd, and any other value AppListWnd.
        // swFile, finish and bundle pass through unchanged.
        final int wndIndex = PrefWnd.getDefaultWndIndex(context);
        switch (wndIndex) {
            case 0:
                DashboardWnd.startWnd(context, swFile, finish, bundle);
                break;
            case 1:
                UsageLogDailyWnd.launchWithOptions(context, swFile, finish, bundle);
                break;
            case 2:
                CheckyLogWnd.startWithArgs(context, swFile, finish, bundle);
                break;
            case 3:
                InstallLogWnd.start(context, swFile, finish, bundle);
                break;
            case 4:
                NotyCountLogWnd.start(context, swFile, finish, bundle);
                break;
            case 5:
                BatteryUsageLogWnd.start(context, swFile, finish, bundle);
                break;
            default:
                AppListWnd.startWithOptions(context, swFile, finish, bundle);
                break;
        }
    }

    /**
     * Decided by the subclass; step 8 leaves the splash only when this returns true.
     */
    public abstract boolean isStepReady();

    public static void requireLicense(final StartupActivity activity) {
        // Used by the notice dialog and the consent form result, and each caller finishes this
        // activity right after.
        LicenseActivity.launchLicense(activity);
    }

    /** Ends the splash: runs the task held back for it, if any. */
    public final void finishSplash(final Runnable task) {
        // The field is cleared before the passed task runs, so a task that stores a new splashTask
        // keeps it.
        splashTask = null;
        if (null != task) {
            task.run();
        }
    }

    public void scheduleStepCheck() {
        if (null != stepHandler) {
            // The usual delay is 0 on API 23 and up and 300 ms below that. At 20 or more uses that
            // are a multiple of 10 (20 or 30, but not 25), with DumpWriter.isValid and a signature
            // hash that differs from the fixed value, the delay becomes 180,000 ms.
            long delay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 0 : 300;
            final int appUseCount = PrefWnd.getAppUseCount(this);
            if (appUseCount >= 20 && 0 == (appUseCount % 10)
                    && DumpWriter.isValid()
                    && DumpWriter.getSignatureHash(this).hashCode() != -1105923880) {
                delay = 1000L * 60 * 3;
            }
            // MSG_INIT_DELAYED opens the start window or the package table build, then finishes
            // this activity.
            stepHandler.sendEmptyMessageDelayed(StepHandler.MSG_INIT_DELAYED, delay);
        }
    }

    @Override
    public void setPendingAd(final boolean isPending) {
        // While the window is still usable, a notice dialog that is showing gets its buttons
        // restored.
        if (!IsWndInvalid()) {
            NoticeDialogFragment.restoreButtonsIfShown(this);
        }
    }

    @Override
    public void onActivityResultFragments(int requestCode, int resultCode, Intent data) {
        // Results resume the chain 600 ms later through the handler: 101 reruns step 1, 100 reruns
        // step 2 and 102 jumps to step 8. With no handler the result is dropped.
        if (requestCode == 101) {
            if (null == stepHandler) {
                return;
            }
            stepHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setStepOf(StartupActivity.this, 1);
                }
            }, 600);
        } else if (requestCode == 100) {
            if (null == stepHandler) {
                return;
            }
            stepHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setStepOf(StartupActivity.this, 2);
                }
            }, 600);
        } else if (requestCode == 102) {
            if (null == stepHandler) {
                return;
            }
            stepHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setStepOf(StartupActivity.this, 8);
                }
            }, 600);
        } else if (requestCode == 103) {
            // Request 103 comes from step 5, and isChecked is reset first. Result 3 sets
            // isChecked, which keeps shouldShowInterstitial false for step 6; both 3 and 2 advance
            // the chain. Other codes start no step here.
            final ProcessGuard guard = ProcessGuard.getInstance();
            guard.isChecked = false;
            if (resultCode == 3) {
                guard.isChecked = true;
                setStep(step + 1);
            } else if (resultCode == 2) {
                setStep(step + 1);
            }
        } else {
            super.onActivityResultFragments(requestCode, resultCode, data);
        }
    }

    /**
     * Static form of setStep for callbacks that hold the host, such as the delayed runnables and
     * ConsentStep.
     */
    public static void setStepOf(final StartupActivity host, final int newStep) {
        host.setStep(newStep);
    }

    /** Goes on with the current step, on the host the fragment is attached to now. */
    public void proceed(final StepFragment fragment) {
        // The fragment is retained, so its host may not be this instance; setStep runs on that
        // host with the host's own step, and nothing happens when the fragment is detached.
        final StartupActivity host = StepFragment.getHost(fragment);
        if (null != host) {
            host.setStep(host.step);
        }
    }

    /** Starts the steps, from the saved one on a recreated activity. */
    public static final class FirstResumeTask extends ActivityTask {
        /**
         * Queued from onResumeFragments; perform casts to StartupActivity, so only this class may
         * post it.
         */
        public FirstResumeTask(final Activity activity) {
            super(activity);
        }

        @Override
        public void perform(final Activity activity) {
            final StartupActivity host = (StartupActivity) activity;
            // Reruns the stored step rather than step 1, so after recreation a waiting step is
            // shown again.
            host.setStep(host.step);
        }
    }

    /** Sent when a waiting step is done; the step fragment moves the steps on. */
    public static final class StepEvent {
        /**
         * Identifies which StepFragment should react, so an event from another instance is
         * ignored.
         */
        public final StepFragment fragment;

        public StepEvent(final StepFragment fragment) {
            this.fragment = fragment;
        }
    }

    @Override
    public void onAdDismissed() {
        // After an interstitial opened from the notice dialog closes, the chain moves past step 6.
        setStep(step + 1);
    }

    /**
     * Receives every StepHandler message whose code is neither MSG_INIT_DELAYED nor
     * MSG_ANTI_CRACK; subclasses may override it.
     */
    public void handleMessage(final Message msg) {

    }

    public static final class StepHandler extends blBaseWnd.WndHandler {
        /**
         * Message codes for this handler only; they are separate from the request codes checked in
         * onActivityResultFragments.
         */
        private static final int MSG_INIT_DELAYED = 100;
        private static final int MSG_ANTI_CRACK = 101;

        public StepHandler(final Activity host) {
            super(host);
        }

        @Override
        public void processMessage(final Message msg) {
            // getActivity may return null once the activity is gone; MSG_INIT_DELAYED then does
            // nothing, while MSG_ANTI_CRACK still runs.
            final StartupActivity activity = (StartupActivity) getActivity();
            switch (msg.what) {
                case MSG_INIT_DELAYED:
                    if (null != activity) {
                        // A pending package database build takes priority over the start window.
                        // Otherwise the launch intent's EXTRA_TYPE (0 if absent) and all its
                        // extras are passed on. In both cases MainRecv.scheduleInitApp is called
                        // and this activity finishes.
                        if (PrefWnd.isInitPkgDbPending(activity)) {
                            BuildPkgTblWnd.launch(activity, true);
                        } else {
                            Intent intent = activity.getIntent();
                            int swFile = 0;
                            Bundle bundle = null;
                            if (intent != null) {
                                swFile = intent.getIntExtra(EXTRA_TYPE, 0);
                                bundle = intent.getExtras();
                            }
                            launchWithTarget(activity, swFile, false, bundle);
                        }
                        MainRecv.scheduleInitApp(activity, false, null);
                        activity.finish();
                    }
                    break;
                case MSG_ANTI_CRACK:
                    ProcessHelper.killProcessAndExit();
                    break;
                default:
                    if (null != activity) {
                        activity.handleMessage(msg);
                    }
                    break;
            }
        }
    }

    public static final class StepFragment extends BaseFragment {
        public static final String TAG = StepFragment.class.getName();

        public static StepFragment getOrCreate(final FragmentActivity activity) {
            // Looks up the fragment by TAG first, so a retained instance from before recreation is
            // reused instead of a second one being added.
            final FragmentManager fm = activity.getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(TAG);
            if (null == fragment) {
                fragment = new StepFragment();
                PermissionUtils.commitTransactionSafely(activity,
                        fm.beginTransaction().add(fragment, TAG));
            }
            return (StepFragment) fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Retained across configuration changes, which is why getHost reads the current
            // activity each time rather than keeping one.
            setRetainInstance(true);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Receives bus events only between onStart and onStop.
            AppEventBus.getInstance().register(this);
        }

        @Override
        public void onStop() {
            AppEventBus.getInstance().unregister(this);
            super.onStop();
        }

        public void onEventMainThread(final StepEvent event) {
            final StartupActivity host = getHost(this);
            // The identity check keeps another StepFragment's event from advancing this chain;
            // with no host nothing happens.
            if (null != host && event.fragment == this) {
                host.setStep(host.step + 1);
            }
        }

        public static StartupActivity getHost(final StepFragment fragment) {
            final FragmentActivity activity = fragment.getActivity();
            // Null when the fragment is detached or attached to another activity type.
            return (activity instanceof StartupActivity ? (StartupActivity) activity : null);
        }
    }

    public static final class NoticeDialogFragment extends ButtonStateDialog {
        public static final String TAG = NoticeDialogFragment.class.getName();

        public static boolean showIfNeeded(final FragmentActivity activity) {
            // A dialog that already exists counts as shown, so step 6 keeps waiting without a
            // second copy. Otherwise the result is whether AlertDialogFragment.show returned a
            // fragment.
            final NoticeDialogFragment lastFragment = (NoticeDialogFragment)
                    activity.getSupportFragmentManager().findFragmentByTag(TAG);
            if (null != lastFragment) {
                return true;
            }
            final NoticeDialogFragment fragment = new NoticeDialogFragment();
            // Not cancelable, so the chain can move on only through one of the two buttons.
            fragment.setCancelable(false);
            return null != AlertDialogFragment.show(activity, fragment,
                    activity.getSupportFragmentManager(), TAG);
        }

        public static void restoreButtonsIfShown(final FragmentActivity activity) {
            // Called from setPendingAd; does nothing when the dialog is not present.
            final ButtonStateDialog lastFragment = (NoticeDialogFragment)
                    activity.getSupportFragmentManager().findFragmentByTag(TAG);
            if (null != lastFragment) {
                lastFragment.restoreButtons();
            }
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // A random draw, made again each time the dialog is built, chooses which side carries
            // btn_next and which appgallery_ad_free. The listeners follow the same flag, so
            // btn_next always tries an ad and the other button opens the license screen.
            final boolean useFirst = AppContext2.getRandom().nextBoolean();
            final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.tip)
                    .setMessage(R.string.paid_app_tip)
                    .setCancelable(false)
                    .setPositiveButton(useFirst ? R.string.btn_next : R.string.appgallery_ad_free,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    final StartupActivity host = (StartupActivity) getActivity();
                                    if (null == host) {
                                        return;
                                    }
                                    if (useFirst) {
                                        // If no ad is shown, the chain moves on here; if one is
                                        // shown, onAdDismissed moves it on later.
                                        if (!ActivityLauncher.getInstance().tryShowAd(host, false, false)) {
                                            host.setStep(host.step + 1);
                                        }
                                    } else {
                                        // Going to the license screen finishes this activity, so
                                        // the chain stops.
                                        requireLicense(host);
                                        host.finish();
                                    }
                                }
                            })
                    .setNegativeButton(useFirst ? R.string.appgallery_ad_free : R.string.btn_next,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    final StartupActivity host = (StartupActivity) getActivity();
                                    if (null == host) {
                                        return;
                                    }
                                    if (useFirst) {
                                        requireLicense(host);
                                        host.finish();
                                    } else {
                                        if (!ActivityLauncher.getInstance().tryShowAd(host, false, false)) {
                                            host.setStep(host.step + 1);
                                        }
                                    }
                                }
                            });
            return builder.create();
        }
    }

    /**
     * Handles the result of the consent form started in ConsentStep: showForm true opens the
     * license screen and finishes, while false advances one step.
     */
    public static final class StepCallback extends AdsConsentHelper.ConsentFormCallback {
        public StepCallback(final Activity activity) {
            super(activity);
        }

        @Override
        public void onConsentResult(final Activity activity, final int playServicesCode, final boolean showForm) {
            final StartupActivity host = (StartupActivity) activity;
            if (showForm) {
                requireLicense(host);
                host.finish();
            } else {
                host.setStep(host.step + 1);
            }
        }
    }

    public static final class ConsentStep implements BooleanCallback {
        /**
         * Held weakly so a slow consent response does not keep a destroyed activity alive; a
         * cleared reference drops the result.
         */
        public WeakReference<StartupActivity> hostRef;

        public ConsentStep(final StartupActivity activity) {
            hostRef = new WeakReference<>(activity);
        }

        @Override
        public final void onResult(final boolean shouldReport) {
            final StartupActivity host = hostRef.get();
            if (null == host) {
                return;
            }
            // A false shouldReport skips the form and advances straight away.
            if (shouldReport) {
                do {
                    final StepCallback callback = new StepCallback(host);
                    final AdsConsentHelper helper = new PreferenceDialogHelper();
                    if (!helper.canShowConsentForm(host)) break;
                    // The form is shown only when the stored consent code is -1 and
                    // showConsentForm succeeds. StepCallback then advances the chain, and every
                    // other path advances here.
                    if (-1 == AdsConsentHelper.getConsentCode(host)
                            ? helper.showConsentForm(host, callback) : false) return;
                } while (false);
            }
            // Also reached when the form cannot be shown, when the consent code is not -1, or when
            // showConsentForm fails.
            setStepOf(host, host.step + 1);
        }
    }

    public static final class PrivacyPolicyFragment extends PrivacyPolicyDialog {

        public static boolean showIfNeeded(final FragmentActivity activity) {
            // Shown only before the first counted use (count 0) and while the don't-ask-again flag
            // is unset. Returning true makes step 1 wait, including when the dialog is already
            // there; false lets step 1 go on, including when building or showing the dialog fails.
            if ((PrefWnd.getAppUseCount(activity) < 1)
                    && !DontAskAgainDialogFragment.isDontAskAgain(activity, "blBaseGgPrivacyPolicyAgreeDlgFrg")
                    && !DontAskAgainDialogFragment.isDontAskAgain(activity, "blBaseGgPrivacyPolicyAgreeDlgFrg")) {

                final FragmentManager fm = activity.getSupportFragmentManager();
                final Fragment fragment = fm.findFragmentByTag(PrivacyPolicyDialog.TAG);
                if (!(fragment instanceof PrivacyPolicyDialog)) {
                    final BottomSheetFragment dialog;
                    try {
                        // Made by reflection; any exception returns false rather than stopping
                        // startup.
                        dialog = PrivacyPolicyFragment.class.newInstance();
                    } catch (Exception e) {
                        return false;
                    }
                    dialog.expanded = true;
                    if (null == SafeDialogFragment.
                            showSafely(activity, dialog, fm, PrivacyPolicyDialog.TAG)) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        @SuppressLint("MissingSuperCall")
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            // Themes 2 and 3 use neutral_popup, 1 uses common_popup, and any other value,
            // including 0, uses popup; initStyle receives the chosen style with the saved state.
            final int appTheme = PrefWnd.getAppTheme(getContext());
            int style;
            if (2 == appTheme || 3 == appTheme) {
                style = R.style.neutral_popup;
            } else if (1 == appTheme) {
                style = R.style.common_popup;
            } else {
                style = R.style.popup;
            }
            initStyle(savedInstanceState, style);
        }
    }
}
