package com.lorsaza.gphone.uninstaller.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lorsaza.gphone.uninstaller.R;

import java.util.ArrayList;

import unnamed.AppThemeUtils;
import unnamed.ColorHelper;
import unnamed.DisplayUtils;
import unnamed.ChartHolder;
import unnamed.ThemeUtils;

/**
 * Square pie or donut chart drawn from a PieModel. Slices start at the top and run clockwise. The
 * selected slice is drawn last, darkened, outlined and pushed outward.
 */
public final class PieChartView extends View {
	// Paint used to fill the slices.
	public Paint fillPaint;
	// Paint used to draw the stroke around each non-selected slice.
	public Paint strokePaint;
	// Paint used to stroke the selected slice around its perimeter.
	public Paint selectedPaint;
	// Pie bounds
	public RectF outerBounds, innerBounds;
	// Path reused to draw donut slices.
	public Path slicePath;

	// Data model (required)
	public PieModel model;
	// Optional listener
	public SelectionListener listener;
	public boolean touchDisabled, donut;

	public boolean nightMode;

	// Data computed from model (ordered by slice index)
	public int centerColor;
	/**
	 * Null until computeSlices reads the model; setModel resets them to null so they are rebuilt
	 * lazily.
	 */
	public ArrayList<Float> values;
	public ArrayList<Integer> fillColors;
	public ArrayList<Integer> labelColors;

	// Angle at which the first slice starts.
	public float startAngle;
	public int measuredWidth;
	public int measuredHeight;
	public int centerX;
	public int centerY;
	public int explodeOffset;

	/**
	 * -1 means no slice is selected.
	 */
	public int selectedIndex;

	/**
	 * pressedIndex is the selection at ACTION_DOWN; moved records whether the finger has left that
	 * slice since.
	 */
	public int pressedIndex;
	public boolean moved;

	public int sliceColors[];

	public interface SelectionListener {

	}

	public static abstract class PieModel {
		// Returns the center color.
		public abstract int getCenterColor();
		// Returns the total number of slices.
		public abstract int getCount();
		// Returns the fractional value of the slice at the given index (between 0
		// and 1).
		public abstract float getValue(int index);
		// Returns the color used to fill the slice at the given index, given a
		// default fallback color. Alpha (AARRGGBB) of the returned color is ignored.
		public abstract int getColor(int index, int fallbackColor);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PieChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (model == null) {
			return;
		}
		computeSlices();
		if (values == null) {
			return;
		}
		canvas.save();

		// Angle at which the next slice will start.
		float currentAngle = startAngle;
		// Angle swept by the currently selected slice.
		float selectedAngle = Float.NaN;
		// Start angle for the currently selected slice.
		float selectedStartAngle = Float.NaN;
		int count = values.size();

		// A lone slice gets a full 360 degrees, since (1 * 360) % 360 would give a sweep of 0.
		if (count == 1) {
			boolean selected = selectedIndex == 0;
			drawSlice(canvas, currentAngle, 360f, fillColors.get(0), labelColors.get(0), selected);
		} else {
			for (int i = 0; i < count; ++i) {
				float value = values.get(i);
				// For example, 0.25 sweeps 90 degrees. A value of 1 becomes 0 degrees here.
				float sweptAngle = (value * 360) % 360;
				if (i != selectedIndex) {
					drawSlice(canvas, currentAngle, sweptAngle, fillColors.get(i), labelColors.get(i), false);
				} else {
					selectedAngle = sweptAngle;
					selectedStartAngle = currentAngle;
				}
				currentAngle = (currentAngle + sweptAngle) % 360;
			}

			// Draw the selected slice last and on top of everything else.
			if (!Float.isNaN(selectedStartAngle)) {
				int label = labelColors.get(selectedIndex);
				drawSlice(canvas, selectedStartAngle, selectedAngle, fillColors.get(selectedIndex), label, true);
			}
		}

		canvas.restore();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Find the width and height as constrained by the View's parent.
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Negative values mark dimensions that are only upper bounds.
		if (heightMode == MeasureSpec.AT_MOST) {
			// AT_MOST sizes are negated so the branches below can tell upper bounds from exact
			// sizes; only the magnitude reaches size.
			height = -height;
		}
		if (widthMode == MeasureSpec.AT_MOST) {
			width = -width;
		}

		final int oldMeasuredWidth = measuredWidth;
		final int oldMeasuredHeight = measuredHeight;
		final int oldCenterX = centerX;
		final int oldCenterY = centerY;

		// Calculate the view's size.
		int size;
		// The smaller magnitude wins. An exact width of 600 with a height of at most 400 gives
		// 400.
		if (width < 0 && height > 0) {
			size = Math.min(-width, height);
		} else if (width > 0 && height < 0) {
			size = Math.min(width, -height);
		} else if (width < 0 && height < 0) {
			size = Math.min(-width, -height);
		} else {
			size = Math.min(width, height);
		}

