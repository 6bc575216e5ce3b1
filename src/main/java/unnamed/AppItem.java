package unnamed;

/**
 * An installed app in a list: its package and label, and, for the usage-limit list, its limit row
 * (entry), its average daily usage and whether the user changed it.
 */
public final class AppItem {
    public final String packageName;
    public final String label;
    /** The app's h_usage row; key is the package. */
    public final TimedEntry entry;
    /** Average daily usage in ms, -1 while not known. */
    public long avgUsage = -1;
    /** Set when the user changed the entry, so that it gets written back. */
    public boolean selected;

    public AppItem(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
        this.entry = new TimedEntry(packageName, -1, -1);
    }
}
