/*
 * Tests for ChartRenderer's record bookkeeping, with every drawing and touch hook stubbed out so
 * only the timestamp logic runs: which indexes setViewport keeps, which record indexAt finds for a
 * time, and what getRange reports.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The record range of a chart layer: the records in view (plus one on each side) and the record
 * in effect at a time.
 */
@RunWith(RobolectricTestRunner.class)
public final class ChartRendererTest {

	private static ChartRenderer layer(long... times) {
		ChartRenderer r = new ChartRenderer(RuntimeEnvironment.getApplication(), times.length) {
			@Override public void measureLabel(Rect outBounds) {}
			@Override public void drawUnderlay(Canvas canvas) {}
			@Override public void drawOverlay(Canvas canvas) {}
			@Override public void drawInBounds(Canvas canvas, float x0, float y0, float x1, float y1) {}
			@Override public void drawLabels(Canvas canvas) {}
			@Override public boolean appendLabel(long time, StringBuilder builder) { return false; }
			@Override public int getLabelWidth() { return 0; }
			@Override public void attach() {}
			@Override public void detach() {}
			@Override public void onTouchStart() {}
			@Override public void onTouchEnd() {}
		};
		for (long t : times) {
			r.timestamps.add(t);
		}
		r.count = times.length;
		return r;
	}

	@Test
	public void viewportTakesTheRecordsInItAndOneOnEachSide() {
		ChartRenderer r = layer(10, 20, 30, 40, 50);
		// Over 10..50, the window 25..40 holds 30 and 40 at indexes 2 and 3; one record on each
		// side widens it to 1..4. A window before every record clamps both ends to 0.
		r.setViewport(25, 40);
		assertEquals(1, r.firstIndex);
		assertEquals(4, r.lastIndex);
		r.setViewport(0, 5);
		assertEquals(0, r.firstIndex);
		assertEquals(0, r.lastIndex);
	}

	@Test
	public void recordInEffectAtATime() {
		ChartRenderer r = layer(10, 20, 30);
		// indexAt gives the last record at or before the time: 5 precedes all and gives -1, 10
		// hits index 0 exactly, 29 still falls under 20, and 100 under the last record.
		assertEquals(-1, r.indexAt(5));
		assertEquals(0, r.indexAt(10));
		assertEquals(1, r.indexAt(29));
		assertEquals(2, r.indexAt(100));
	}

	@Test
	public void rangeIsFirstAndLastRecord() {
		long[] range = new long[2];
		// An empty layer reports no range and returns false.
		assertFalse(layer().getRange(range));
		assertTrue(layer(10, 20, 30).getRange(range));
		assertEquals(10, range[0]);
		assertEquals(30, range[1]);
	}
}
