/*
 * Opens another app on the package's behalf, passed in the "pkg" extra, and can first show a short
 * usage summary for it. When high-usage tracking is on and the usage monitor reports negative
 * remaining time, the window reveals the app's icon and label with an animation, attaches
 * UsageStatsFragment to load today's and yesterday's usage time and launch counts, and waits 1000
 * ms before launching; otherwise it waits 20 ms. Touching the screen cancels the pending launch
 * and lifting the finger reschedules it, while pressing back launches at once. startApp sets a
 * launched flag, so the check runnable, the back key and the invalid-window path can all call it
 * without starting the app twice.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.base.widget.blTintImageView;
import com.lorsaza.gphone.uninstaller.R;

import unnamed.ActivityTask;
import unnamed.AdBannerManager;
import unnamed.AppContext2;
import unnamed.AppThemeUtils;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.BarUtils;
import unnamed.BaseAdActivity;
import unnamed.CheckRunnable;
import unnamed.CommonUtils;
import unnamed.DateHelper;
import unnamed.DisplayUtils;
import unnamed.IconCache;
import unnamed.PermissionUtils;
import unnamed.RevealEndListener;
import unnamed.TaskBase;
import unnamed.UsageDao;
import unnamed.UsageMonitor;
import unnamed.VibrateUtils;

public final class OpenAppWnd extends BaseAdActivity {
    public View iconContainer;
    public View labelView;

    public String packageName;
    public boolean hasUsage;
    public ActivityTask pendingCheck;
    public boolean touching;
    public boolean launched;

    public AnimatorSet animatorSet;
    public int animDuration;

    /**
     * Static entry point that runs startApp on the given window.
     */
    public static void launch(final OpenAppWnd that) {
        that.startApp();
    }

    /**
     * Builds an intent with no target component, carrying only the "pkg" extra.
     */
    public static Intent newPackageIntent(String pkg) {
        final Intent intent = new Intent();
        intent.putExtra("pkg", pkg);
        return intent;
    }

    public static Intent newLaunchIntent(Context context, String pkg) {
        final Intent intent = new Intent(context, OpenAppWnd.class);
        intent.putExtra("pkg", pkg);

        // Make the intent unique per package.
        final String data = intent.toUri(Intent.URI_INTENT_SCHEME);
        intent.setData(Uri.parse(data));

        return intent;
    }

    public static PendingIntent createPendingIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, OpenAppWnd.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The same URI trick keeps the PendingIntent of each widget id separate, and
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching one that already exists.
        final String data = intent.toUri(Intent.URI_INTENT_SCHEME);
        intent.setData(Uri.parse(data));

        return PendingIntent.getActivity(context, -1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // packageName is null when onCreate finished early, so touches are then passed through
        // untouched.
        if (null != packageName) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touching = true;
                cancelPending();
            } else if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                touching = false;
                // While an animation exists, lifting the finger does not reschedule the launch.
                if (null == animatorSet) {
                    scheduleCheck();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back stops any animation and the pending check, then launches the app right away before
        // the window closes.
        if (null != animatorSet) {
            if (animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            animatorSet = null;
        }

        cancelPending();
        startApp();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        restored = true;
        super.onCreate(savedInstanceState);

        BarUtils.setStatusBarColor(this, Color.TRANSPARENT);

        setContentView(R.layout.window_open_app);

        iconContainer = (View) getView(R.id.icon_container);
        labelView = getView(R.id.label);

        packageName = getIntent().getStringExtra("pkg");
        // A missing or empty package finishes the window; packageName is set to null so the touch
        // handling ignores later events.
        if (TextUtils.isEmpty(packageName)) {
            packageName = null;
            finish();
            return;
        }

        final int appWidgetId = getIntent().getIntExtra("appWidgetId", 0);

        hasUsage = false;
        if (PrefWnd.isHighAppUsageEnabled(this)) {
            UsageMonitor um = UsageMonitor.getInstance(this);
            long remaining = um.getRemainingTime(this, packageName);
            // A negative remaining time is what turns on the usage screen, the longer launch delay
            // and the reveal animation.
            if (remaining < 0) {
                hasUsage = true;
            }
        }

        // Vibrates for 10 ms only when both the app's haptic option and the system haptic setting
        // are on; the system setting counts as on when it is absent, and vibrator errors are
        // ignored.
        if (VibrateUtils.isHapticEnabled(this)
                && Settings.System.getInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            try {
                if (null != v)
                    v.vibrate(10);
            } catch (Exception e) {
                // ignored
            }
        }

        // Asks the system to close open system dialogs, such as the notification shade, before the
        // app is opened.
        Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        PermissionUtils.sendBroadcastSafely(this, intent);

        final ImageView ivIcon = (ImageView) getView(R.id.icon);
        String pkg = packageName;
        ivIcon.setImageURI(AppUtils2.getIconUri(this, getPackageManager(), pkg));
        AppUtils2.cacheIconColor(this, packageName,
                IconCache.Holder.instance.loadIcon(this, packageName));

        if (hasUsage) {
            // Stats are loaded only when the usage screen will be shown.
            UsageStatsFragment.attachTo(this);
        }

        animDuration = 350;
        // Deferred to the next pre-draw so the icon container has been measured and its width and
        // height can size the reveal.
        CommonUtils.runOnNextPreDraw(iconContainer, new Runnable() {
            @Override
            public void run() {
                // The window may have been closed before this runs.
                if (IsWndInvalid()) {
                    return;
                }

                if (hasUsage) {
                    iconContainer.setVisibility(View.VISIBLE);
                    int darkColor = AppUtils2.getDarkColor(packageName);
                    ((blTintImageView) iconContainer).setTint(darkColor);
                    labelView.setVisibility(View.VISIBLE);
                } else {
                    iconContainer.setVisibility(View.GONE);
                    labelView.setVisibility(View.GONE);
                }

                // Only animate once.
                if (hasUsage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (null == animatorSet) {
                        cancelPending();

                        animatorSet = new AnimatorSet();
                        Animator circularReveal;
                        int width = iconContainer.getWidth();
                        int height = iconContainer.getHeight();
                        {
                            // The circle is centred at the top middle and grows from 16 dp to half
                            // the diagonal; for example a 400 by 300 px container ends at
                            // hypot(200, 150) = 250 px.
                            int cx = width / 2;
                            int cy = 0;
                            float initialRadius = DisplayUtils.dpToPxFromInt(16);
                            float finalRadius = (float) Math.hypot(width / 2f, height / 2f);
                            circularReveal = ViewAnimationUtils.createCircularReveal(
                                    iconContainer, cx, cy, initialRadius, finalRadius);
                            circularReveal.setDuration(animDuration);
                        }

                        Animator textAnimator;
                        {
                            // The label slides up from one label height below its place to its
                            // place while fading from transparent to opaque.
                            Animator transY = ObjectAnimator.ofFloat(labelView, View.TRANSLATION_Y, labelView.getHeight(), 0);
                            Animator alpha = ObjectAnimator.ofFloat(labelView, View.ALPHA, 0, 1);
                            transY.setDuration(animDuration);
                            alpha.setDuration(animDuration);

                            AnimatorSet as = new AnimatorSet();
                            as.playTogether(transY, alpha);
                            textAnimator = as;
                        }

                        // Transition: play together
                        animatorSet.playTogether(circularReveal, textAnimator);
                        animatorSet.addListener(new RevealEndListener(OpenAppWnd.this));
                        animatorSet.start();
                    }
                } else if (!touching) {
                    // Skipped while a finger is down; releasing it schedules the launch from
                    // dispatchTouchEvent instead.
                    scheduleCheck();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The animation is cancelled and cleared, and the pending launch removed, so neither runs
        // after the window is destroyed.
        if (null != animatorSet) {
            if (animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            animatorSet = null;
        }

        cancelPending();
    }

    @Override
    public final AdBannerManager CreateAdManager() {
        // Returning null gives this window no ad banner.
        return null;
    }

    @Override
    public String getScreenName() {
        return "/OpenApp";
    }

    public final void scheduleCheck() {
        // When the window can no longer post work, the app is launched at once instead of waiting.
        if (IsWndInvalid()) {
            startApp();
            return;
        }

        if (null != pendingCheck) {
            cancelPending();
        }
        pendingCheck = new CheckRunnable(this);
        // Any earlier check has been removed above, so only one delayed check is pending at a
        // time.
        PostDelayed(pendingCheck, hasUsage ? 1000 : 20);
    }

    public final void startApp() {
        // The launched flag makes repeated calls do nothing once the app has been started.
        if (!launched && !TextUtils.isEmpty(packageName)) {
            AppUtils.launchApp(this, packageName);
            launched = true;
        }
    }

    public final void cancelPending() {
        // On an invalid window the pending check is left as it is.
        if (IsWndInvalid())
            return;

        if (null != pendingCheck) {
            RemovePostedRunnable(pendingCheck);
            pendingCheck = null;
        }
    }

    public static final class UsageStatsFragment extends TaskBase {
        public static final String TAG = UsageStatsFragment.class.getName();

        public String packageName;
        public long todayUsage;
        public long yesterdayUsage;
        public int todayLaunches;
        public int yesterdayLaunches;

        /**
         * If a fragment with this tag already exists, its previously loaded numbers are bound to
         * the activity's views; otherwise a fragment is added with no container view, committed in
         * a way that tolerates lost state.
         */
        public static UsageStatsFragment attachTo(OpenAppWnd activity) {
            final FragmentManager fm = activity.getSupportFragmentManager();
            final Fragment fragment = fm.findFragmentByTag(TAG);
            if (fragment == null) {
                UsageStatsFragment frag = new UsageStatsFragment();
                FragmentTransaction fragTransaction = fm.beginTransaction();
                fragTransaction.add(0, frag, TAG);
                PermissionUtils.commitTransactionAllowingLoss(activity, fragTransaction);
                return frag;
            } else {
                UsageStatsFragment frag = (UsageStatsFragment) fragment;
                frag.bindStats(activity);
                return frag;
            }
        }

        @Override
        public void start() {
            // The task takes no parameters, so an empty array is passed.
            runner.execute(new String[] {});
        }

        @Override
        public void onPreExecute() {
            final OpenAppWnd cls = (OpenAppWnd) getActivity();
            if (null == cls)
                return;

            // The package is copied on the UI thread here because doInBackground reads the field
            // and cannot reach the activity.
            packageName = cls.packageName;

            final TextView todayUsage = (TextView) cls.getView(R.id.today_usage);
            final TextView yesterdayUsage = (TextView) cls.getView(R.id.yesterday_usage);
            final TextView todayLaunches = (TextView) cls.getView(R.id.today_launches);
            final TextView yesterdayLaunches = (TextView) cls.getView(R.id.yesterday_launches);

            // A question mark is shown in all four fields until the background load finishes.
            final String txtQuestionMark = getString(R.string.question_mark);
            todayUsage.setText(txtQuestionMark);
            yesterdayUsage.setText(txtQuestionMark);
            todayLaunches.setText(txtQuestionMark);
            yesterdayLaunches.setText(txtQuestionMark);
        }

        @Override
        public Object doInBackground(Object[] params) {
            final AppContext2 app = AppContext2.getInstance();
            final long now = System.currentTimeMillis();
            // Yesterday is the current time moved back one day, and the same query runs for both
            // timestamps.
            final long yesterday = DateHelper.subtractDays(now, 1);

            todayUsage = UsageDao.getAppUsageTime(app, packageName, now);
            yesterdayUsage = UsageDao.getAppUsageTime(app, packageName, yesterday);
            todayLaunches = UsageDao.getAppAccessCount(app, packageName, now);
            yesterdayLaunches = UsageDao.getAppAccessCount(app, packageName, yesterday);
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // The activity may have gone while the background work ran; then the numbers stay in
            // the fields and are not shown.
            final OpenAppWnd cls = (OpenAppWnd) getActivity();
            if (null == cls)
                return;

            bindStats(cls);
        }

        public final void bindStats(OpenAppWnd activity) {
            final TextView todayUsage = (TextView) activity.getView(R.id.today_usage);
            final TextView yesterdayUsage = (TextView) activity.getView(R.id.yesterday_usage);
            final TextView todayLaunches = (TextView) activity.getView(R.id.today_launches);
            final TextView yesterdayLaunches = (TextView) activity.getView(R.id.yesterday_launches);

            // Durations are formatted through DateHelper and launch counts through AppThemeUtils
            // before being set on the four text views.
            final String text =  DateHelper.formatDuration(activity, this.todayUsage, 1, 2);
            todayUsage.setText(text);
            yesterdayUsage.setText(DateHelper.formatDuration(activity, this.yesterdayUsage, 1, 2));
            todayLaunches.setText(AppThemeUtils.formatHashId(this.todayLaunches));
            yesterdayLaunches.setText(AppThemeUtils.formatHashId(this.yesterdayLaunches));
        }
    }
}
