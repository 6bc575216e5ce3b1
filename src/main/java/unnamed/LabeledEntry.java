package unnamed;

/**
 * One name's entries in a shared store: keys are kept under the name as their prefix.
 */
public final class LabeledEntry extends PrefStore2 {
    public LabeledEntry(KeyValueStore store, String key) {
        super(store, key);
    }
}
