/*
 * Sizes each cached drawable by its pixel memory in kilobytes, so the cache limit is counted in
 * KB. A BitmapDrawable is measured by its row bytes times its height. Any other drawable counts as
 * a 48dp square at 4 bytes per pixel.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Drawable cache that sizes each entry by its bitmap memory, in kilobytes. */
public final class BitmapSizeCache extends MemoryCache
{
	public BitmapSizeCache(final int maxSize)
	{
		super(maxSize);
	}

	@Override public int sizeOf (final Object key, final Object value)
	{
		final Drawable drawable = (Drawable) value;
		final Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) bitmap = ((BitmapDrawable) drawable).getBitmap();
		else bitmap = null;
		float height, width;
		if (bitmap != null)
		{
			final int byteCount = bitmap.getRowBytes();
			height = bitmap.getHeight();
			width = byteCount;
		}
		else
		{
			width = height = DisplayUtils.dpToPx(48);
			width *= 4;
		}
		// Rounds to the nearest KB: 100 rows of 400 bytes gives 40000 / 1024 = 39.06, plus 0.5,
		// truncated to 39.
		return (int) (width * height / 1024 + 0.5f);
	}

	@Override public void entryRemoved (final boolean evicted, final Object key, final Object oldValue, final Object newValue)
	{
		// nothing to release
	}
}
