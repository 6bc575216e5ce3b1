package unnamed;

/**
 * The usage record.
 */
public final class UsageRecord2 {
    /**
     * The row ID.
     */
    public long rowId;
    /**
     * The start time.
     */
    public long startTime;
    /**
     * The duration.
     */
    public long usedTime;
    /**
     * The end time.
     */
    public long endTime;
    /**
     * 使用次数
     */
    public int count;
    /**
     * The data type.
     */
    public int type;
    /**
     * The category of a per-category row (fcat).
     */
    public int level;
    /**
     * The hint for sorting.
     */
    public int sortOrder;
    /**
     * The title.
     */
    public String title;
    /**
     * The summary.
     */
    public String summary;
    /**
     * The package.
     */
    public String packageName;
}
