/*
 * Holds shared empty arrays and a binary search over the first size elements of an ascending int
 * array.
 */
package unnamed;

public final class ArrayUtils {
	public static final int[] EMPTY_INTS = new int[0];
	public static final Object[] EMPTY_OBJECTS = new Object[0];

	public static int binarySearch(int[] array, int size, int value) {
		int lo = 0, hi = size - 1;

		while (lo <= hi) {
			// The unsigned shift keeps the midpoint correct even when lo + hi overflows int.
			final int mid = (lo + hi) >>> 1;
			final int midVal = array[mid];
			if (midVal < value) {
				lo = mid + 1;
			} else if (midVal > value) {
				hi = mid - 1;
			} else {
				return mid;
			}
		}
		// A miss returns the complemented insertion point: searching 4 in {1,3,5} ends with lo 2
		// and returns -3, and size 0 returns -1.
		return ~lo;
	}
}
