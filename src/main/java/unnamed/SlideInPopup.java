/*
 * Shows a 160dp bottom overlay window whose content slides up with an overshoot when shown and
 * slides back down before the window is hidden. show attaches the window through the base class
 * and then calls animateSlide(true). animateSlide(false) registers this object as the animator
 * listener, so the end or cancel callback hides the window. The dimmed background is reapplied on
 * every show.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

public final class SlideInPopup extends OverlayWindow implements Animator.AnimatorListener {
	public ImageView background;
	public ViewGroup container2;

	@SuppressLint("InflateParams")
	public SlideInPopup(Context context, WindowManager windowManager) {
		// The drawer layout is inflated with no parent and handed to the base class, whose
		// container field the two lookups below search.
		super(windowManager, createLayoutParams(context), (ViewGroup) LayoutInflater.from(context).inflate(R.layout.team_ad_bottom_drawer, null));
		container2 = (ViewGroup) CommonUtils.findViewByIdSafe(container, R.id.dialog_container);
		background = (ImageView) CommonUtils.findViewByIdSafe(container, R.id.dcover1);
		// Color.alpha of 0xC0000000 is 0xC0, that is 192 of 255, about 75% opaque.
		background.setImageAlpha(Color.alpha(0xC0000000));
		background.setColorFilter(AppThemeUtils.withAlpha(0xC0000000, 1.0F));
	}

	private static WindowManager.LayoutParams createLayoutParams(Context context) {
		int overlayFlag = CommonUtils.getOverlayWindowType(context);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxInt(160), overlayFlag, 40, PixelFormat.TRANSLUCENT);
		// System window animations are turned off because the content is animated by animateSlide
		// instead.
		params.windowAnimations = 0;
		params.x = 0;
		params.y = 0;
		params.gravity = Gravity.BOTTOM;
		return params;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		// Cancel hides too, so an interrupted slide-out still removes the window.
		super.hide();
	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		super.hide();
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void show() {
		updateBackground();
		// When already visible, only the background is refreshed and no second slide-in starts.
		if (!isVisible()) {
			super.show();
			animateSlide(true);
		}
	}

	public void updateBackground() {
		background.setImageAlpha(Color.alpha(0xC0000000));
		background.setColorFilter(AppThemeUtils.withAlpha(0xC0000000, 1.0F));
	}

	/** Slides the content in ({@code true}) or out ({@code false}); the window is hidden after sliding out. */
	public final void animateSlide(boolean move) {
		// Content translation runs from 160dp to 32dp when sliding in; sliding out swaps the two,
		// so it ends at 160dp.
		float startValue = DisplayUtils.dpToPxFromInt(160);
		float endValue = DisplayUtils.dpToPxFromInt(32);
		if (!move) {
			float temp = startValue;
			startValue = endValue;
			endValue = temp;
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(container2, View.TRANSLATION_Y, startValue, endValue);
		if (move) {
			animator.setInterpolator(new OvershootInterpolator());
		} else {
			animator.setInterpolator(new DecelerateInterpolator());
		}
		// Slide in takes 400 ms with an overshoot; slide out takes 150 ms and decelerates.
		animator.setDuration(move ? 400 : 150);
		if (!move) {
			// Only the slide-out listens, so hide runs after sliding out and never after sliding
			// in.
			animator.addListener(this);
		}
		animator.start();
	}
}
