/*
 * Rebuilds the bitmap on each bounds change and only copies it on draw, so the squares are painted
 * again only when the size changes. Alpha and colour filter go to the paint that copies the
 * bitmap, not to the square paints.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The checkerboard shown behind colours that are not fully opaque: squares of the given size in
 * light and dark grey, drawn once into a bitmap of the bounds' size.
 */
public final class AlphaBackgroundDrawable extends Drawable {
	public final int squareSize;
	public final Paint paint = new Paint();
	public final Paint lightPaint = new Paint();
	public final Paint darkPaint = new Paint();
	public Bitmap bitmap;

	public AlphaBackgroundDrawable(int squareSize) {
		// Sizes below 1 become 1, so both loop steps in onBoundsChange always move forward.
		this.squareSize = Math.max(1, squareSize);
		lightPaint.setColor(0xFFFFFFFF);
		darkPaint.setColor(0xFFCBCBCB);
	}

	@Override
	public void draw(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, null, getBounds(), paint);
		}
	}

	@Override
	public void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		final int w = bounds.width();
		final int h = bounds.height();
		// Empty bounds drop the bitmap, and draw then paints nothing.
		if (w <= 0 || h <= 0) {
			bitmap = null;
			return;
		}
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		final Rect square = new Rect();
		// Each row starts with the opposite colour of the row above. With size 8, the square at
		// (0,0) is light, (8,0) dark and (0,8) dark, which gives a checkerboard. Squares at the
		// right and bottom edges are cut off by the bitmap.
		boolean lightRow = true;
		for (int top = 0; top < h; top += squareSize) {
			boolean light = lightRow;
			for (int left = 0; left < w; left += squareSize) {
				square.set(left, top, left + squareSize, top + squareSize);
				canvas.drawRect(square, light ? lightPaint : darkPaint);
				light = !light;
			}
			lightRow = !lightRow;
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}
