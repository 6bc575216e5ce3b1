/*
 * Orders file names by the timestamps stored for them in the map, newest first.
 */
package unnamed;

import androidx.collection.ArrayMap;

import java.util.Comparator;

public final class TimestampComparator implements Comparator
{
	public final ArrayMap timestamps;

	public TimestampComparator(ArrayMap timestamps) {
		this.timestamps = timestamps;
	}

	@SuppressWarnings("UnnecessaryUnboxing")
	@Override
	public int compare(Object lhs, Object rhs)
	{
		final String leftFileName = (String) lhs;
		final String rightFileName = (String) rhs;
		// A name that is absent from the map or mapped to null counts as timestamp 0, so it sorts
		// after every file with a positive timestamp. Keys must be Strings and values Longs, or
		// the casts throw.
		final Long leftTimestamp = (Long) timestamps.getOrDefault(leftFileName, null);
		final Long rightTimestamp = (Long) timestamps.getOrDefault(rightFileName, null);

		long lhsTimestamp = (leftTimestamp != null) ? leftTimestamp.longValue() : 0;
		long rhsTimestamp = (rightTimestamp != null) ? rightTimestamp.longValue() : 0;

		// sort descending, which means rhs comes before lhs
		return -DumpWriter.compareLongs(lhsTimestamp, rhsTimestamp);
	}
}
