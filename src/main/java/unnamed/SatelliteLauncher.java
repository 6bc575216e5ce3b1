/*
 * Shows a full-screen overlay that fans up to five app icons around the touch point once a press
 * is held for 300 ms or released, and launches the app under the finger when it lifts. Touch
 * events arrive through onTouch and are routed to onDown, onMove and handleRelease, which share
 * the state field with layoutApps, hide and the animator callbacks. layoutApps reloads the app
 * list from stored preferences only when a stored version number changes, then places and fills
 * the icons and plays the show animation. Hiding plays a reverse animation, and its end callback
 * removes the window.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.lorsaza.gphone.uninstaller.mua.MUAppObj;
import com.lorsaza.gphone.uninstaller.wnd.OpenAppWnd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public final class SatelliteLauncher extends OverlayWindow implements View.OnTouchListener, Animator.AnimatorListener {
	/**
	 * Distance in pixels from the clamped touch point to each satellite icon's center.
	 */
	public final int radius = DisplayUtils.dpToPxInt(128);
	/**
	 * Touch-scale unit: half of it is the hit radius and the clamping margin, and a third of it is
	 * the drag threshold and the off-screen tolerance.
	 */
	public final int itemSize = DisplayUtils.dpToPxInt(48);
	public int state = -1; /* -1: waiting, 0: dismissed, 1: expanded */
	public final ImageView previewIcon;
	public final ImageView centerButton;
	public final ImageView[] satelliteIcons;
	public final ArrayList<MUAppObj> apps;
	/**
	 * Last "lut2" preference value seen by layoutApps; the app list is rebuilt only when the
	 * stored value differs from it.
	 */
	public long lutVersion;
	/**
	 * Taken from the first icon's layout width, so all five icon views are assumed to share one
	 * size.
	 */
	public final int iconSize;
	public final ActionHandle dismissTimer;
	/**
	 * Index into apps, copied from the hit icon's tag, or -1 when no icon is under the finger.
	 */
	public int selectedIndex;
	/**
	 * Raw screen position of the first down event; the drag threshold is measured from it, and the
	 * animations start or end there.
	 */
	public float downX;
	public float downY;
	public float touchX;
	public float touchY;
	/**
	 * True while an AnimatorSet is running, so updateSelection ignores touches during the show or
	 * hide animation.
	 */
	public boolean animating;

	@SuppressLint("InflateParams")
	public SatelliteLauncher(Context ctx, WindowManager windowManager) {
		super(windowManager, createParams(ctx), (ViewGroup) LayoutInflater.from(ctx).inflate(
			R.layout.satellite_launcher, null));
		container.setOnTouchListener(this);
		dismissTimer = new ActionHandle(this);
		apps = new ArrayList<>();
		lutVersion = 0;
		selectedIndex = -1;
		previewIcon = (ImageView) CommonUtils.findView(container, R.id.sat_preview);
		centerButton = (ImageView) CommonUtils.findView(container, R.id.sat_center);
		centerButton.setVisibility(View.VISIBLE);
		satelliteIcons = new ImageView[5];
		satelliteIcons[0] = (ImageView) CommonUtils.findView(container, R.id.sat_icon0);
		satelliteIcons[1] = (ImageView) CommonUtils.findView(container, R.id.sat_icon1);
		satelliteIcons[2] = (ImageView) CommonUtils.findView(container, R.id.sat_icon2);
		satelliteIcons[3] = (ImageView) CommonUtils.findView(container, R.id.sat_icon3);
		satelliteIcons[4] = (ImageView) CommonUtils.findView(container, R.id.sat_icon4);
		iconSize = satelliteIcons[0].getLayoutParams().width;
	}

	/**
	 * Width -1 is MATCH_PARENT and format -3 is PixelFormat.TRANSLUCENT; from API 25 the height is
	 * set to the real display height instead of MATCH_PARENT. Being not focusable and not
	 * touch-modal, the overlay takes no key focus.
	 */
	private static LayoutParams createParams(Context ctx) {
		final int type = CommonUtils.getOverlayWindowType(ctx);
		int screenHeight = -1;
		if (Build.VERSION.SDK_INT >= 25) {
			final Point size = new Point();
			DisplayUtils.getRealDisplaySize(ctx, size);
			screenHeight = size.y;
		}
		final LayoutParams params = new LayoutParams(-1, screenHeight,
			type,
			LayoutParams.FLAG_LAYOUT_NO_LIMITS |
				LayoutParams.FLAG_LAYOUT_IN_SCREEN |
				LayoutParams.FLAG_NOT_TOUCH_MODAL |
				LayoutParams.FLAG_NOT_FOCUSABLE,
			-3);
		params.windowAnimations = 0;
		params.x = 0;
		params.y = 0;
		params.gravity = Gravity.TOP | Gravity.START;
		return params;
	}

	/**
	 * Sizes are recomputed and an open launcher is closed, because its icon positions were
	 * computed for the old display bounds.
	 */
	@Override
	public void onConfigurationChanged(Context ctx) {
		updateSizes(ctx);
		if (isVisible()) {
			hide();
		}
	}

	@Override
	public void onStop(Context ctx) {
		// Resetting lutVersion to 0 makes the next layoutApps rebuild the list whenever the stored
		// version is nonzero.
		dismissTimer.cancel();
		apps.clear();
		lutVersion = 0;
		if (attached) {
			detach();
		}
	}

	/**
	 * Returns whether an icon is currently selected.
	 */
	public boolean onMove(MotionEvent ev) {
		touchX = ev.getRawX();
		touchY = ev.getRawY();
		// A drag of at least a third of itemSize before the 300 ms timer fires cancels the pending
		// expansion and marks the gesture dismissed. For example, with itemSize 144 px the finger
		// may move 47 px and still open the launcher, while 48 px or more cancels it.
		if (state == -1) {
			final float moveThreshold = itemSize / 3.0f;
			if (Math.abs(touchX - downX) >= moveThreshold ||
				Math.abs(touchY - downY) >= moveThreshold) {
				dismissTimer.cancel();
				state = 0;
			}
		}
		if (state == 1) {
			updateSelection(false);
		}
		return (selectedIndex != -1);
	}

	public void onDown(MotionEvent ev) {
		ev.getEventTime();
		previewIcon.setVisibility(View.GONE);
		// A fresh gesture records the down point and restarts the 300 ms timer that calls
		// layoutApps. Removing the pending post first keeps a quick second press from expanding
		// twice.
		if (state == -1) {
			touchX = downX = ev.getRawX();
			touchY = downY = ev.getRawY();
			selectedIndex = -1;
			// open the launcher after a short press
			MainThreadPoster.instance.removeCallbacks(dismissTimer.action);
			MainThreadPoster.instance.postDelayed(dismissTimer.action, 300);
		} else {
			touchX = ev.getRawX();
			touchY = ev.getRawY();
			// A new press while expanded either selects the icon under it or, on a miss, closes
			// the launcher.
			if (state == 1) {
				updateSelection(true);
			}
		}
	}

	/**
	 * Hit-tests each icon's on-screen bounds against a circle of radius itemSize/2 around its
	 * center. The first match wins, and its tag (the apps index set in layoutApps) becomes the
	 * selection. Views with empty bounds are skipped.
	 */
	public final void updateSelection(boolean actionDown) {
		if (animating) {
			return;
		}
		final int hitRadiusPx = itemSize / 2;
		Rect tmpRect;
		for (final ImageView satView : satelliteIcons) {
			tmpRect = getViewBounds(satView);
			if (!tmpRect.isEmpty()) {
				if (Math.hypot(tmpRect.centerX() - touchX, tmpRect.centerY() - touchY) <=
					hitRadiusPx) {
					selectedIndex = (Integer) satView.getTag();
					previewIcon.setImageDrawable(satView.getDrawable());
					previewIcon.setVisibility(View.VISIBLE);
					return;
				}
			}
		}
		// A miss on a press closes the launcher, while a miss during a move only clears the
		// selection and the preview.
		if (actionDown) {
			hide();
		} else {
			selectedIndex = -1;
			previewIcon.setVisibility(View.GONE);
		}
	}

	public boolean handleRelease(MotionEvent ev) {
		dismissTimer.cancel();
		// An app launches only on a real ACTION_UP over a valid icon; a cancelled gesture falls
		// through and closes the launcher. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to
		// start an activity.
		if (state == 1 && selectedIndex >= 0 && selectedIndex < apps.size() &&
			ev.getActionMasked() != MotionEvent.ACTION_CANCEL) {
			final MUAppObj app = apps.get(selectedIndex);
			final Context ctx = AppContext2.getContext();
			final Intent intent = OpenAppWnd.newLaunchIntent(ctx, app.packageName);
			if (!(ctx instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			ctx.startActivity(intent);
			hide();
			return true;
		}
		// A release before the timer fired opens the launcher at once, so a short tap also expands
		// it.
		if (state == -1) {
			layoutApps();
		} else if (state == 0) {
			hide();
		}
		return false;
	}

	public final void layoutApps() {
		if (state != -1) {
			return;
		}
		final Context ctx = container.getContext();
		final long lutVersion = MuaCache.getBgPrefs(ctx).getLong("lut2", 0);
		if (this.lutVersion != lutVersion) {
			apps.clear();
			this.lutVersion = lutVersion;
			Collection<String> ids = MuaCache.getBgPrefs(ctx).getStringSet("al", null,
				new ArrayList<String>());
			// A null or empty stored set leaves apps empty, which sets state to 0 below, so
			// nothing is shown.
			final Collection<String> appIds = ids == null || ids.size() == 0 ? null :
				Collections.unmodifiableCollection(ids);
			if (appIds != null) {
				for (final String id : appIds) {
					apps.add(new MUAppObj(ctx, id));
				}
			}
		}
		if (apps.size() <= 0) {
			state = 0;
			return;
		}
		state = 1;

		float x = touchX;
		float y = touchY;
		final int iconRadius = itemSize / 2;
		// Clamps the anchor so it lies at least half an item inside displayRect on each axis.
		if (x < displayRect.left + iconRadius) {
			x = displayRect.left + iconRadius;
		} else if (x > displayRect.right - iconRadius) {
			x = displayRect.right - iconRadius;
		}
		if (y < displayRect.top + iconRadius) {
			y = displayRect.top + iconRadius;
		} else if (y > displayRect.bottom - iconRadius) {
			y = displayRect.bottom - iconRadius;
		}

		final Context actualCtx = container.getContext();
		// preferUpper holds when the anchor sits within the status bar height (or 0 when
		// displayRect starts below it) plus iconRadius of the top, and at least one itemSize away
		// from both side edges.
		final boolean preferUpper = (y < displayRect.top + (displayRect.top > 0 ? 0 : statusBarHeight) +
			iconRadius) && (x > itemSize && x < displayRect.right - itemSize);
		final boolean preferRight = x < displayRect.centerX();

		// fan the icons downward near the top edge, otherwise toward the screen center
		final int count = satelliteIcons.length;
		final int centerIndex = (centerButton != null) ? (count / 2) : (-1);
		final float startAngle;
		final float sweepAngle;
		// With five icons the step is 30 degrees over a 120 degree arc, and screen y grows
		// downward. Near the top the angles 150..30 fan below the anchor. Left of center, the
		// angles -60..60 fan to the right. Otherwise the angles 240..120 fan to the left.
		if (preferUpper) {
			startAngle = 150.0f;
			sweepAngle = -120.0f / (count - 1);
		} else if (preferRight) {
			startAngle = -60.0f;
			sweepAngle = 120.0f / (count - 1);
		} else {
			startAngle = 240.0f;
			sweepAngle = -120.0f / (count - 1);
		}

		final int centerSize = iconSize / 2;
		// Shifting by half the icon size turns the center positions computed below into top-left
		// coordinates for setX and setY.
		x -= centerSize;
		y -= centerSize;
		float angle = startAngle;
		int index = 0;
		double sin;
		double cos;
		for (; index < count; ++index, angle += sweepAngle) {
			final double radians = Math.toRadians(angle);
			// The x offset is radius·cos and the y offset is radius·sin. For angle -60 with a 128
			// dp radius, the icon center lands 64 dp right of the anchor and about 111 dp above
			// it.
			sin = radius * Math.cos(radians);
			cos = radius * Math.sin(radians);

			final ImageView iv = satelliteIcons[index];
			iv.setX((float) sin + x);
			iv.setY((float) cos + y);

			// The middle icon (index 2) also carries the center button, placed along the same
			// angle at 72 dp instead of radius.
			if (index == centerIndex) {
				final double specialRadius = DisplayUtils.dpToPxFromInt(72);
				sin = specialRadius * Math.cos(radians);
				cos = specialRadius * Math.sin(radians);
				centerButton.setX((float) sin + x);
				centerButton.setY((float) cos + y);
			}
		}

		final PackageManager packageManager = actualCtx.getPackageManager();
		final int appCount = apps.size();
		int nextAppIndex = 0;
		for (int i = 0; i < count; ++i) {
			final ImageView iv = satelliteIcons[i];
			final int ivX = (int) iv.getX();
			final int ivY = (int) iv.getY();
			final int fuzzy = itemSize / 3;
			final Rect ivRect = new Rect();
			ivRect.set(ivX, ivY, ivX + iconSize, ivY + iconSize);
			// An icon counts as on screen if it overflows displayRect by no more than itemSize/3
			// on any side; icons outside that are hidden and receive no app.
			final boolean visible = ivRect.left >= displayRect.left - fuzzy &&
				ivRect.right <= displayRect.right + fuzzy &&
				ivRect.top >= displayRect.top - fuzzy &&
				ivRect.bottom <= displayRect.bottom + fuzzy;
			if (!visible) {
				iv.setVisibility(View.GONE);
				continue;
			}

			Drawable icon = null;
			int iconIndex = -1;
			// Apps are handed out in list order, and apps whose icon loads as null are skipped.
			// The tag keeps the real apps index so handleRelease launches the matching app.
			for (; nextAppIndex < appCount && icon == null; ++nextAppIndex) {
				final MUAppObj app = apps.get(nextAppIndex);
				icon = app.getIcon(packageManager);
				if (icon != null) {
					iconIndex = nextAppIndex;
				}
			}
			// Once the apps run out, this and every later icon are hidden.
			if (icon == null) {
				for (int j = i; j < count; ++j) {
					satelliteIcons[j].setVisibility(View.GONE);
				}
				break;
			}
			iv.setTag(iconIndex);
			iv.setVisibility(View.VISIBLE);
			iv.setImageDrawable(icon);
		}
		previewIcon.setVisibility(View.GONE);
		// Calling layoutApps again while the window is already shown only refreshes positions and
		// icons, without a second show animation.
		if (!isVisible()) {
			super.show();
			animate(true);
		}
	}

	@Override
	public void hide() {
		// A visible window is not removed here: state 0 makes onAnimationEnd remove it once the
		// hide animation finishes.
		if (isVisible()) {
			state = 0;
			animate(false);
		} else {
			state = -1;
			selectedIndex = -1;
			if (isVisible()) {
				super.hide();
			}
		}
	}

	/**
	 * Builds one path animation and one alpha fade per visible icon, between the down point
	 * (offset by half an icon) and the icon's laid-out position. Showing runs for 300 ms with
	 * overshoot, and hiding runs for 150 ms with deceleration. All of them play together as one
	 * AnimatorSet whose callbacks go to this object.
	 */
	public final void animate(boolean isShow) {
		if (centerButton != null) {
			centerButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
		final ArrayList<Animator> list = new ArrayList<>();
		final AnimatorSet animator = new AnimatorSet();
		final int halfIconSize = iconSize / 2;
		final Path tmpPath = new Path();
		for (final ImageView iv : satelliteIcons) {
			if (iv.getVisibility() != View.VISIBLE) {
				continue;
			}
			tmpPath.reset();
			if (isShow) {
				tmpPath.moveTo(downX - halfIconSize, downY - halfIconSize);
				tmpPath.lineTo(iv.getX(), iv.getY());
			} else {
				tmpPath.moveTo(iv.getX(), iv.getY());
				tmpPath.lineTo(downX - halfIconSize, downY - halfIconSize);
			}
			final ObjectAnimator anim;
			if (Build.VERSION.SDK_INT >= 21) {
				anim = ObjectAnimator.ofFloat(iv, View.TRANSLATION_X, View.TRANSLATION_Y,
					tmpPath);
			} else {
				// Before API 21 there is no path-based ofFloat, so the path is sampled at 201
				// evenly spaced lengths and the points become keyframes for both translation axes.
				final int count = 201;
				final float[] xs = new float[count];
				final float[] ys = new float[count];
				final PathMeasure measure = new PathMeasure(tmpPath, false);
				final float length = measure.getLength();
				final float[] pos = new float[2];
				for (int step = 0; step < count; ++step) {
					measure.getPosTan(length * step / (float) (count - 1), pos, null);
					xs[step] = pos[0];
					ys[step] = pos[1];
				}
				anim = ObjectAnimator.ofPropertyValuesHolder(iv,
					PropertyValuesHolder.ofFloat(View.TRANSLATION_X, xs),
					PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, ys));
			}
			if (isShow) {
				anim.setInterpolator(new OvershootInterpolator());
			} else {
				anim.setInterpolator(new DecelerateInterpolator());
			}
			anim.setDuration(isShow ? 300 : 150);
			list.add(anim);

			final ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(iv, View.ALPHA,
				isShow ? 0.0f : 1.0f, isShow ? 1.0f : 0.0f);
			fadeAnim.setDuration(anim.getDuration());
			list.add(fadeAnim);
		}
		animator.addListener(this);
		animator.playTogether(list);
		animator.start();
	}

	@Override
	public void onAnimationStart(Animator animator) {
		animating = true;
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		animating = false;
		// Only a hide animation leaves state other than 1. Its end (or cancel) resets the gesture
		// state and removes the window, so the next press starts waiting again.
		if (state != 1) {
			state = -1;
			selectedIndex = -1;
			super.hide();
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		animating = false;
		if (state != 1) {
			state = -1;
			selectedIndex = -1;
			super.hide();
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			onMove(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handleRelease(ev);
			break;
		}
		return false;
	}

	/**
	 * Holds the runnable that opens the launcher; onDown posts it to the main thread with a delay,
	 * and cancel removes any pending post so it cannot fire after the gesture was dragged away,
	 * released or stopped.
	 */
	public static final class ActionHandle {
		public final SatelliteLauncher owner;
		public final Action action;

		public ActionHandle(SatelliteLauncher owner) {
			this.owner = owner;
			action = new Action() {
				@Override
				public void run() {
					ActionHandle.this.owner.layoutApps();
				}
			};
		}

		public void cancel() {
			MainThreadPoster.instance.removeCallbacks(action);
		}
	}
}
