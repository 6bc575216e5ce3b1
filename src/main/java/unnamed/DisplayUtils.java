package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Utility class for display dimension conversion and density calculations.
 *
 * <p>This class converts between density-independent pixels (dp),
 * scale-independent pixels (sp) and pixels (px) using the cached display
 * metrics, and queries the size of the display.
 */
public final class DisplayUtils {

	/**
	 * Both default to 1, so conversions pass values through unchanged until init succeeds.
	 */
	public static float scaledDensity = 1f;
	public static float density = 1f;
	public static boolean metricsInitialized;

	public static boolean reflectionInitialized;

	public static Method rawWidthMethod;

	public static Method rawHeightMethod;

	/**
	 * Converts density-independent pixels (dp) to pixels (px) using the display density.
	 *
	 * @param dp the value in dp to convert
	 * @return the equivalent value in pixels
	 */
	public static float dpToPx(float dp) {
		if (density == 1.0f) {
			return dp;
		}
		// At density 2.0, 8dp gives 16px.
		return dp * density;
	}

	/**
	 * Caches the display's density values from the provided context.
	 *
	 * <p>Only the first successful call has an effect.
	 *
	 * @param context the context to use for getting metrics
	 */
	public static void init(Context context) {
		if (context == null) {
			return;
		}
		if (metricsInitialized) {
			return;
		}
		final var res = context.getResources();
		if (res == null) {
			return;
		}

		try {
			var dm = res.getDisplayMetrics();
			density = dm.density;
			scaledDensity = dm.scaledDensity;
		} catch (Exception ignored) {
		}

		// Set even when reading metrics failed. A failed read therefore keeps the defaults of 1
		// for good, because later calls return early.
		metricsInitialized = true;
	}

	/**
	 * Converts scale-independent pixels (sp) to pixels (px) using the scaled density.
	 *
	 * @param sp the value in sp to convert
	 * @return the equivalent value in pixels
	 */
	public static float spToPx(float sp) {
		if (scaledDensity == 1.0f) {
			return sp;
		}
		return sp * scaledDensity;
	}

	/**
	 * Converts density-independent pixels (dp) to integer pixels (px).
	 *
	 * <p>Combines {@link #dpToPx(float)} with rounding to the nearest integer
	 * using the "0.5 then truncate" pattern.
	 *
	 * @param dp the value in dp to convert
	 * @return the equivalent value in pixels (rounded to nearest integer)
	 * @see #dpToPx(float)
	 */
	public static int dpToPxRounded(float dp) {
		// For non-negative values this rounds half up: 3dp at density 1.5 gives 4.5 + 0.5 = 5.
		// Negative values truncate toward zero.
		return (int) (dpToPx(dp) + 0.5f);
	}

	public static String rotationName(int rotation) {
		switch (rotation) {
			case Surface.ROTATION_0:
				return "R_0";
			case Surface.ROTATION_90:
				return "R_90";
			case Surface.ROTATION_180:
				return "R_180";
			case Surface.ROTATION_270:
				return "R_270";
			default:
				// Unrecognised values keep the raw rotation number in the name.
				return StringUtils2.concat("R_unknown(", rotation, ")");
		}
	}

	/**
	 * Converts an integer pixel value to density-independent pixels (dp).
	 *
	 * @param px the value in pixels to convert (as int)
	 * @return the equivalent value in dp as float
	 * @see #pxToDp(float)
	 */
	public static float pxToDpInt(int px) {
		return pxToDp(px);
	}

	/**
	 * Converts density-independent pixels (int dp) to integer pixels (int px),
	 * rounded to the nearest integer.
	 *
	 * @param dp the value in dp to convert (as int)
	 * @return the equivalent value in pixels as int (rounded)
	 * @see #dpToPxRounded(float)
	 */
	public static int dpToPxInt(int dp) {
		return dpToPxRounded(dp);
	}

