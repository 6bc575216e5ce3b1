package unnamed;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * The colours of a native banner ad (blAdMobNativeBannerAdView) for the app's theme. The remote
 * config value "native_banner_ad" is a JSON object holding one object per theme ("light_theme",
 * "dark_theme") whose keys override the theme's defaults: background, title, desc, choice,
 * sponsored, button and button_text colours as "#RRGGBB" or "#AARRGGBB", and icon_palette (tint
 * the panel from the ad's icon).
 */
public final class NativeAdConfig {
	public final boolean lightTheme;
	public int backgroundColor;
	public int titleColor;
	public int descColor;
	public int choiceColor;
	public int sponsoredColor;
	public int buttonColor;
	public int buttonTextColor;
	public boolean useIconPalette;

	public NativeAdConfig(String config, String theme) {
		lightTheme = !"dark_theme".equals(theme);
		backgroundColor = lightTheme ? 0xFFFFFFFF : 0xFF303030;
		titleColor = lightTheme ? 0xDE000000 : 0xFFFFFFFF;
		descColor = lightTheme ? 0x8A000000 : 0xB3FFFFFF;
		choiceColor = descColor;
		sponsoredColor = lightTheme ? 0xFFF57C00 : 0xFFFFB74D;
		buttonColor = lightTheme ? 0xFF3F51B5 : 0xFF7986CB;
		buttonTextColor = 0xFFFFFFFF;
		JSONObject values = null;
		try {
			values = new JSONObject(config).optJSONObject(theme);
		} catch (Exception e) {
			// no remote value: the theme's defaults
		}
		if (values == null) {
			return;
		}
		backgroundColor = color(values, "background", backgroundColor);
		titleColor = color(values, "title", titleColor);
		descColor = color(values, "desc", descColor);
		choiceColor = color(values, "choice", choiceColor);
		sponsoredColor = color(values, "sponsored", sponsoredColor);
		buttonColor = color(values, "button", buttonColor);
		buttonTextColor = color(values, "button_text", buttonTextColor);
		useIconPalette = values.optBoolean("icon_palette", useIconPalette);
	}

	public static int color(JSONObject values, String key, int fallback) {
		try {
			return Color.parseColor(values.getString(key));
		} catch (Exception e) {
			return fallback;
		}
	}
}
