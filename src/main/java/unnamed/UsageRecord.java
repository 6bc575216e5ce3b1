/*
 * Plain mutable holder for one usage entry: package, names, id, time span and level.
 */
package unnamed;

public final class UsageRecord {
    public String packageName;
    public String label;
    public String name;
    public int id;
    public long startTime;
    public long endTime;
    public int level;
}
