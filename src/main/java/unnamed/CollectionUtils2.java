/*
 * Builds sets that compare elements by reference instead of equals, backed by an IdentityHashMap
 * sized from the given expected maximum.
 */
package unnamed;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class CollectionUtils2 {

	public static final <E> Set<E> newIdentitySet(int maxSize) {
		final IdentityHashMap<E, Boolean> map = new IdentityHashMap<>(maxSize);
		return Collections.newSetFromMap(map);
	}

	static {
		try {
			// The reflective lookup's outcome is discarded, and any throwable is swallowed so
			// class loading never fails here.
			ScheduledThreadPoolExecutor.class.getMethod("setRemoveOnCancelPolicy", boolean.class);
		} catch (Throwable ignore) {
		}
	}

}
