/*
 * A LinearLayoutManager that catches IndexOutOfBoundsException and NullPointerException thrown
 * during layout and vertical scrolling. Each caught exception is passed to AppContext.onCrash with
 * the current thread when an AppContext instance exists, and is then dropped instead of being
 * rethrown. Both constructors pass their arguments straight through.
 */
package com.lorsaza.gphone.base.gab.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.AppContext;

public class blLinearLayoutManager extends LinearLayoutManager {

    public blLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public blLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When one of the two exceptions is caught, this layout pass ends early and nothing is
        // rethrown to RecyclerView.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // When getInstance returns null, the exception is dropped without being reported.
            AppContext appCtx = AppContext.getInstance();
            if (null != appCtx) {
                appCtx.onCrash(Thread.currentThread(), e);
            }
        } catch (NullPointerException e) {
            AppContext appCtx = AppContext.getInstance();
            if (null != appCtx) {
                appCtx.onCrash(Thread.currentThread(), e);
            }
        }
    }

    /**
     * dx carries the requested vertical scroll distance, and the return value is the distance
     * actually scrolled.
     */
    @Override
    public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Returns 0 when the orientation is horizontal. It also returns 0 after reporting a caught
        // IndexOutOfBoundsException or NullPointerException.
        try {
            return getOrientation() != HORIZONTAL ? super.scrollVerticallyBy(dx, recycler, state) : 0;
        } catch (IndexOutOfBoundsException e) {
            AppContext appCtx = AppContext.getInstance();
            if (null != appCtx) {
                appCtx.onCrash(Thread.currentThread(), e);
            }
        } catch (NullPointerException e) {
            AppContext appCtx = AppContext.getInstance();
            if (null != appCtx) {
                appCtx.onCrash(Thread.currentThread(), e);
            }
        }
        // Reached only after one of the two exceptions has been caught, so RecyclerView sees no
        // scrolling.
        return 0;
    }
}
