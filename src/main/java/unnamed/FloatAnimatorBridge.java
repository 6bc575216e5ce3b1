/*
 * Forwards each frame of a ValueAnimator to a FadeAnimator.ProgressListener as the animated Float.
 * The animator must animate float values, or the cast fails.
 */
package unnamed;

import android.animation.ValueAnimator;

/**
 * 动画帧接收。
 */
public class FloatAnimatorBridge implements ValueAnimator.AnimatorUpdateListener {
    public final FadeAnimator.ProgressListener listener;

    public FloatAnimatorBridge(FadeAnimator fadeAnimator, FadeAnimator.ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        final Float ratio = (Float) animation.getAnimatedValue();
        listener.onProgress(ratio);
    }
}