	/**
	 * Converts pixels (px) to density-independent pixels (dp) with rounding (int result).
	 *
	 * <p>Uses the "0.5 then truncate" pattern.
	 *
	 * @param px the value in pixels to convert
	 * @return the equivalent value in dp as int (rounded to nearest integer)
	 */
	public static int pxToDpRounded(float px) {
		// At density 3.0, 40px gives 13.33 + 0.5, which truncates to 13.
		return (int) (pxToDp(px) + 0.5f);
	}

	/**
	 * Converts pixels (px) to density-independent pixels (float dp).
	 *
	 * <p>This is the inverse of {@link #dpToPx(float)}.
	 *
	 * @param px the value in pixels to convert
	 * @return the equivalent value in dp as float
	 * @see #dpToPx(float)
	 */
	public static float pxToDp(float px) {
		return density == 1.0f ? px : px / density;
	}

	/**
	 * Converts an integer dp value to pixels (px).
	 *
	 * @param dp the value in dp to convert (as int)
	 * @return the equivalent value in pixels as float
	 * @see #dpToPx(float)
	 */
	public static float dpToPxFromInt(int dp) {
		return dpToPx(dp);
	}

	/**
	 * Gets the size of the default display in pixels.
	 *
	 * @param context the context for accessing the WindowManager
	 * @param target  the Point object to populate with dimensions
	 * @see #getRealDisplaySize(Context, Point)
	 */

	public static void getDisplaySize(Context context, Point target) {
		var wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm == null) {
			return;
		}
		// Leaves target unchanged when no WindowManager is available. getSize may be smaller than
		// the real size because it excludes system decoration areas.
		wm.getDefaultDisplay().getSize(target);
	}

	/**
	 * Gets the smaller of the display's real width and height in density-independent pixels.
	 *
	 * @param context the context for accessing display metrics
	 * @return the smallest dimension in dp
	 */
	public static float getSmallestWidthDp(Context context) {
		var displaySize = new Point();
		// The full display resolution of the screen
		getRealDisplaySize(context, displaySize);
		var widthPx = displaySize.x;
		var heightPx = displaySize.y;
		// Both sides use the same density, so converting before taking the minimum gives the same
		// result. For example, 1080x2340 at density 3 gives 360.
		return Math.min(pxToDpInt(widthPx), pxToDpInt(heightPx));
	}

	/**
	 * Gets the real dimensions of the display, including system UI elements.
	 *
	 * <ul>
	 *   <li><b>API 17+:</b> Uses {@link Display#getRealSize(Point)}
	 *   <li><b>Below API 17:</b> Uses reflection to call getRawWidth/getRawHeight
	 * </ul>
	 *
	 * <p>If reflection is unavailable or fails, the method falls back to
	 * {@link #getDisplaySize(Context, Point)}.
	 *
	 * @param context the context for accessing the default Display
	 * @param target  the Point object to populate with dimensions
	 */
	public static void getRealDisplaySize(Context context, Point target) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			var wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// A missing WindowManager leaves target unchanged and skips every fallback.
			if (wm == null) {
				return;
			}
			wm.getDefaultDisplay().getRealSize(target);
			return;
		} else {
			// Look up the hidden methods once
			if (!reflectionInitialized) {
				// Set before the lookup, so a failed lookup is never retried.
				reflectionInitialized = true;
				try {
					// Cache these methods through reflection for reuse
					rawWidthMethod = Display.class.getMethod("getRawWidth");
					rawHeightMethod = Display.class.getMethod("getRawHeight");
				} catch (Exception ignored) {
				}
			}

			// If reflection was initialized successfully, use it
			if (rawWidthMethod != null && rawHeightMethod != null) {
				try {
					var wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					if (wm != null) {
						var display = wm.getDefaultDisplay();
						target.x = (int) rawWidthMethod.invoke(display);
						target.y = (int) rawHeightMethod.invoke(display);
					}
					// Returns even when no WindowManager was found, leaving target untouched.
					return;
				} catch (Exception ignored) {
					// Fall through to standard fallback
				}
			}

			// Final fallback: use standard display size
		}
		// Reached only below API 17, when the reflected methods are missing or throw.
		getDisplaySize(context, target);
	}
}
