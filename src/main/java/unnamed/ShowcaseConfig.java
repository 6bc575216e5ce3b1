/*
 * Holds the title, description, target bounds and styling for a showcase overlay. Each colour and
 * size comes as a resource id, where -1 means unset, beside a direct value; resolveColor and
 * resolveDimension use the resource when it is set and fall back to the direct value otherwise.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public class ShowcaseConfig {

	public final CharSequence title;
	public final CharSequence description;
	public Rect bounds;

	public Drawable icon;
	public Typeface titleTypeface;
	public Typeface bodyTypeface;
	public float textScale = 0.96f;
	public int cornerRadius = 44;

	// ## COLORS
	public int titleColorRes = -1;
	public int bodyColorRes = -1;
	public int outerColorRes = -1;
	public int targetColorRes = -1;
	public int dimColorRes = -1;
	public Integer titleColor = null;
	public Integer bodyColor = null;
	public Integer outerColor = null;
	public Integer targetColor = null;
	public Integer dimColor = null;

	// ## SIZES
	public int titleSizeRes = -1;
	public int bodySizeRes = -1;
	public int titleSize = 20;
	public int bodySize = 18;

	// ## FLAGS
	public boolean drawShadow = false;
	public boolean cancelable = true;
	public boolean tintTarget = true;
	public boolean transparentTarget = false;
	public float dimAlpha = 0.54f;

	/**
	 * Delegates to the two-argument constructor first, so a null title fails before bounds are
	 * checked; the bounds-free constructor leaves bounds null.
	 */
	public ShowcaseConfig(Rect bounds, CharSequence title, CharSequence description) {
		this(title, description);
		if (bounds == null) {
			throw new IllegalArgumentException("Cannot pass null bounds or title");
		}
		this.bounds = bounds;
	}

	public void runAction(Runnable action) {
		action.run();
	}

	/**
	 * A set resource id wins over existingColor; with -1 the existing value, possibly null, is
	 * returned unchanged.
	 */
	public final Integer resolveColor(Context context, Integer existingColor, int colorRes) {
		if (colorRes != -1) {
			return ContextCompat.getColor(context, colorRes);
		} else {
			return existingColor;
		}
	}

	/**
	 * Without a resource, dpSize is scaled in sp units: titleSize 20 with a scaled density of 2
	 * yields 40 pixels, truncated toward zero by the cast.
	 */
	public final int resolveDimension(Context context, int dpSize, int dimensionRes) {
		if (dimensionRes != -1) {
			return context.getResources().getDimensionPixelSize(dimensionRes);
		} else {
			var resources = context.getResources();
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dpSize, resources.getDisplayMetrics());
		}
	}

	public ShowcaseConfig(CharSequence title, CharSequence description) {
		if (title == null) {
			throw new IllegalArgumentException("Cannot pass null title");
		}
		this.title = title;
		this.description = description;
	}

}
