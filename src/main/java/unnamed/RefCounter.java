package unnamed;

import androidx.collection.SimpleArrayMap;

/** Reference counts per cache key. */
public final class RefCounter
{
	/** Singleton instance. */
	public static final RefCounter INSTANCE = new RefCounter();

	/** Reference counts, by CacheKey. */
	public static final SimpleArrayMap<CacheKey, Integer> counts = new SimpleArrayMap<>();

	/** @param key The key to increment the count for. */
	public final int increment(final CacheKey key)
	{
		int value = 0;
		// Every access locks counts, because SimpleArrayMap has no synchronization of its own.
		synchronized (counts)
		{
			Integer count = counts.getOrDefault(key, null);
			// The first increment of a key stores 1.
			if (count == null) value = 1;
			else value = 1 + count;
			counts.put(key, value);
		}
		return value;
	}

	/** @param key The key to retrieve the count for. */
	public final int count(final CacheKey key)
	{
		int value = 0;
		synchronized (counts)
		{
			Integer count = counts.getOrDefault(key, null);
			if (count == null) value = 0;
			else value = count;
		}
		return value;
	}

	/** @param key The key to decrement the count for. */
	public final int decrement(final CacheKey key)
	{
		int countVal = 0;
		synchronized (counts)
		{
			Integer count = counts.getOrDefault(key, null);
			// Decrementing an unknown key returns 0 and leaves the map unchanged.
			if (count == null) countVal = 0;
			else
			{
				countVal = count - 1;
				// A key whose count reaches zero is removed, so the map only holds positive
				// counts.
				if (countVal == 0) counts.remove(key);
				else counts.put(key, countVal);
			}
		}
		return countVal;
	}
}
