/*
 * Builds a two-category UsageItemList by hand and checks lookup, the total, both sort directions
 * and the share text, run under Robolectric so formatTime gets a real Context.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dashboard's usage by category: totals, order and shares. */
@RunWith(RobolectricTestRunner.class)
public final class UsageItemListTest {

	@Test
	public void categoriesSortByTimeAndShowTheirShare() {
		UsageItemList list = new UsageItemList();
		list.getOrCreate(1).time = 30 * 60000L;
		list.getOrCreate(2).time = 90 * 60000L;
		// getOrCreate has to return the same item for an id, or the times set above would not be
		// kept.
		assertSame(list.getOrCreate(1), list.getOrCreate(1));
		assertEquals(120 * 60000L, list.getTotal());
		UsageItem[] sorted = list.toSortedArray(true);
		assertEquals(2, sorted[0].categoryId);
		// false sorts the other way, so the 30-minute category comes first.
		assertEquals(1, list.toSortedArray(false)[0].categoryId);
		// The leading category has 90 of 120 minutes, which gives 75%.
		assertTrue(sorted[0].formatTime(RuntimeEnvironment.getApplication(), list.getTotal()).endsWith("(75%)"));
	}
}
