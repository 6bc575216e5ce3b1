/*
 * Weighs each cached value by its bitmap byte count, row bytes times height, so 400 row bytes and
 * 100 rows weigh 40000; a value that is not a Bitmap throws ClassCastException.
 */
package unnamed;

import android.graphics.Bitmap;

public class BitmapSizeCache2 extends BitmapLoader.SizedCache {
	public BitmapSizeCache2(BitmapLoader loader, int size) {
		super(size);
	}

	@Override
	public int sizeOf(Object key, Object value) {
		Bitmap bitmap = (Bitmap) value;
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
