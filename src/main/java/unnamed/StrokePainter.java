/*
 * Holds an anti-aliased, round-capped Paint with the given color and stroke width, along with a
 * size value that the Paint does not use.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;

public class StrokePainter {
	public final Paint paint;
    public final float size;

	public StrokePainter(Context c, float size, float w, int color) {
		c.getResources();
		paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(w);
        paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
        this.size = size;
	}
}
