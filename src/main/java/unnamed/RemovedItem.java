/*
 * Wraps an item marked as removed; toString renders it as Removed[item].
 */
package unnamed;

public final class RemovedItem {
    public final Transformer item;

    public RemovedItem(Transformer item) {
        this.item = item;
    }

    @Override
    public String toString() {
        return StringUtils2.newBuilder("Removed[")
            .append(item)
            .append(']')
            .toString();
    }
}
