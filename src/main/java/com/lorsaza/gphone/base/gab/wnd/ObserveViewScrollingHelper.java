package com.lorsaza.gphone.base.gab.wnd;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.base.widget.blCoordinatorLayout;

/**
 * Declares the same four listener roles as blObserveViewVisibility, but every callback here throws
 * a NullPointerException through throw null, so it must not be registered anywhere.
 */
public final class ObserveViewScrollingHelper
        implements DefaultLifecycleObserver
        , ViewTreeObserver.OnScrollChangedListener
        , ViewTreeObserver.OnGlobalLayoutListener
        , blCoordinatorLayout.NestedScrollListener {

    @Override
    public void onGlobalLayout() {
        throw null;
    }

    @Override
    public void onScrollChanged() {
        throw null;
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        throw null;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        throw null;
    }
}
