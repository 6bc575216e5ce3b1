/*
 * Immutable holder of a single StateSource.
 */
package unnamed;

public final class ValueHolder {
    public final StateSource value;

    public ValueHolder(StateSource source) {
        value = source;
    }
}
