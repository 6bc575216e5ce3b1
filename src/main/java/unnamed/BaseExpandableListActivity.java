/*
 * Base ExpandableListActivity that wraps its context and configuration through LocaleManager and
 * owns an AdBannerManager from createPresenter, which follows the pause, resume and destroy
 * callbacks. It runs ActivityTask posts on its handler only until onDestroy sets destroyed and
 * clears all pending callbacks, so posts made after that are dropped. Key events are refused while
 * ActivityBase reports the window invalid, and an IllegalStateException thrown by the framework's
 * key handling counts as handled.
 */
package unnamed;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.lorsaza.gphone.base.wnd.blBaseWnd;

public abstract class BaseExpandableListActivity extends ExpandableListActivity implements RunnableScheduler {
    public AdBannerManager presenter;
    public boolean destroyed;

    /**
     * Handler() binds to the looper of the thread that constructs the activity.
     */
    public final Handler handler = new Handler();

    @Override
    public void Post(ActivityTask r) {
        // Once destroyed is set, posts are silently dropped rather than queued.
        if (!isWndDestroyed()) {
            handler.post(r);
        }
    }

    @Override
    public void PostDelayed(ActivityTask r, long delayMs) {
        if (!isWndDestroyed()) {
            handler.postDelayed(r, delayMs);
        }
    }

    @Override
    public void RemovePostedRunnable(ActivityTask r) {
        // Removal is not gated on destroyed, so a task can be cancelled at any time.
        handler.removeCallbacks(r);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        LocaleManager.applyActivityConfig(this, overrideConfiguration);
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.wrapContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.init(this);

        // Called after super.onCreate and DisplayUtils.init; a null return is allowed, since every
        // later use checks for null.
        presenter = createPresenter();
        blBaseWnd.setTitleFromManifest(this);
    }

    @Override
    public void onDestroy() {
        if (null != presenter) {
            presenter.destroy();
            presenter = null;
        }
        // A failure in super.onDestroy is only logged, so the destroyed flag, the handler clearing
        // and the input method release still run.
        try {
            super.onDestroy();
        } catch (Throwable e) {
            AppContext.logError(e, "error", true);
        }
        destroyed = true;

        // Passing null removes every pending callback and message, including delayed posts queued
        // earlier.
        handler.removeCallbacksAndMessages(null);

        blBaseWnd.releaseInputMethodWindow(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isWndInvalid()) {
            return false;
        }
        try {
            return super.onKeyDown(keyCode, event);
        } catch (IllegalStateException e) {
            // the key event is treated as handled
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
            // the key event is treated as handled
            return true;
        }
    }

    @Override
    public void onPause() {
        // The presenter is paused before super.onPause, and in onResume it is resumed only after
        // super.onResume.
        if (null != presenter) {
            presenter.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != presenter) {
            presenter.resume();
        }
    }

    @Override
    @Deprecated
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The workaround state is added before super saves, so it is included in the saved bundle.
        blBaseWnd.addWorkaroundState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setTheme(int resid) {
        // A theme failure is only logged, and the translucent window fix is applied either way.
        try {
            super.setTheme(resid);
        } catch (Throwable e) {
            AppContext.logError(e, "blBaseExpandableListWnd.setTheme()", true);
        }
        blBaseWnd.fixTranslucentWindow(this);
    }

    public abstract AdBannerManager createPresenter();

    public boolean isWndInvalid() {
        return ActivityBase.IsWndInvalid(this);
    }

    public boolean isWndDestroyed() {
        return destroyed;
    }
}
