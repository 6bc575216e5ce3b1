package unnamed;

/**
 * The usage limit of one category: a row of h_usage_cat (cid, hu_time, lc_time). -1 in a time
 * means the value is not set.
 */
public final class ByteRange {
    public final int category;
    /** hu_time: the daily limit in ms. */
    public long huTime;
    /** lc_time: the time of the next check, -1 when reminders are off. */
    public long lcTime;

    public ByteRange(int category, long huTime, long lcTime) {
        this.category = category;
        this.huTime = huTime;
        this.lcTime = lcTime;
    }
}
