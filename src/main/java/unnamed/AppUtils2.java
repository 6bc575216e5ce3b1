/*
 * Caches per-package theme and dark colors worked out from app icons, and wraps PackageManager
 * lookups for icons, icon URIs, launch intents and app kind. cacheIconColor turns a Drawable into
 * a Bitmap and hands it to cacheColors, which fills both static maps once per package.
 * getThemeColor and getDarkColor then read those maps and return 0 for packages never cached. The
 * icon helpers fall back step by step to a bundled unknown-app icon, and the query helpers answer
 * false or null instead of throwing. Subclasses supply getPackageName for the one instance check,
 * isInstalled.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.ColorInt;
import androidx.collection.SimpleArrayMap;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

import com.lorsaza.gphone.uninstaller.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AppUtils2 {
	/**
	 * cacheColors creates both maps together and puts each package it handles into both, so
	 * readers only need one null check per map.
	 */
	public static SimpleArrayMap<String, Integer> darkColors;
	public static SimpleArrayMap<String, Integer> themeColors;
	
	@ColorInt
	public static int getThemeColor(String packageName) {
		// The key check before getOrDefault keeps the null default from being unboxed into an int;
		// a package that was never cached gives 0.
		if (null != themeColors && themeColors.indexOfKey(packageName) >= 0) {
            return themeColors.getOrDefault(packageName, null);
		}
		return 0;
	}

	@ColorInt
	public static int getIconColor(String packageName) {
		return getThemeColor(packageName);
	}

	public static int getIconDarkColor(String packageName) {
		return getDarkColor(packageName);
	}

	public static int getDarkColor(String packageName) {
		if (null != darkColors && darkColors.indexOfKey(packageName) >= 0) {
            return darkColors.getOrDefault(packageName, null);
		}
		return 0;
	}

	public static void cacheColors(Context c, String packageName, Bitmap icon) {
		if (null == themeColors) {
			themeColors = new SimpleArrayMap<>();
			darkColors = new SimpleArrayMap<>();
		}
		// Colors are worked out only once per package, so a later call with a different icon
		// leaves the cached pair unchanged.
		if (themeColors.indexOfKey(packageName) < 0) {
			int color;
			// Each successful pick leaves this labelled block with break, so the resource color at
			// its end is reached only when the icon is null, no swatch was found, or Palette or
			// ColorHelper threw.
			loop:
			{
				if (icon != null) {
					try {
						Palette.Builder pb = new Palette.Builder(icon);
						pb.maximumColorCount(10);
						Palette palette = pb.generate();
						// Candidates are kept in priority order: vibrant, then dominant, then
						// muted. Missing targets are skipped, so the list holds zero to three
						// swatches.
						List<Palette.Swatch> preferredSwatches = new ArrayList<>();
						Palette.Swatch candidate = palette.getSwatchForTarget(Target.VIBRANT);
						if (candidate != null) {
							preferredSwatches.add(candidate);
						}
						candidate = palette.getDominantSwatch();
						if (candidate != null) {
							preferredSwatches.add(candidate);
						}
						candidate = palette.getSwatchForTarget(Target.MUTED);
						if (candidate != null) {
							preferredSwatches.add(candidate);
						}
						// first choice: a swatch whose color can be used as it is
						for (Palette.Swatch swatch : preferredSwatches) {
							if (!ColorHelper.isAcceptableHsl(swatch.getHsl())) {
								color = swatch.getRgb();
								break loop;
							}
						}
						// otherwise take the first remaining swatch and adjust its color
						for (Palette.Swatch swatch : preferredSwatches) {
							if (ColorHelper.isAcceptableHsl(swatch.getHsl())) {
								color = ColorHelper.ensureReadable(swatch.getRgb());
								break loop;
							}
						}
					} catch (Throwable t) {
					}
				}
				color = ContextCompat.getColor(c, R.color.hot_apps_color_2);
			}
			themeColors.put(packageName, color);
			// The dark variant is always derived from the final theme color through adjustAlpha
			// with factor 0.8, whichever branch chose that color.
			darkColors.put(packageName, ColorHelper.adjustAlpha(color, 0.8f, true));
		}
	}

	public static void cacheIconColor(Context context, String packageName, Drawable icon) {
		Bitmap bitmap = null;
		if (icon != null) {
			// The returned array carries the bitmap first and a Boolean second; the bitmap is
			// recycled after color extraction only when that flag is true.
			Object[] objs = AppUtils.toIconBitmap(icon, false);
			if (objs != null) {
				bitmap = ((Bitmap) objs[0]);
			}

			// Colors must be cached before the recycle below, because Palette reads the bitmap's
			// pixels.
			cacheColors(context, packageName, bitmap);

			//noinspection ConstantConditions
			if (bitmap != null && ((Boolean) objs[1]).booleanValue()) {
				bitmap.recycle();
			}
		} else {
			// With no icon at all, the package still gets the fallback resource color cached.
			cacheColors(context, packageName, (Bitmap) null);
		}
	}

	/**
	 * Tries the installed app's own icon, then IconRestorer, then the bundled unknown-app icon. A
	 * missing package falls through silently, while other errors are logged.
	 */
	public static Drawable getIcon(Context c, PackageManager pm, String packageName) {
		Drawable icon = null;
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
			if (appInfo != null) {
				return appInfo.loadIcon(pm);
			}
		} catch (PackageManager.NameNotFoundException ignore) {
		} catch (Throwable t) {
			CommonUtils.logError(c,
					"BaseAppObj.LoadIcon()", t);
		}

		icon = IconRestorer.restore(c, packageName);
		if (icon != null) {
			return icon;
		}

		return ContextCompat.getDrawable(c, R.drawable.unknown_app_icon);
	}

	public static Uri getIconUri(Context ctx, String pkg) {
		return getIconUri(ctx, ctx.getPackageManager(), pkg);
	}
	
	public static Uri getIconUri(Context ctx, PackageManager pm, String pkg) {
		Uri uri = null;

		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(pkg, 0);
			// An icon id of 0 means the app declares no icon resource. That case, like an unknown
			// package, falls back to this app's unknown-app drawable.
			if (appInfo.icon != 0) {
				uri = Uri.parse(
						"android.resource://" + pkg + "/" + appInfo.icon);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		if (null == uri) {
			uri = Uri.parse("android.resource://" + ctx.getPackageName()
					+ "/" + R.drawable.unknown_app_icon);
		}

		return uri;
	}

	/**
	 * A null package gives false without a lookup. Any exception from getPackageInfo, not only a
	 * missing package, also counts as absent.
	 */
	public static boolean exists(PackageManager pm, String appPkg) {
		if (null == appPkg) {
			return false;
		}
		boolean exist;
		try {
			pm.getPackageInfo(appPkg, 0);
			exist = true;
		} catch (Exception e) {
			exist = false;
		}		
		return exist;
	}

	public static Intent getLaunchIntent(PackageManager pm, String pkg) {
		try {
			return pm.getLaunchIntentForPackage(pkg);
		} catch (Exception e) {
		}

		return null;			
	}

	public static boolean hasLaunchIntent(PackageManager pm, String pkg) {
		return null != getLaunchIntent(pm, pkg);
	}

	/**
	 * True when the package has at least one activity for MAIN with category HOME; any error gives
	 * false.
	 */
	public static boolean isHomeApp(PackageManager pm, String pkg) {
		try {
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.HOME");
			intent.setPackage(pkg);
			List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, 0);
			if (resolveInfo != null && resolveInfo.size() > 0) {
				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}

	public static boolean isUserApp(PackageManager pm, String pkg) {
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(pkg, 0);
			// User apps are non-system ones plus system apps that have been updated. Unknown
			// packages return false.
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM)
					== 0 || (appInfo.flags
					& ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
					!= 0) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException ignore) {
		}
		return false;
	}
	
	/**
	 * Uses a launch intent as the test. An installed package without a launcher activity therefore
	 * reports false here, while exists would report true.
	 */
	public boolean isInstalled(PackageManager pm) {
		return hasLaunchIntent(pm, getPackageName());
	}
	
	public abstract String getPackageName();
}
