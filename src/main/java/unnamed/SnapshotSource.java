/*
 * Combines StatsProvider and ElementSource and exposes a ChannelApi of the same element type.
 */
package unnamed;

public interface SnapshotSource<E> extends StatsProvider, ElementSource<E> {
    ChannelApi<E> getCollection();
}
