/*
 * Process-wide loader that caches app icon drawables by package name in a cache sized from the
 * heap limit, and keeps a default app icon bitmap as the fallback.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

public final class IconCache extends AsyncImageLoader {
	public static final class Holder {
		/**
		 * Built on the first use of Holder, which the JVM initialises once and thread-safely.
		 */
		public static final IconCache instance = new IconCache();
	}

	public final BitmapSizeCache cache2;

	private IconCache() {
		// The capacity is 15% of the maximum heap in kilobytes; a 256 MB limit gives 262144 times
		// 0.15, truncated to 39321.
		super(new BitmapSizeCache((int) ((int) (Runtime.getRuntime().maxMemory() / 1024)*0.15F)));
		cache2 = cache;
		fallbackBitmap = BitmapFactory.decodeResource(AppContext2.getContext().getResources(), R.drawable.default_appicon);
	}

	public Drawable loadIcon(Context context, String packageName) {
		if (packageName == null) {
			return null;
		}

		// Locking the cache makes the lookup and the fill one step for all loadIcon callers; a
		// null icon is not cached, so it is looked up again on the next call.
		synchronized (cache2) {
			Drawable iconDrawable = (Drawable) cache2.get(packageName);
			if (iconDrawable == null) {
				PackageManager pm = context.getPackageManager();
				iconDrawable = AppUtils2.getIcon(AppContext2.getContext(), pm, packageName);
				if (iconDrawable != null) {
					cache2.put(packageName, iconDrawable);
				}
			}
			return iconDrawable;
		}
	}

	@Override
	public Drawable loadDrawable(PackageManager pm, String packageName) {
		// Skips the cache and asks AppUtils2 directly every time.
		return AppUtils2.getIcon(AppContext2.getContext(), pm, packageName);
	}
}
