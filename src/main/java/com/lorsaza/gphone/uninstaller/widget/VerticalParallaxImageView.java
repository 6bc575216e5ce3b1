/*
 * Shifts the image up as its vertical scrolling container scrolls, giving a parallax effect.
 * Attaching to a window registers scroll and global-layout callbacks, and detaching removes them;
 * each callback runs updateParallax. The first run walks up the parents and caches the container.
 * Every run compares the view's visible top with the container's and sets translationY from their
 * ratio.
 */
package com.lorsaza.gphone.uninstaller.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ScrollingView;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

import unnamed.CommonUtils;

public class VerticalParallaxImageView extends AppCompatImageView implements
        ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnGlobalLayoutListener,
        ViewTreeObserver.OnDrawListener {
    /**
     * visibleRect is a scratch rectangle that holds three measurements in turn.
     */
    public final Rect visibleRect = new Rect();
    public final Interpolator interpolator = new FastOutLinearInInterpolator();

    public ViewGroup scrollParent;
    public boolean scrollParentResolved;

    public VerticalParallaxImageView(Context context) {
        super(context);
    }

    public VerticalParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalParallaxImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnScrollChangedListener(this);
            viewTreeObserver.addOnGlobalLayoutListener(this);
        }
        updateParallax();
    }

    @Override
    public void onDetachedFromWindow() {
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnScrollChangedListener(this);
            CommonUtils.removeGlobalLayoutListener(viewTreeObserver, this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrollChanged() {
        updateParallax();
    }

    @Override
    public void onGlobalLayout() {
        updateParallax();
    }

    @Override
    public void onDraw() {
        updateParallax();
    }

    public final void updateParallax() {
        // The parent search runs only once, even when it finds nothing; scrollParent then stays
        // null and every later update returns early.
        if (!scrollParentResolved) {
            scrollParentResolved = true;
            for (ViewParent parent = getParent(); parent != null; ) {
                // A container must be a ScrollingView, ScrollView or AdapterView, and must not be
                // a HorizontalScrollView.
                if ((parent instanceof ScrollingView || parent instanceof ScrollView || parent instanceof AdapterView) &&
                        !(parent instanceof HorizontalScrollView)) {
                    scrollParent = (ViewGroup) parent;
                    break;
                }
                ViewParent next = parent.getParent();
                // When the parent chain ends, the topmost ViewGroup reached becomes the container,
                // or null if that parent is not a ViewGroup.
                if (!(next instanceof ViewGroup)) {
                    scrollParent = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                    break;
                } else {
                    parent = next;
                }
            }
        }
        if (scrollParent == null) {
            return;
        }
        // Visible rectangle of this view.
        CommonUtils.getVisibleRect(this, visibleRect);
        // Both edges are copied now because visibleRect is overwritten by the next two
        // measurements.
        int globalVisibleTop = visibleRect.top;
        int globalVisibleBottomExclusive = visibleRect.bottom;
        // No offset is applied while the visible top is zero or less.
        if (globalVisibleTop <= 0) {
            return;
        }

        // Visible rectangle of the scroll container.
        CommonUtils.getVisibleRect(scrollParent, visibleRect);
        int containerTop = visibleRect.top;
        // Continues only while the view's visible top lies below the container's visible top.
        if (globalVisibleTop <= containerTop) {
            return;
        }

        // The view's rectangle relative to the scroll container.
        CommonUtils.computeRelativeRect(scrollParent, this, visibleRect);
        // For example, a relative top of 150 with a translation of -30 gives 180, and 180 over a
        // containerTop of 240 gives 0.75; the result is clamped to the range 0 to 1.
        float ratio = Math.max(0, Math.min(1,
                (float) (visibleRect.top - (int) getTranslationY()) / containerTop));
        // The division is integer division done before widening to float, so a visible bottom of
        // 301 gives 150.
        float maxOffset = globalVisibleBottomExclusive / 2;
        // Shift the image up by up to half of its visible bottom, eased by the interpolator.
        setTranslationY(-(int) (interpolator.getInterpolation(ratio) * maxOffset));
    }
}
