/*
 * Answers questions about the current theme from a Context. It reads colours, colour lists and
 * booleans from theme attributes, tells light from dark, flips colours for dark themes, and checks
 * whether the screen is tablet-sized.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.TypedValue;

import androidx.core.graphics.ColorUtils;

/**
 * Reads the current theme: its attributes, and whether it is light or dark.
 */
public final class ThemeUtils {

	public static int getThemeColor(Context context, int attr, int defColor) {
		// A one-entry attribute array, so the value is read at index 0. The TypedArray is recycled
		// in finally even when reading throws.
		TypedArray a = context.obtainStyledAttributes(new int[] {attr});
		try {
			return a.getColor(0, defColor);
		} finally {
			a.recycle();
		}
	}

	/** The theme's primary colour. */
	public static int getThemeColor(Context context, int defColor) {
		return getThemeColor(context, androidx.appcompat.R.attr.colorPrimary, defColor);
	}

	/** The attribute's colour, or defColor where it is no colour (a drawable, say). */
	public static int resolveColorAttr(Context context, int attr, int defColor) {
		TypedValue value = new TypedValue();
		// resolveRefs is true, so an attribute that points at another colour resource is followed;
		// only the colour int types are accepted.
		if (context.getTheme().resolveAttribute(attr, value, true)
				&& value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			return value.data;
		}
		return defColor;
	}

	public static ColorStateList getThemeColorStateList(Context context, int attr) {
		TypedArray a = context.obtainStyledAttributes(new int[] {attr});
		try {
			return a.getColorStateList(0);
		} finally {
			a.recycle();
		}
	}

	public static boolean getThemeBoolean(Context context, int attr, boolean defValue) {
		TypedArray a = context.obtainStyledAttributes(new int[] {attr});
		try {
			return a.getBoolean(0, defValue);
		} finally {
			a.recycle();
		}
	}

	public static boolean isLightTheme(Context context) {
		// Defaults to true, so a theme that does not set isLightTheme counts as light, and
		// isDarkTheme and its aliases report false.
		return getThemeBoolean(context, androidx.appcompat.R.attr.isLightTheme, true);
	}

	public static boolean isDarkTheme(Context context) {
		return !isLightTheme(context);
	}

	public static boolean isDarkMode(Context context) {
		return isDarkTheme(context);
	}

	public static boolean isNightMode(Context context) {
		return isDarkTheme(context);
	}

	public static boolean init(Context context) {
		return isDarkTheme(context);
	}

	public static boolean apply(Context context) {
		return isDarkTheme(context);
	}

	public static boolean applyTheme(Context context) {
		return isDarkTheme(context);
	}

	public static ColorStateList getTextColor(Context context) {
		return getThemeColorStateList(context, android.R.attr.textColorPrimary);
	}

	public static ColorStateList getButtonColors(Context context) {
		return getThemeColorStateList(context, android.R.attr.textColorSecondary);
	}

	public static int getButtonTextColor(Context context) {
		// The list's default colour, the one used when no state matches.
		return getButtonColors(context).getDefaultColor();
	}

	/** The colour as it is on a light theme, inverted in lightness on a dark one. */
	public static int adjustForTheme(Context context, int color) {
		if (isLightTheme(context)) {
			return color;
		}
		float[] hsl = new float[3];
		ColorUtils.colorToHSL(color, hsl);
		// Lightness is flipped in HSL while hue and saturation are kept: lightness 0.2 becomes
		// 0.8, so a dark grey turns light grey.
		hsl[2] = 1f - hsl[2];
		// HSLToColor yields an opaque colour, so the original alpha is put back.
		return ColorUtils.setAlphaComponent(ColorUtils.HSLToColor(hsl), android.graphics.Color.alpha(color));
	}

	public static boolean isTabletDevice(Context context) {
		Configuration config = context.getResources().getConfiguration();
		// A smallest width of 600dp is the usual tablet threshold; it does not change with
		// orientation.
		return config.smallestScreenWidthDp >= 600;
	}
}