		// Constrain width and height to the exact same dimension.
		measuredWidth = size;
		measuredHeight = size;

		// Half of the view's size.
		final int halfSize = size / 2;
		final int padding = DisplayUtils.dpToPxInt(8);
		explodeOffset = DisplayUtils.dpToPxInt(4);
		// The view is measured size x size, so the centre is half the size.
		centerX = halfSize;
		centerY = halfSize;

		// Bounds, path and label size are rebuilt only when the size or center changed.
		if (oldMeasuredWidth != measuredWidth || oldMeasuredHeight != measuredHeight
				|| oldCenterX != centerX || oldCenterY != centerY) {
			int radius = halfSize - padding;
			outerBounds = new RectF(centerX - radius, centerY - radius, centerX + radius,
					centerY + radius);
			// Ring thickness is radius/25 dp, clamped to 4..16 dp. A radius of 200 gives 8 dp, and
			// a radius of 50 is raised to 4 dp.
			float innerRadius = radius - DisplayUtils.dpToPx(Math.max(4, Math.min(radius / 25f, 16)));
			innerBounds = new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius,
					centerY + innerRadius);
			slicePath = new Path();

			if (listener != null) {
				// The label is a quarter of the width, divided by scaledDensity, clamped to 14..48
				// sp. A width of 480 at scaledDensity 3 gives 40.
				float sp = measuredWidth / 4f;
				if (DisplayUtils.scaledDensity != 1f) {
					sp /= DisplayUtils.scaledDensity;
				}
				sp = Math.max(14, Math.min(48, sp));
				// The listener must be a ChartHolder.PieHolder; any other SelectionListener makes
				// this cast throw ClassCastException.
				ChartHolder.PieHolder holder = (ChartHolder.PieHolder) listener;
				holder.label.setTextSize(sp);
				if (!TextUtils.isEmpty(holder.label.getText())) {
					AppThemeUtils.highlightNumbers(holder.label, false);
				}
			}
		}

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (model == null) {
			return false;
		}
		if (touchDisabled) {
			return false;
		}

		computeSlices();

