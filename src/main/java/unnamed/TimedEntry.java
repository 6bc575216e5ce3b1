package unnamed;

/**
 * The usage limit of one app: a row of h_usage (pid, hu_time, lc_time). -1 in a time means the
 * value is not set.
 */
public final class TimedEntry {
    public final String key;
    /** hu_time: the daily limit in ms; -1 takes the limit from the settings. */
    public long huTime;
    /** lc_time: the time of the next check, -1 when reminders are off. */
    public long lcTime;

    public TimedEntry(String key, long huTime, long lcTime) {
        this.key = key;
        this.huTime = huTime;
        this.lcTime = lcTime;
    }

    /**
     * Only exactly -1 means "no reminders". Other negative values do not.
     */
    public boolean isNeverExpiring() {
        return (lcTime == -1L);
    }
}
