package unnamed;

/**
 * Passes the host and key through to KeyedEntry unchanged.
 */
public final class LabeledEntry extends KeyedEntry {
    public LabeledEntry(EntryHost preference, String key) {
        super(preference, key);
    }
}
