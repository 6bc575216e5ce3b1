/*
 * Ties an ad-banner presenter and a Handler to the lifecycle of a preference screen. The presenter
 * is built in onCreate, paused and resumed with the activity, and released first in onDestroy.
 * onDestroy also sets the destroyed flag, which stops Post and PostDelayed from queueing, and it
 * purges the handler queue.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.ListView;

import com.lorsaza.gphone.base.wnd.blBaseWnd;

public abstract class BasePreferenceActivity extends PreferenceActivity implements RunnableScheduler {
    /**
     * Null before onCreate, and after onDestroy; every lifecycle call checks it first.
     */
    public AdBannerManager presenter;
    public final Handler handler = new Handler();
    /**
     * Counts onResume calls; it is bumped before super.onResume, so it already includes the
     * current resume.
     */
    public int resumeCount;
    public boolean destroyed;

    @Override
    public void Post(ActivityTask restart) {
        // After onDestroy sets the flag, tasks are silently dropped rather than queued.
        if (!isDestroyedFlag())
            handler.post(restart);
    }

    @Override
    public void PostDelayed(ActivityTask restart, long delayMillis) {
        if (!isDestroyedFlag())
            handler.postDelayed(restart, delayMillis);
    }

    @Override
    public void RemovePostedRunnable(ActivityTask restart) {
        handler.removeCallbacks(restart);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        // A failure in the base teardown is logged rather than thrown, so the flag, the handler
        // purge and the input-method release below still run.
        try {
            super.onDestroy();
        } catch (Throwable t) {
            AppContext.logError(t, "error", true);
        }
        destroyed = true;
        // A null token removes every pending callback and message, including delayed tasks queued
        // before the flag was set.
        handler.removeCallbacksAndMessages(null);
        blBaseWnd.releaseInputMethodWindow(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events are reported as unhandled while the window is invalid, without reaching the
        // base class.
        if (isWndInvalid()) {
            return false;
        }

        try {
            return super.onKeyDown(keyCode, event);
        } catch (IllegalStateException e) {
            return true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isWndInvalid()) {
            return false;
        }

        try {
            return super.onKeyUp(keyCode, event);
        } catch (IllegalStateException e) {
            return true;
        }
    }

    public boolean isDestroyedFlag() {
        return destroyed;
    }

    public boolean isWndInvalid() {
        return ActivityBase.IsWndInvalid(this);
    }

    @Override
    public void onPause() {
        // The presenter pauses before the base onPause, mirroring onResume, where it resumes after
        // the base call.
        if (presenter != null)
            presenter.pause();

        super.onPause();
    }

    @Override
    public void onResume() {
        ++resumeCount;
        super.onResume();

        if (presenter != null)
            presenter.resume();
    }

    @Override
    @Deprecated
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        final ListView list = getListView();
        if (list != null) {
            list.setDivider(null);
            list.setDividerHeight(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayUtils.init(this);
        // The subclass builds the presenter only after the base onCreate; a null result is
        // allowed.
        presenter = createPresenter();
        blBaseWnd.setTitleFromManifest(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        blBaseWnd.addWorkaroundState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setTheme(int resid) {
        try {
            super.setTheme(resid);
        } catch (Throwable t) {
            AppContext.logError(t, "blBasePrefWnd.setTheme()", true);
        }
        blBaseWnd.fixTranslucentWindow(this);
    }

    public abstract AdBannerManager createPresenter();

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.wrapContext(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        LocaleManager.applyActivityConfig(this, overrideConfiguration);
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
