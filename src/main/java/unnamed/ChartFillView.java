/*
 * Draws a chart layer of percentage values over time. The constructor loads points in a time
 * range, ChartSeries turns consecutive points into per-half-hour average rates of change, and
 * drawOverlay paints those rates as bars or a top line before drawing the percentage line, its
 * gradient fill and vertical markers. onSizeChanged must run before grid and fill drawing, since
 * it sets stepSize and the fill shader. onRangeChanged picks which slots drawOverlay walks. Paths
 * are built for each frame and rewound after drawing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.format.DateUtils;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.Iterator;

public final class ChartFillView extends ChartRenderer {

	// half-hour slots used for the weighted averages
	private static final int TIME_STEP = 30 * 60 * 1000;

	/**
	 * Percentage per point, read at the same index as timestamps and flags; drawing maps 0 to the
	 * plot bottom and 100 to its top.
	 */
	public ArrayList<Byte> values;
	public ArrayList<Integer> flags;
	public Path fillPath;
	public Path linePath;
	public Path markerPath;
	public Paint linePaint;
	public Paint fillPaint;
	/**
	 * Height of one 10% band; it stays zero until onSizeChanged, and the drawing methods check for
	 * that before looping on it.
	 */
	public float stepSize;
	public ChartSeries series;

	public ChartFillView(Context context, long fromTime, long toTime) {
		super(context, 0);

		int size = PowerHistory.getDataCount(context);
		this.values = new ArrayList<>(size);
		this.flags = new ArrayList<>(size);
		if (size > 0) {
			PowerHistory.readData(context, new RangeCollector(this, fromTime, toTime));
			// count is taken from timestamps once the collector has run.
			count = this.timestamps.size();
		} else {
			count = 0;
		}

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(resources.getColor(R.color.line_fill));
		linePaint.setStrokeWidth(DisplayUtils.dpToPx(1.5F));
		linePaint.setStyle(Paint.Style.STROKE);

		fillPaint = new Paint();
		fillPaint.setColor(linePaint.getColor());
		fillPaint.setStyle(Paint.Style.FILL);

		linePath = new Path();
		fillPath = new Path();

		markerPath = new Path();

		// Built after loading because the ChartSeries constructor reads count, timestamps and
		// values.
		series = new ChartSeries();
	}

	@Override
	public void onTouchStart() {
	}

	@Override
	public void onTouchEnd() {
	}

	@Override
	public void detach() {
	}

	@Override
	public void drawUnderlay(Canvas canvas) {
		// Without this guard y would never decrease and the loop would not end.
		if (stepSize == 0) {
			return;
		}

		final float l = chart.leftMargin;
		final float r = chart.getPlotRight();
		final float t = chart.topMargin;
		final float b = chart.getPlotBottom();

		final Paint gridPaint = chart.thinGridPaint;
		float y = b - stepSize;
		while (y >= t) {
			canvas.drawLine(l, y, r, y, gridPaint);
			y -= stepSize;
		}
	}

	@Override
	public void attach() {
		// Measuring "pb" covers a letter above and one below the baseline, giving the label height
		// used by measureLabel and drawLabels.
		chart.labelPaint.getTextBounds("pb", 0, 2, labelBounds);
	}

	@Override
	public void onSizeChanged(int w, int h) {
		float partH = chart.getPlotHeight();
		// Keeps the line color's RGB and gives the fill its own alpha ramp, 0xC0 at the plot top
		// fading to 0x15 one plot height lower.
		final int color = fillPaint.getColor() & 0xFFFFFF;
		Shader gradient = new LinearGradient(0, 0, 0, partH, color | 0xC0000000, color | 0x15000000, Shader.TileMode.CLAMP);
		fillPaint.setShader(gradient);
		// Ten bands of 10% each, e.g. a 400 px plot gives 40 px per band.
		stepSize = partH / 10;
	}

	@Override
	public void drawOverlay(Canvas canvas) {
		if (count == 0) {
			return;
		}
		int saveCount;
		final float minX = chart.leftMargin;
		final float maxX = chart.getPlotRight();
		final float minY = chart.topMargin;
		final float maxY = chart.getPlotBottom();

		saveCount = canvas.save();
		// Clipping keeps bars and lines inside the plot; restoreToCount at the end undoes it.
		canvas.clipRect(minX, minY, maxX, maxY);

		// step 1: averages per slot, negative ones as bars hanging from the top,
		// positive ones as a line at the top
		final ChartSeries s = this.series;
		// Shifting down by half the stroke width keeps the top line from being half cut off by the
		// clip.
		final float offsetY = s.linePaint.getStrokeWidth() / 2F + minY;
		long slot = s.startSlot;
		long stepStartTime = slot * TIME_STEP;
		long stepEndTime = stepStartTime + TIME_STEP;
		float barRatio = Math.abs(s.minRatio);
		// Pixels per unit of average, so the most negative slot fills 80% of the plot height, with
		// a floor of 15 keeping small values short: a 500 px plot and minRatio -30 give 13.3 px
		// per unit, so a -30 bar is 400 px tall.
		barRatio = (maxY - minY) * 0.8F / (barRatio < 15F ? 15F : barRatio);
		float rectLeft = chart.timeToX(stepStartTime);
		float rectRight = chart.timeToX(stepEndTime);
		// Each pass moves one slot to the right, reusing the previous right edge as the new left
		// edge.
		while (slot <= s.endSlot) {
			Float sum = s.weightedSums.get(slot);
			if (sum != null) {
				if (sum < 0F) {
					float rectBottom = minY - sum * barRatio;
					s.barPath.addRect(rectLeft, minY, rectRight, rectBottom, Path.Direction.CW);
					// Four floats per bar are queued so the outlines can be drawn after the filled
					// bars.
					s.rectBounds.add(rectLeft);
					s.rectBounds.add(minY);
					s.rectBounds.add(rectRight);
					s.rectBounds.add(rectBottom);
				} else if (sum > 0F) {
					s.linePath.moveTo(rectLeft, offsetY);
					s.linePath.lineTo(rectRight, offsetY);
				}
			}

			stepEndTime += TIME_STEP;
			rectLeft = rectRight;
			rectRight = chart.timeToX(stepEndTime);
			slot++;
		}

		canvas.drawPath(s.linePath, s.linePaint);
		canvas.drawPath(s.barPath, s.barPaint);
		Iterator<Float> iterator = s.rectBounds.iterator();
		while (iterator.hasNext()) {
			// Bounds are consumed four at a time in the order they were added: left, top, right,
			// bottom.
			canvas.drawRect(iterator.next(), iterator.next(), iterator.next(), iterator.next(), s.rectPaint);
		}
		// Cleared so the next frame starts with empty paths.
		s.rectBounds.clear();
		s.barPath.rewind();
		s.linePath.rewind();

		// step 2: percentage line and the filled area below it, split into segments
		float hScale = chart.getPlotHeight() / 100F;
		// pointIndex walks the visible range firstIndex..lastIndex; each value maps to maxY minus
		// value times plotHeight/100, so 50 on a 400 px plot lands 200 px above the bottom.
		int pointIndex = firstIndex;
		float currentX = minX;
		// lastX is the x where the open segment began, or NaN when no segment is open; points met
		// while it is NaN add nothing to the line or fill.
		float lastX = Float.NaN;

		while (pointIndex <= lastIndex) {
			final float x = chart.timeToX(this.timestamps.get(pointIndex));
			final float y = maxY - this.values.get(pointIndex) * hScale;

			boolean startSegment;
			boolean endSegment;
			if (pointIndex == firstIndex) {
				startSegment = true;
				endSegment = false;
			} else {
				startSegment = false;
				endSegment = pointIndex == lastIndex;
			}

			// flag 1 starts a new segment, 2 ends it, 4 and 8 get a vertical marker
			int eventFlag = flags.get(pointIndex) & 0xFF;
			if (eventFlag == 1) {
				startSegment = true;
			} else if (eventFlag == 2) {
				endSegment = true;
			} else if (eventFlag == 4 || eventFlag == 8) {
				markerPath.moveTo(x, minY);
				markerPath.lineTo(x, maxY);
			}

			if (startSegment) {
				// Starting while a segment is open first closes the earlier fill down to the
				// baseline at the previous point and back to where it began.
				if (!Float.isNaN(lastX)) {
					fillPath.lineTo(currentX, maxY);
					fillPath.lineTo(lastX, maxY);
					fillPath.close();
				}
				linePath.moveTo(x, y);
				fillPath.moveTo(x, y);
				lastX = x;
			} else if (!Float.isNaN(lastX)) {
				linePath.lineTo(x, y);
				fillPath.lineTo(x, y);
			}

			// Ending closes the fill at this point's x and leaves no segment open until a later
			// start.
			if (endSegment && !Float.isNaN(lastX)) {
				fillPath.lineTo(x, maxY);
				fillPath.lineTo(lastX, maxY);
				fillPath.close();
				lastX = Float.NaN;
			}

			pointIndex++;
			currentX = x;
		}

		// Fill goes first so the line and markers are drawn on top of it.
		canvas.drawPath(fillPath, fillPaint);
		canvas.drawPath(linePath, linePaint);
		canvas.drawPath(markerPath, linePaint);

		linePath.rewind();
		fillPath.rewind();
		markerPath.rewind();

		canvas.restoreToCount(saveCount);
	}

	@Override
	public void measureLabel(Rect insets) {
		insets.set(0, labelBounds.top, 0, labelBounds.bottom);
	}

	@Override
	public void drawInBounds(Canvas canvas, float l, float t, float r, float b) {

		final float pivotStep = stepSize;
		final float tickLen = chart.tickLength;
		final Paint thinGridPaint = chart.thinGridPaint;
		float y = b;
		// Ten lines from 10% to 100%, each one stepSize above the last.
		for (int i = 10; i <= 100; i += 10) {
			y -= pivotStep;
			canvas.drawLine(l, y, r, y, thinGridPaint);
		}

		y = b;
		final Paint tickPaint = chart.gridPaint;
		// Same positions again, drawn as short ticks of tickLength at the left edge with the
		// stronger grid paint.
		for (int i = 10; i <= 100; i += 10) {
			y -= pivotStep;
			canvas.drawLine(l, y, l + tickLen, y, tickPaint);
		}
	}

	@Override
	public void drawLabels(Canvas canvas) {
		final Paint paint = chart.labelPaint;
		final float pathStep = chart.getPlotHeight() / 100F;
		final float base = chart.getPlotBottom();
		// Half the text height shifts each label down so it centers on its grid line.
		final float verticalCompensation = labelBounds.height() / 2F;
		final float leftMargin =
				chart.leftMargin +
						chart.tickLength +
						chart.labelPadding;

		StringBuilder sb = new StringBuilder(8);
		// Labels 10%, 30%, 50%, 70% and 90%; e.g. 30% sits 30 times plotHeight/100 above the plot
		// bottom.
		for (int i = 10; i < 100; i += 20) {
			sb.append(i).append('%');
			canvas.drawText(sb.toString(), leftMargin, (base - i * pathStep) + verticalCompensation, paint);
			sb.setLength(0);
		}
	}

	@Override
	public boolean appendLabel(long time, StringBuilder sb) {
		final CharSequence relativeTime = DateUtils.getRelativeDateTimeString(context, time, DateUtils.DAY_IN_MILLIS, DateUtils.DAY_IN_MILLIS,
				DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE);
		// With no data, or no point found for the time, only the date is appended.
		if (count == 0) {
			sb.append(relativeTime);
			return true;
		}

		int index = indexAt(time);
		if (index < 0) {
			sb.append(relativeTime);
			return true;
		}

		// Produces text like "75% (date), " followed by the slot average when one exists.
		final byte pathY = values.get(index);
		sb.append(pathY)
				.append("% (")
				.append(relativeTime)
				.append("), ");

		// time / TIME_STEP gives the same slot key that ChartSeries uses.
		Float avg = series.weightedSums.get(time / TIME_STEP);
		if (avg != null) {
			sb.append(resources.getString(R.string.fmt_avg_data, avg, DateHelper.formatDuration(context, TIME_STEP, 1)));
		}
		return true;
	}

	@Override
	public int getLabelWidth() {
		if (stepSize == 0) {
			return 0;
		}
		// 10 while the plot height matches the one seen by onSizeChanged, and 0 before that call.
		return (int) (chart.getPlotHeight() / stepSize);
	}

	@Override
	public void onRangeChanged(long minTime, long maxTime) {
		super.onRangeChanged(minTime, maxTime);
		// Slots are whole half hours since the epoch, e.g. 5,400,000 ms is slot 3.
		series.startSlot = minTime / TIME_STEP;
		series.endSlot = maxTime / TIME_STEP;
	}

	/**
	 * Per-half-hour averages of how fast values change, built once from the loaded points, plus
	 * the paints and scratch paths drawOverlay uses to draw them; after construction weightedSums
	 * holds each slot's average change per 30 minutes.
	 */
	public final class ChartSeries {
		public long startSlot;
		public long endSlot;
		public Paint linePaint;
		public Paint rectPaint;
		public Paint barPaint;
		public Path linePath;
		public Path barPath;
		public float minRatio;
		public float maxRatio;
		public LongSparseArray<Float> weightedSums;
		public LongSparseArray<Float> minuteTotals;

		public long firstSlot;
		public long lastSlot;

		public ArrayList<Float> rectBounds;

		public ChartSeries() {
			int miniCapacity = 48;
			if (count == 0) {
				// Long.MIN_VALUE marks an empty series, and the averaging below is skipped then.
				firstSlot = lastSlot = Long.MIN_VALUE;
			} else {
				long time = timestamps.get(0);
				long lastTime = timestamps.get(count - 1);
				firstSlot = time / TIME_STEP;
				lastSlot = lastTime / TIME_STEP;
				// Capacity is the covered slot count held between 48 and 192, e.g. a span of 300
				// slots gives 192 and one of 10 slots gives 48.
				miniCapacity = Math.max(48, Math.min((int) (lastSlot - firstSlot) + 1, 192));
			}

			startSlot = endSlot = 0L;
			weightedSums = new LongSparseArray<>(miniCapacity);
			minuteTotals = new LongSparseArray<>(miniCapacity);
			minRatio = maxRatio = Float.MAX_VALUE;

			barPaint = new Paint();
			barPaint.setColor(resources.getColor(R.color.bar_fill));
			barPaint.setStyle(Paint.Style.FILL);

			rectPaint = new Paint();
			rectPaint.setColor(resources.getColor(R.color.bar_grid));
			rectPaint.setStyle(Paint.Style.STROKE);
			rectPaint.setStrokeWidth(DisplayUtils.dpToPxFromInt(1));

			linePaint = new Paint();
			linePaint.setColor(resources.getColor(R.color.bar_top_line));
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setStrokeWidth(DisplayUtils.dpToPxFromInt(2));

			barPath = new Path();
			linePath = new Path();
			rectBounds = new ArrayList<>();

			if (count > 0) {
				weightedSums.clear();
				minuteTotals.clear();

				long prevTimeStamp = timestamps.get(0);
				long prevDataIndex = firstSlot;
				float prevValue = values.get(0);

				for (int i = 1; i < count; i++) {
					final long currentTimeStamp = timestamps.get(i);
					final long currentDataIndex = currentTimeStamp / TIME_STEP;
					final float currentValue = values.get(i);
					long delta = currentTimeStamp - prevTimeStamp;

					// Out-of-order timestamps count as no elapsed time, giving a zero rate.
					if (delta < 0) {
						delta = 0;
					}

					final float deltaV = currentValue - prevValue;
					float ratio;
					if (delta == 0) {
						ratio = 0;
					} else {
						// Change per minute: going from 80 to 77 over 360,000 ms gives 60000 /
						// 360000 * -3 = -0.5.
						ratio = (60F * 1000F) / delta * deltaV;
					}
					// gaps of a week or more are not spread over the slots
					if (currentDataIndex - prevDataIndex >= 7 * 24 * 60 /
							(TIME_STEP / (60 * 1000))) {
						// With 30-minute slots the limit is 336 slots; the pair is skipped but
						// still becomes the start of the next interval.
						prevTimeStamp = currentTimeStamp;
						prevValue = currentValue;
						prevDataIndex = currentDataIndex;

						continue;
					}

					// Spreads the interval over every slot it touches, counting only the minutes
					// that fall inside each slot.
					for (long offset = prevDataIndex; offset <= currentDataIndex; offset++) {
						float minutes = 0F;

						if (offset != Long.MIN_VALUE) {
							final long offsetStartTime = offset * TIME_STEP;
							final long offsetEndTime = offsetStartTime + TIME_STEP;

							long beginTimeStamp = offsetStartTime;
							long endTimeStamp = offsetEndTime;
							if (beginTimeStamp < prevTimeStamp) {
								beginTimeStamp = prevTimeStamp;
							}
							if (endTimeStamp > currentTimeStamp) {
								endTimeStamp = currentTimeStamp;
							}
							if (endTimeStamp > beginTimeStamp) {
								minutes = (endTimeStamp - beginTimeStamp) / (60F * 1000F);
							}
						}

						if (minutes == 0) {
							continue;
						}

						// Minutes are totaled even for zero rates, so flat stretches pull the
						// slot's average toward zero.
						Float lastMinutes = minuteTotals.get(offset);
						if (lastMinutes == null) {
							lastMinutes = 0F;
						}
						lastMinutes += minutes;
						minuteTotals.put(offset, lastMinutes);

						// Only nonzero rates create a weightedSums entry, so a slot with no change
						// has no average and draws nothing.
						if (ratio == 0) {
							continue;
						}

						Float sum = weightedSums.get(offset);
						if (sum == null) {
							sum = 0F;
						}

						sum += minutes * ratio;
						weightedSums.put(offset, sum);

					}

					prevTimeStamp = currentTimeStamp;
					prevValue = currentValue;
					prevDataIndex = currentDataIndex;
				}

				minRatio = maxRatio = Float.MAX_VALUE;
				for (long key = firstSlot; key <= lastSlot; key++) {
					Float sum = weightedSums.get(key);
					if (sum == null) {
						continue;
					}

					Float total = minuteTotals.get(key);
					if (total == null) {
						continue;
					}

					// Turns the minute-weighted sum into change per 30 minutes: 20 minutes at -0.5
					// plus 10 flat minutes give -10 * 30 / 30 = -10.
					sum = sum * 30F / total;
					weightedSums.put(key, sum);

					if (sum < minRatio) {
						minRatio = sum;
					}
					if (sum > maxRatio) {
						maxRatio = sum;
					}
				}
			}
		}
	}
}
