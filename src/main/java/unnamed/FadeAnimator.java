/*
 * Wraps a ValueAnimator that runs from 1 to 0 when isShow is true and from 0 to 1 otherwise, and
 * hooks an optional end callback onto it when the animator is fetched.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public class FadeAnimator {
	public interface ProgressListener {
		void onProgress(float progress);
	}

	public interface EndListener {
		void onEnd();
	}

	public final ValueAnimator animator;

	public FadeAnimator(boolean isShow) {
		if (isShow) {
			animator = ValueAnimator.ofFloat(1, 0);
		} else {
			animator = ValueAnimator.ofFloat(0, 1);
		}
	}

	public EndListener endListener;

	/**
	 * endListener is checked at call time, so it must be set before this call to take effect; each
	 * call made while it is set adds one more listener, and onEnd then fires once per such call.
	 */
	public ValueAnimator getAnimator() {
		if (endListener != null) {
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					endListener.onEnd();
				}
			});
		}
		return animator;
	}

}