		// MIN_VALUE means "leave the selection alone"; -1 is a real value that clears it.
		int slice = Integer.MIN_VALUE;
		int action = event.getActionMasked();
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				pressedIndex = selectedIndex;
				moved = false;
				int index = sliceAt(event.getX(), event.getY());
				slice = index;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				int index = sliceAt(event.getX(), event.getY());
				if (!moved) {
					// Once set, moved stays true for the rest of the gesture.
					moved = index != pressedIndex;
				}
				slice = index;
				break;
			}
			case MotionEvent.ACTION_UP: {
				int index = sliceAt(event.getX(), event.getY());
				// Tapping the slice that was already selected, without leaving it, deselects it.
				if (!moved && index == pressedIndex) {
					index = -1;
				}
				slice = index;
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				// Cancel restores the selection from before the gesture.
				slice = pressedIndex;
				break;
			}
		}
		if (slice != Integer.MIN_VALUE) {
			selectSlice(slice, true);
		}

		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * Sets the data model displayed by the View.
	 * @param model The model.
	 */
	public void setModel(PieModel model) {
		@SuppressWarnings("unused")
		PieModel old = this.model;
		this.model = model;
		// Clears the selection and cached slices; they are recomputed on the next draw or touch.
		selectedIndex = -1;
		// Force re-computation of slices.
		values = null;
		fillColors = null;
		labelColors = null;
		invalidate();
	}

	public void selectSlice(int index, boolean notify) {
		// The listener fires only on a real change, so selecting the current index again is
		// silent.
		if (index != selectedIndex) {
			selectedIndex = index;
			invalidate();
			if (notify && listener != null) {
				ChartHolder.PieHolder holder = (ChartHolder.PieHolder) listener;
				holder.sliceListener.onSliceSelected(index);
			}
		}
	}

	public final void init(Context context) {
		nightMode = ThemeUtils.isNightMode(context);
		selectedIndex = -1;
		values = null;
		fillColors = null;
		labelColors = null;
		touchDisabled = false;
		donut = true;
		startAngle = 0;

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(DisplayUtils.dpToPx(0.55f));

		selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedPaint.setStyle(Paint.Style.STROKE);
		selectedPaint.setStrokeWidth(DisplayUtils.dpToPx(1.5f));
		selectedPaint.setColor(AppThemeUtils.getThemeSecondaryColor(context));

		TypedArray colorsId = context.getResources().obtainTypedArray(
				(nightMode ? R.array.pieColorsBlack : R.array.pieColors));
		int[] colors = new int[colorsId.length()];
		for(int i = 0; i < colorsId.length(); i ++) {
			// Missing palette entries fall back to black in night mode and white otherwise.
			colors[i] = colorsId.getColor(i, nightMode ? Color.BLACK : Color.WHITE);
		}
		colorsId.recycle();
		sliceColors = colors;
	}

	public final int sliceAt(float x, float y) {
		int count = values.size();
		if (count <= 0) {
			return -1;
		}

		// Calculate polar coordinates.
		double touchRadians = Math.atan2((y - centerY), (x - centerX));
		// atan2 puts 0 at 3 o'clock; +90 moves 0 to 12 o'clock to match drawing, and +360 then %
		// 360 keeps 0..360. A touch straight above the center gives -90 + 90 = 0.
		float touchDegrees = ((float) ((touchRadians / (2 * Math.PI)) * 360) + 90 + 360) % 360;
		// Fraction of the circle from startAngle: 90 degrees gives 0.25.
		double touchValue = ((touchDegrees - startAngle + 360) % 360) / 360;

		// Find the index of slice with a cumulative value that brackets the
		// touched value.
		for (int i = 0; i < count; ++i) {
			// Subtracting values in order finds the first slice whose running total reaches the
			// touch. With values 0.5, 0.5 a touch at 0.25 picks 0. The radius is not checked, and
			// a touch beyond the total returns -1.
			touchValue -= values.get(i);
			if (touchValue <= 0) {
				return i;
			}
		}

		return -1;
	}

	// Applies the values, fillColors, and labelColors from the model.
	public final void computeSlices() {
		if (values != null) {
			// The model was already applied.
			return;
		}

		if (model == null) {
			return;
		}

		int count = model.getCount();

		centerColor = model.getCenterColor();

		values = new ArrayList<Float>(count);
		fillColors = new ArrayList<Integer>(count);
		labelColors = new ArrayList<Integer>(count);
		for (int i = 0; i < count; ++i) {
			float value = model.getValue(i);
			values.add(value);

			// The palette cycles by index for the fallback, and alpha is forced to 255 as PieModel
			// documents.
			int color = model.getColor(i, sliceColors[i % sliceColors.length]);
			fillColors.add(ColorHelper.withAlpha(color, 255));

			int labelColor;
			int resId = nightMode ? R.color.black_60 : R.color.white_60;
			// Every slice gets the same label color, which depends only on night mode; it is used
			// as the stroke color.
			labelColor = ContextCompat.getColor(getContext(), resId);
			labelColors.add(labelColor);
		}
		// Slices always begin at the top.
		startAngle = 0;
	}

	public final void drawSlice(Canvas canvas, float startAngle, float sweepAngle, int fillColor,
			int strokeColor, boolean selected) {
		fillPaint.setColor(selected ? ColorHelper.darken(fillColor) : fillColor);
		float offsetAngle = startAngle - 90;
		if (selected) {
			canvas.save();
			// Compute angle to slide selected pie
			if (values.size() > 1) {
				// Moves along the slice's mid angle: cos drives x and sin drives y. A mid angle of
				// 0, at 3 o'clock, shifts right by explodeOffset.
				float angle = offsetAngle + (sweepAngle / 2);
				int deg = 360;
				angle = (angle + deg) % deg;
				double radians = Math.toRadians(angle);
				float dX = (float) Math.sin(radians);
				float dY = (float) Math.cos(radians);
				canvas.translate(dY * explodeOffset,
						dX * explodeOffset);
			}
		}
		drawSegment(canvas, outerBounds, offsetAngle, sweepAngle, fillPaint);
		if (selected) {
			// Draw a stroke around the perimeter of the selected slice
			// to make it stand apart from the other slices.
			drawSegment(canvas, outerBounds, offsetAngle, sweepAngle, selectedPaint);
			canvas.restore();
		} else {
			// Draw a stroke around the perimeter of the non-selected slices
			// to contrast adjacent slices.
			strokePaint.setColor(strokeColor);
			drawSegment(canvas, outerBounds, offsetAngle, sweepAngle, strokePaint);
		}
	}

	// Draws a slice, as a donut segment or as a full wedge.
	public final void drawSegment(Canvas canvas, RectF bounds, float startAngle, float sweepAngle,
			Paint paint) {
		if (donut) {
			RectF oBounds = bounds;
			RectF iBounds = innerBounds;
			Path slicePath = this.slicePath;
			slicePath.reset();
			// Two circles wound in opposite directions leave the inner disk as a hole under the
			// default winding fill rule.
			if (sweepAngle == 360) {
				slicePath.addCircle(oBounds.centerX(), oBounds.centerY(),
						oBounds.width() / 2, Path.Direction.CW);
				slicePath.addCircle(iBounds.centerX(), iBounds.centerY(),
						iBounds.width() / 2, Path.Direction.CCW);
			} else {
				slicePath.arcTo(oBounds, startAngle, sweepAngle, false);
				// The inner arc is traced backward so both edges join into one closed band.
				slicePath.arcTo(iBounds, startAngle + sweepAngle, -sweepAngle, false);
			}
			slicePath.close();
			canvas.drawPath(slicePath, paint);
		} else {
			canvas.drawArc(bounds, startAngle, sweepAngle, true, paint);
		}
	}
}
