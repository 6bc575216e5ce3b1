package unnamed;

public final class TimedEntry {
    public final String key;
    public long timestamp;
    public long expiry; // -1: never expiry

    public TimedEntry(String key, long timestamp, long expiry) {
        this.key = key;
        this.timestamp = timestamp;
        this.expiry = expiry;
    }

    /**
     * Only exactly -1 means "never expires". Other negative values do not.
     */
    public boolean isNeverExpiring() {
        return (expiry == -1L);
    }
}
