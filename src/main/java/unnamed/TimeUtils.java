/*
 * Holds two coroutine marker symbols and a saturating conversion from milliseconds to nanoseconds.
 */
package unnamed;

import kotlinx.coroutines.internal.Symbol;

public final class TimeUtils {


    public static final Symbol REMOVED_TASK = new Symbol("REMOVED_TASK");
    public static final Symbol CLOSED_EMPTY = new Symbol("CLOSED_EMPTY");


    /**
     * Converts given time duration from milliseconds to nanoseconds
     */
    public static final long millisToNanos(long timeMillis) {
        // Example: 5 gives 5_000_000, and 0 or a negative value gives 0. From 9_223_372_036_854
        // upward the result is capped at Long.MAX_VALUE.
        return timeMillis > 0L ? (timeMillis >= (Long.MAX_VALUE / 1_000_000) ? Long.MAX_VALUE : timeMillis * 1_000_000L) : 0L;
    }
}
