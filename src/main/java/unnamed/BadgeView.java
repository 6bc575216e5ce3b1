/*
 * Draws a filled circle at (centerX, centerY) and, when badgeRadius is positive, a tinted icon
 * square above it with up to four characters of text centred on it. setup must run before draw,
 * because it creates the paints, icon, colour filter and sizes that draw reads. The text field is
 * read by draw but not assigned by setup. getX and setX read and write the circle centre instead
 * of the view position, and isHit tests only horizontal distance.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public class BadgeView extends View {
	public boolean pressed;
	public ColorFilter colorFilter;
	public Drawable icon;
	public Rect bounds;
	public float centerX;
	public float centerY;
	public Paint textPaint;
	public String text;
	public float verticalGap;
	public Paint circlePaint;
	public float circleRadius;
	public int badgeRadius;
	public float textPadding;
	public float hitSlop;
	
	public BadgeView(Context context) {
		super(context);
		pressed = false;
		bounds = new Rect();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.drawCircle(centerX, centerY, circleRadius, circlePaint);
		if (badgeRadius > 0) {
			// Square of side 2 * badgeRadius whose bottom edge sits verticalGap above the circle
			// centre, e.g. centre (100, 200), badgeRadius 28, gap 30 gives (72, 114, 128, 170).
			bounds.set((int) centerX - badgeRadius,
					(int) centerY - badgeRadius * 2 - (int) verticalGap,
					(int) centerX + badgeRadius, (int) centerY - (int) verticalGap);
			icon.setBounds(bounds);

			String t = text;
			final int maxLength = 4;
			if (t.length() > maxLength)
				t = text.substring(0, maxLength);
			final float textSize = DisplayUtils.dpToPxFromInt(8);
			final float maxTextSize = DisplayUtils.dpToPxFromInt(15);
			// The text is measured at size 100 and scaled linearly, e.g. a 56 px badge and text
			// 112 px wide at size 100 gives 56 / 112 * 100 * 0.75 = 37.5 before clamping.
			float textWidth = 100;

			final float radius = bounds.width();
			textPaint.setTextSize(textWidth);
			// scale the text so that it fills about three quarters of the badge width
			textWidth = radius / textPaint.measureText(t) * textWidth * 0.75f;

			// Clamps the size between 8 dp and 15 dp.
			textWidth = Math.min(textWidth, maxTextSize);
			textWidth = Math.max(textWidth, textSize);
			textPaint.setTextSize(textWidth);
			textPaint.getTextBounds(t, 0, t.length(), bounds);
			textPaint.setTextAlign(Paint.Align.CENTER);

			icon.setColorFilter(colorFilter);
			icon.draw(canvas);
			// The baseline is the icon square's vertical middle, shifted down by textPadding.
			canvas.drawText(t, centerX, centerY - badgeRadius - verticalGap
					+ textPadding, textPaint);
		}
	}

	@Override
	public float getX() {
		return centerX;
	}

	@Override
	public void setX(float x) {
		centerX = x;
	}

	/**
	 * Only x is checked, so a touch anywhere in the column within hitSlop counts.
	 */
	public boolean isHit(float x) {
		return Math.abs(x - centerX) <= hitSlop;
	}

	@Override
	public boolean isPressed() {
		return pressed;
	}

	public void setup(Context context, float _cy, float _br, int filterColor, int textColor, float _cr, int circleColor) {
		icon = context.getResources().getDrawable(R.drawable.rotate);
		verticalGap = DisplayUtils.dpToPxInt(15);
		circleRadius = _cr;
		textPadding = DisplayUtils.dpToPxRounded(3.5f);
		// A radius of -1 selects the default of 14 dp.
		if (_br == -1)
			badgeRadius = DisplayUtils.dpToPxRounded(14.0f);
		else
			badgeRadius = DisplayUtils.dpToPxRounded(_br);

		int textSize = DisplayUtils.dpToPxInt(15);
		textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		circlePaint = new Paint();
		circlePaint.setColor(circleColor);
		circlePaint.setAntiAlias(true);
		// filterColor is used both as multiplier and as added colour.
		colorFilter = new LightingColorFilter(filterColor, filterColor);
		hitSlop = DisplayUtils.dpToPx(32.0f);
		// Keeps the touch slop at least as wide as the badge radius, truncated to whole pixels.
		hitSlop = (int) Math.max(hitSlop, badgeRadius);
		centerY = _cy;
	}
}
