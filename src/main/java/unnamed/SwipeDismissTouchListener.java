/*
 * Touch listener for an AbsListView that toggles a row when the user swipes it sideways. On down,
 * it finds the row under the finger and three of its subviews. On move, it scales, fades and
 * shifts those views with the finger. On up, it decides from distance or fling speed whether to
 * commit. settle then either animates the row back or hands it to animateDismiss, and clears the
 * per-gesture fields. Committed positions collect until every dismiss animation has ended, and are
 * then passed together to AppListFragment5.toggleSelections. Because gesture state lives in fields
 * between events, one listener tracks one gesture at a time.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SwipeDismissTouchListener implements View.OnTouchListener {
    public Rect hitRect;
    public int[] listLocation;
    public Interpolator interpolator;
    public View scaleView;
    public int swipeState;
    public View translateView;
    public View alphaView;
    public int touchSlop;
    public int minFlingVelocity;
    public int maxFlingVelocity;
    public long animDuration;
    /**
     * Width of the touched row, set on each down; it divides the finger distance into swipe
     * progress and is the base for the 30 percent dismiss distance.
     */
    public int viewWidth = 1;
    /**
     * Width of the alpha view; the translate view moves by progress times this value, e.g.
     * progress 0.5 with width 200 shifts it 100 px.
     */
    public int swipeDistance;
    public int frontViewId;
    public int alphaViewId;
    public int backViewId;
    /** Set while the page is in action mode: no swipe starts. */
    public boolean paused;

    public AbsListView listView;
    public SwipeDismissTouchListener.DismissCallback callback;

    public int downPosition;
    public float downX;
    public float downY;
    /**
     * True when the row's scale was above 0.3 at the down, so the swipe runs leftward and shrinks
     * the row instead of growing it.
     */
    public boolean reverse;
    public boolean swiping;
    public VelocityTracker velocityTracker;
    /**
     * Positions whose dismiss animation has ended, held until pendingAnimations falls back to
     * zero.
     */
    public List<PendingPosition> pendingPositions = new ArrayList<>();
    public int pendingAnimations = 0;


    public SwipeDismissTouchListener(AbsListView listView, DismissCallback callback) {
        final Context context = listView.getContext();
        final ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        // The platform minimum fling speed is halved, so slower flings still count as a dismiss.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() / 2;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.callback = callback;
        this.hitRect = new Rect();
        this.listLocation = new int[2];
        this.interpolator = new AccelerateInterpolator();
        this.frontViewId = R.id.scale;
        this.alphaViewId = R.id.swipe_alpha;
        this.backViewId = R.id.swipe_trans;
    }

    /**
     * Every case returns false unless a horizontal swipe has begun, so the list still receives
     * taps and scrolls.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        final AbsListView listView = (AbsListView) v;
        // A second pointer ends the gesture without a dismiss, animating the row back.
        if (motionEvent.getPointerCount() > 1) {
            settle(false);
            return false;
        }

        final int action = motionEvent.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // No swipe can start while paused or while the list scrolls (swipeState 1).
                if (paused || swipeState == 1) {
                    return false;
                }
                if (!PrefWnd.isSwipeStrikethrough(v.getContext())) {
                    return false;
                }
                final float rawX = motionEvent.getRawX();
                final float rawY = motionEvent.getRawY();

                // Raw screen coordinates are shifted by the list's screen position so they can be
                // tested against each child's hit rectangle.
                listView.getLocationOnScreen(listLocation);
                final int x = (int) rawX - listLocation[0];
                final int y = (int) rawY - listLocation[1];

                View child = null;
                for (int i = 0, childCount = listView.getChildCount(); i < childCount; i++) {
                    child = listView.getChildAt(i);
                    child.getHitRect(hitRect);
                    if (hitRect.contains(x, y)) {
                        this.scaleView = child.findViewById(frontViewId);
                        this.translateView = child.findViewById(backViewId);
                        this.alphaView = child.findViewById(alphaViewId);
                        break;
                    }
                }

                // Stops here when the list is empty or scaleView is null, for example when the row
                // under the finger has no front view.
                if (null == child || null == scaleView) {
                    return false;
                }

                // Without both the translate and alpha views no velocity tracker is started, so
                // move and up events return early.
                if (this.translateView != null && null != alphaView) {
                    this.swipeDistance = alphaView.getWidth();
                    this.viewWidth = child.getWidth();
                    this.reverse = scaleView.getScaleX() > 0.3f;
                    downX = rawX;
                    downY = rawY;
                    final float localX = rawX - child.getLeft();
                    // A forward swipe must start in the left two thirds of the row, and a reverse
                    // swipe in the right two thirds; for a width of 900, forward needs x below 600
                    // and reverse needs x above 300.
                    if ((!reverse && localX < viewWidth * 2 / 3) || (reverse && localX > viewWidth / 3)) {
                        this.downPosition = listView.getPositionForView(child);
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(motionEvent);
                        swiping = false;
                        // Pivot 0 makes the scale grow from the row's left edge.
                        scaleView.setPivotX(0);
                    } else {
                        // A down outside the start zone drops the gesture by clearing scaleView.
                        this.scaleView = null;
                        this.downX = 0;
                        this.downY = 0;
                    }
                }
                return false;
            }

            case MotionEvent.ACTION_UP: {
                if (null == velocityTracker || null == scaleView) {
                    return false;
                }
                final float deltaX = motionEvent.getRawX() - downX;
                final float deltaY = motionEvent.getRawY() - downY;
                velocityTracker.addMovement(motionEvent);
                velocityTracker.computeCurrentVelocity(1000);
                final float absVelocityX = Math.abs(velocityTracker.getXVelocity());
                final float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                final float deltaXAbs = Math.abs(deltaX);
                final float deltaYAbs = Math.abs(deltaY);
                boolean dismiss = false;
                boolean dismissRight = false;
                // A vertical drift of 4 times the slop or more never dismisses. Otherwise the row
                // is dismissed when the horizontal distance exceeds 30 percent of the width, or on
                // a fling covering at least 2 times the slop whose x speed is within the fling
                // limits and beats the y speed. For example, with width 1000 and slop 16, a 350 px
                // drag dismisses, and so does a fast 40 px flick.
                if (deltaYAbs < touchSlop * 4) {
                    if (deltaXAbs > viewWidth * 0.3f) {
                        dismiss = true;
                        dismissRight = deltaX > 0;
                    } else if (deltaXAbs >= touchSlop * 2 && minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity && absVelocityY < absVelocityX) {
                        dismiss = true;
                        dismissRight = velocityTracker.getXVelocity() > 0;
                    }
                }
                // A swipe commits only when its direction matches the mode: rightward when not
                // reversed, leftward when reversed.
                settle(dismiss && (reverse != dismissRight));
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                settle(false);
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (null == velocityTracker || null == scaleView) {
                    return false;
                }

                if (paused || swipeState == 1) {
                    return false;
                }

                final float deltaX = motionEvent.getRawX() - downX;
                final float deltaY = motionEvent.getRawY() - downY;

                // Once swiping, a large vertical drift consumes the event without moving the
                // views, which keeps the list from scrolling.
                if (swiping && Math.abs(deltaY) > touchSlop * 4) {
                    return true;
                }

                velocityTracker.addMovement(motionEvent);

                // A swipe begins when the horizontal distance passes the slop and half of it still
                // exceeds the vertical distance, e.g. 40 px across and 15 px down. The parent is
                // then told not to intercept, and the list receives a cancel.
                if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaX) * 0.5f > Math.abs(deltaY)) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    // Cancel ListView's touch (un-highlighting the item)
                    final MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (!swiping) {
                    return false;
                }

                // Progress is clamped to [0, 1] going forward and to [-1, 0] in reverse. Scale and
                // alpha become the progress, or 1 plus it; for a 600 px row, a forward 150 px drag
                // gives 0.25, and a reverse 150 px drag gives 0.75.
                final float rate;
                if (reverse) {
                    rate = Math.max(-1.0f, Math.min(0.0f, deltaX / viewWidth));
                } else {
                    rate = Math.max(0.0f, Math.min(1.0f, deltaX / viewWidth));
                }
                scaleView.setScaleX(reverse ? (rate + 1.0f) : rate);
                alphaView.setAlpha(reverse ? (1.0f + rate) : rate);
                translateView.setTranslationX(rate * swipeDistance);
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when no gesture is being tracked. Otherwise it either commits the row or
     * animates the scale, alpha and translation back to their state at the down, then resets every
     * per-gesture field.
     */
    @TargetApi(16)
    public final void settle(boolean dismiss) {
        if (null == velocityTracker || null == scaleView) {
            return;
        }
        if (dismiss) {
            this.animateDismiss(this.downPosition, reverse, scaleView, alphaView, translateView);
        } else {
            final AnimatorSet set = new AnimatorSet();
            final ObjectAnimator scaleA = ObjectAnimator.ofFloat(scaleView, View.SCALE_X, scaleView.getScaleX(), reverse ? 1.0f : 0.0f);
            set.play(scaleA).with(ObjectAnimator.ofFloat(alphaView, View.ALPHA, alphaView.getAlpha(), reverse ? 1.0f : 0.0f)).with(ObjectAnimator.ofFloat(translateView, View.TRANSLATION_X, translateView.getTranslationX(), 0.0f));
            set.setInterpolator(interpolator);
            set.setDuration(animDuration);
            set.start();
        }

        // The views were already passed to the animators and to animateDismiss, so clearing these
        // fields does not disturb a running animation.
        velocityTracker.recycle();
        velocityTracker = null;
        translateView = null;
        alphaView = null;
        scaleView = null;
        downX = 0;
        downY = 0;
        downPosition = AbsListView.INVALID_POSITION;
        this.swiping = false;
    }

    /**
     * Animates to the toggled state: scale and alpha go to 1 with a shift of plus swipeDistance
     * when moving forward, or to 0 with a shift of minus swipeDistance in reverse. The counter is
     * raised before the animation starts, so overlapping dismisses are reported as one batch.
     */
    @TargetApi(14)
    public final void animateDismiss(final int position, boolean reverse, View scaleView, View alphaView, View translateView) {
        ++pendingAnimations;
        // A negative distance is re-read from the alpha view's width.
        if (swipeDistance < 0) {
            swipeDistance = alphaView.getWidth();
        }
        final AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(scaleView, View.SCALE_X, scaleView.getScaleX(), reverse ? 0.0f : 1.0f)).with(ObjectAnimator.ofFloat(alphaView, View.ALPHA, alphaView.getAlpha(), reverse ? 0.0f : 1.0f)).with(ObjectAnimator.ofFloat(translateView, View.TRANSLATION_X, translateView.getTranslationX(), reverse ? -swipeDistance : swipeDistance));
        set.setInterpolator(interpolator);
        set.setDuration(animDuration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pendingPositions.add(new PendingPosition(position));
                --pendingAnimations;
                if (0 == pendingAnimations) {
                    // compareTo orders positions highest first, e.g. 2, 7, 4 becomes 7, 4, 2, and
                    // the array keeps that order.
                    Collections.sort(pendingPositions);

                    final int[] positions = new int[pendingPositions.size()];
                    for (int i = positions.length - 1; i >= 0; --i) {
                        positions[i] = pendingPositions.get(i).position;
                    }
                    // The callback must be a ListAdapterHolder, or this cast throws.
                    AppListFragment5.toggleSelections(((ListAdapterHolder) callback).fragment, positions);
                    pendingPositions.clear();
                }
            }
        });
        set.start();
    }

    public interface DismissCallback {
    }

    public static class PendingPosition implements Comparable {
        public int position;

        public PendingPosition(int position) {
            this.position = position;
        }

        @Override
        public int compareTo(Object another) {
            // Subtracting this position from the other one gives descending order.
            return ((PendingPosition) another).position - this.position;
        }
    }
}
