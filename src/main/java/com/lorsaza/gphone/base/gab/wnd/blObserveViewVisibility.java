package com.lorsaza.gphone.base.gab.wnd;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.base.widget.blCoordinatorLayout;
import com.lorsaza.gphone.base.wnd.blBaseWnd;

import unnamed.AdManager;
import unnamed.CommonUtils;

/**
 * Tracks whether the view is on screen, rechecking on scroll, global layout, nested scroll in a
 * blCoordinatorLayout and lifecycle callbacks.
 */
public final class blObserveViewVisibility
        implements DefaultLifecycleObserver
        , ViewTreeObserver.OnScrollChangedListener
        , ViewTreeObserver.OnGlobalLayoutListener
        , blCoordinatorLayout.NestedScrollListener {

    /**
     * @param lifecycleOwner to owner view
     * @param view to be observed
     * @param listener to receive visibility changes
     */
    public blObserveViewVisibility(@NonNull LifecycleOwner lifecycleOwner,
                                                @NonNull View view, VisibilityListener listener) {
        this.lifecycleOwner = lifecycleOwner;
        this.view = view;
        this.listener = listener;
        bounds = new Rect();
        // onDestroy undoes each registration made in this constructor; keep the two in step when
        // adding listeners.
        lifecycleOwner.getLifecycle().addObserver(this);
        final ViewTreeObserver viewTreeObserver = this.view.getViewTreeObserver();
        // A ViewTreeObserver that is no longer alive throws on add, so listeners are attached only
        // to a live one.
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnScrollChangedListener(this);
            viewTreeObserver.addOnGlobalLayoutListener(this);
        }
        // Nested scrolls are caught only when the owner is an Activity whose content view holds a
        // blCoordinatorLayout; otherwise coordinatorLayout stays null.
        if (lifecycleOwner instanceof Activity) {
            final View root = blBaseWnd.getContentView((Activity) lifecycleOwner);
            if (root instanceof ViewGroup) {
                coordinatorLayout = CommonUtils.findChildByClass((ViewGroup) root, blCoordinatorLayout.class);
                if (null != coordinatorLayout) {
                    coordinatorLayout.scrollListeners.add(this);
                }
            }
        }
        // visible starts false, so a view already on screen goes through the change handling at
        // once.
        updateVisibility();
    }

    @Override
    public void onGlobalLayout() {
        updateVisibility();
    }

    @Override
    public void onScrollChanged() {
        updateVisibility();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        lifecycleOwner.getLifecycle().removeObserver(this);
        // The observer is fetched again rather than cached, because a view's observer can change
        // once it is attached.
        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnScrollChangedListener(this);
            CommonUtils.removeOnGlobalLayoutListener(viewTreeObserver, this);
        }
        if (null != coordinatorLayout) {
            coordinatorLayout.scrollListeners.remove(this);
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        updateVisibility();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        updateVisibility();
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        updateVisibility();
    }

    public final LifecycleOwner lifecycleOwner;
    public final VisibilityListener listener;
    public final View view;
    public final Rect bounds;
    public boolean visible;
    public blCoordinatorLayout coordinatorLayout;

    public final void updateVisibility() {
        // Visible needs both the lifecycle check against RESUMED and an on-screen rect from
        // getVisibleRect, which is written into bounds.
        final boolean newVisible = lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)
                && CommonUtils.getVisibleRect(view, bounds);
        // Only transitions act; repeated scroll events with no change do nothing.
        if (visible != newVisible) {
            // Only the change to visible may request an ad and tell the listener; becoming hidden
            // just records the state.
            if (newVisible && lifecycleOwner instanceof blBaseGgFrgWnd) {
                final blBaseGgFrgWnd wnd = (blBaseGgFrgWnd) lifecycleOwner;
                final ViewGroup adContainer = (ViewGroup) wnd.findViewById(2131296328);
                final ViewGroup altAdContainer = (ViewGroup) wnd.findViewById(2131296327);
                // request an ad only while no ad container is shown
                final boolean adShown = (null != adContainer && adContainer.getVisibility() == View.VISIBLE)
                        || (null != altAdContainer && altAdContainer.getVisibility() == View.VISIBLE);
                if (!adShown) {
                    final AdManager adManager = (AdManager) wnd.GetAdManager();
                    if (null != adManager) {
                        adManager.showAd(wnd, "/Ad/Dashboard");
                    }
                }
            }
            visible = newVisible;
            if (newVisible && listener != null) {
                listener.onViewVisible();
            }
        }
    }

    public interface VisibilityListener {
        void onViewVisible();
    }
}
