/*
 * Extends the grid list fragment with an optional pull-to-refresh wrapper and a title that follows
 * loader broadcasts. Only the two listed subclasses get the wrapper, chosen once in the
 * constructor; onCreateView then wraps the content in a SwipeLayout that reports refreshes to this
 * fragment. A receiver created in onCreate is registered with the local broadcast manager in
 * onStart and removed in onStop, and it sets titleView from the t extra unless titleFrozen is set.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

abstract public class BaseRefreshFragment extends GridListFragment
        implements SwipeRefreshLayout.OnRefreshListener {
    public SwipeLayout refreshLayout;
    public BroadcastReceiver receiver;
    /**
     * Final and fixed at construction, so refreshLayout stays null for every other subclass and
     * the refresh helpers below do nothing for them.
     */
    public final boolean refreshEnabled;

    public BaseRefreshFragment() {
        if (this instanceof AppListFragment5 ||
                this instanceof AppListFragment2) {
            refreshEnabled = true;
        } else {
            refreshEnabled = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (receiver != null) {
            IntentFilter filter = new IntentFilter(BaseAsyncLoader.ACTION_TITLE);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
    }

    public void stopRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    @Override
    public void onStop() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        super.onStop();
    }

    /**
     * Lets a child that asked its parents not to intercept keep the gesture, and leaves
     * multi-touch gestures to the children.
     */
    public class SwipeLayout extends SwipeRefreshLayout {
        public boolean intercepting = false;

        public SwipeLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getPointerCount() != 1) {
                return false;
            }
            // A new gesture or its end clears the flag, so a disallow request lasts only until the
            // gesture it was made in finishes.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    intercepting = false;
                    break;
            }
            if (intercepting) {
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public void requestDisallowInterceptTouchEvent(boolean b) {
            // The flag is only recorded rather than passed to the superclass;
            // onInterceptTouchEvent then returns false for the rest of the gesture. Forwarding to
            // the parent keeps ancestors from taking the gesture too.
            intercepting = b;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(b);
            }
        }

        /**
         * The refresh gesture starts only when the list is hidden or already scrolled to its top.
         */
        @Override
        public boolean canChildScrollUp() {
            ensureListView();
            AbsListView view = listView;
            if (view.getVisibility() == VISIBLE) {
                return canScrollUp(view);
            }
            return false;
        }
    }

    /**
     * Direction -1 asks whether the view can still scroll toward its start.
     */
    public static boolean canScrollUp(AbsListView view) {
        return ViewCompat.canScrollVertically(view, -1);
    }

    /**
     * Ignores both arguments and always returns 1.
     */
    public int getMaxDepth(int granted, boolean largeHeap) {
        return 1;
    }

    /**
     * Searches only the list's current children, checking each child itself and then its
     * descendants for the id. Image views without a drawable are skipped, as are views for which
     * getVisibleRect reports false; the first remaining match whose visible rect has equal top and
     * bottom is returned, otherwise null.
     */
    public View findVisibleViewById(final int id) {
        ensureListView();
        AbsListView view = listView;
        if (view == null) {
            return null;
        }
        View v;
        Rect r = new Rect();
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            v = view.getChildAt(i);
            if (v == null) {
                continue;
            }
            if (v.getId() != id) {
                v = v.findViewById(id);
            }
            if (v == null) {
                continue;
            }
            if (v instanceof ImageView) {
                if (((ImageView) v).getDrawable() == null) {
                    continue;
                }
            }
            if (!CommonUtils.getVisibleRect(v, r)) {
                continue;
            }
            if (r.top == r.bottom) {
                return v;
            }
        }
        return null;
    }

    /**
     * False when detached from an activity, otherwise whether the activity is being recreated for
     * a configuration change.
     */
    public boolean isConfigChanging() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        return activity.isChangingConfigurations();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (!BaseAsyncLoader.ACTION_TITLE.equals(action)) {
                    return;
                }
                // While titleFrozen is set, broadcast titles are ignored.
                if (titleFrozen) {
                    return;
                }
                String title = intent.getStringExtra("t");
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
        };
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
        // The original view becomes the swipe layout's only child, filling it, and the wrapper is
        // returned in its place.
        if (refreshEnabled) {
            // wrap the content view so it can be pulled to refresh
            refreshLayout = new SwipeLayout(container.getContext());
            refreshLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            refreshLayout.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            refreshLayout.setOnRefreshListener(this);
            view = refreshLayout;
        }
        return view;
    }
}
