/*
 * Base list activity that owns an ad banner controller and a Handler for scheduled tasks, and ties
 * both to the lifecycle. onCreate builds the controller through the subclass factory, onResume and
 * onPause forward to it, and onDestroy releases it, marks the window destroyed and clears the
 * Handler. Post and PostDelayed drop tasks once destroyed, and key events are ignored while the
 * window is invalid.
 */
package unnamed;

import android.app.ListActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.lorsaza.gphone.base.wnd.blBaseWnd;

public abstract class BaseListActivity extends ListActivity implements RunnableScheduler {
    public AdBannerManager controller;
    public final Handler handler = new Handler();
    public boolean destroyed;
    public int resumeCount;

    @Override
    public void Post(ActivityTask task) {
        // Tasks posted after onDestroy are dropped, because the Handler queue was already cleared
        // there.
        if (!isWndDestroyed()) {
            handler.post(task);
        }
    }

    @Override
    public void PostDelayed(ActivityTask task, long delayMillis) {
        if (!isWndDestroyed()) {
            handler.postDelayed(task, delayMillis);
        }
    }

    @Override
    public void RemovePostedRunnable(ActivityTask task) {
        handler.removeCallbacks(task);
    }

    @Override
    public void applyOverrideConfiguration(Configuration configuration) {
        LocaleManager.applyActivityConfig(this, configuration);
        super.applyOverrideConfiguration(configuration);
    }

    @Override
    public void attachBaseContext(Context base) {
        // The base context is wrapped by LocaleManager before attaching, so resources resolve
        // through the wrapped context.
        super.attachBaseContext(LocaleManager.wrapContext(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.init(this);
        // The factory runs after super.onCreate; it may return null, and every later use of
        // controller checks for that.
        controller = createController();
        blBaseWnd.setTitleFromManifest(this);
    }

    public abstract AdBannerManager createController();

    @Override
    public void onDestroy() {
        // The controller is released before the platform teardown and nulled so any later pause or
        // resume skips it.
        if (controller != null) {
            controller.destroy();
            controller = null;
        }

        // A failure in the platform teardown is logged, not rethrown, so the destroyed flag and
        // Handler cleanup below still run.
        try {
            super.onDestroy();
        } catch (Throwable error) {
            AppContext.logError(error, "error", true);
        }

        destroyed = true;
        // Passing null removes every pending callback and message, including delayed tasks.
        handler.removeCallbacksAndMessages(null);
        blBaseWnd.releaseInputMethodWindow(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isInvalidWindow()) {
            return false;
        }

        try {
            // An IllegalStateException from platform key handling is swallowed and the key
            // reported as handled.
            return super.onKeyDown(keyCode, event);
        } catch (IllegalStateException error) {
            return true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isInvalidWindow()) {
            return false;
        }

        try {
            return super.onKeyUp(keyCode, event);
        } catch (IllegalStateException error) {
            return true;
        }
    }

    @Override
    public void onPause() {
        if (controller != null) {
            controller.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Counted before the superclass runs, so it includes the current resume.
        ++resumeCount;
        super.onResume();
        if (controller != null) {
            controller.resume();
        }
    }

    @Deprecated
    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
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
            AppContext.logError(t, "blBaseListWnd.setTheme()", true);
        }
        blBaseWnd.fixTranslucentWindow(this);
    }

    /**
     * Delegates to ActivityBase; when true, both key handlers return false so the event is treated
     * as unhandled.
     */
    public boolean isInvalidWindow() {
        return ActivityBase.IsWndInvalid(this);
    }

    public boolean isWndDestroyed() {
        return destroyed;
    }
}
