package unnamed;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/**
 * Colour arithmetic: alpha, lightness and contrast.
 */
public final class ColorHelper {

	/** The colour with alpha 0..255. */
	public static int withAlpha(int color, int alpha) {
		return ColorUtils.setAlphaComponent(color, alpha);
	}

	/** The colour with alpha 0..1. */
	public static int withAlpha(int color, float opacity) {
		return withAlpha(color, Math.round(opacity * 255f));
	}

	public static int applyAlpha(int color, float opacity) {
		return withAlpha(color, opacity);
	}

	public static boolean isDarkColor(int color) {
		return ColorUtils.calculateLuminance(color) < 0.5;
	}

	public static boolean isDark(int color) {
		return isDarkColor(color);
	}

	public static boolean isLightColor(int color) {
		return !isDarkColor(color);
	}

	/** An HSL colour light enough to need darkening for text on white. */
	public static boolean isAcceptableHsl(float[] hsl) {
		return hsl[2] >= 0.8f;
	}

	/** Brightness (HSV value) times factor, alpha kept. */
	public static int adjustColor(int color, float factor) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] = Math.min(1f, hsv[2] * factor);
		return Color.HSVToColor(Color.alpha(color), hsv);
	}

	public static int adjustColorDefault(int color) {
		return adjustColor(color, 0.8f);
	}

	/** Darker by factor, or lighter by its inverse. */
	public static int adjustAlpha(int color, float factor, boolean darker) {
		return adjustColor(color, darker ? factor : 1f / factor);
	}

	public static int darken(int color) {
		return adjustColor(color, 0.8f);
	}

	/** A light colour darkened until text on white can be read. */
	public static int ensureReadable(int color) {
		int rv = color;
		for (int i = 0; i < 10 && ColorUtils.calculateLuminance(rv) > 0.5; i++) {
			rv = adjustColor(rv, 0.85f);
		}
		return rv;
	}

	/** The colour opaque. */
	public static int ensureColor(int color) {
		return color | 0xff000000;
	}

	/** The indicator's colour for the pages not shown: the fill colour, faint. */
	public static int getPageColor(int fillColor) {
		return withAlpha(fillColor, 0x40);
	}

	public static int getAccentColor(Context context) {
		return ThemeUtils.getThemeColor(context, androidx.appcompat.R.attr.colorAccent, Color.GRAY);
	}
}
