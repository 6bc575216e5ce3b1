/*
 * Spaces dots evenly from startX to endX and maps a BadgeView's centerX to the index of the
 * nearest dot.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A class provides slider ui for BadgeView
 */
public class DotSlider {
	public final float startX, endX, centerY, radius;
	public float step;
	public int segments;
	public final Paint selectedPaint, dotPaint;

	public DotSlider(float startX, float centerY, float totalWidth,
			int dots, float dotRadius, int dotColor, float dotStrokeWidth,
			int selectedColor)
	{
		this.startX = startX;
		endX = startX + totalWidth;
		this.centerY = centerY;
		// A row of dots has one gap fewer than it has dots; for example, totalWidth 100 with 5
		// dots gives segments 4 and step 25.
		step = totalWidth / (segments = dots - 1);
		radius = dotRadius;
		selectedPaint = new Paint();
		selectedPaint.setColor(selectedColor);
		selectedPaint.setStrokeWidth(dotStrokeWidth);
		selectedPaint.setAntiAlias(true);
		dotPaint = new Paint();
		dotPaint.setColor(dotColor);
		dotPaint.setStrokeWidth(dotStrokeWidth);
		dotPaint.setAntiAlias(true);
	}

	public int getPositionAt(BadgeView view) {
		// Adding 0.5 before truncating rounds to the nearest dot: with startX 10 and step 25,
		// centerX 47 gives 1.48 + 0.5 = 1.98, which truncates to index 1.
		return (int) (((view.centerX) - startX) / step + 0.5f);
	}

	public void draw(Canvas canvas) {
		// Dots 0 to segments-1 are placed by step, and the last one is drawn at endX itself rather
		// than at segments * step.
		for(int i = 0; i < segments; ++i) {
			canvas.drawCircle(i * step + startX, centerY, radius, dotPaint);
		}
		canvas.drawCircle(endX, centerY, radius, dotPaint);
	}
}
