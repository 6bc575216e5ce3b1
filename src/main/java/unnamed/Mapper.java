/*
 * Joins ResultProvider and Function1; asLookup returns a listener-typed counterpart.
 */
package unnamed;

public interface Mapper<T, R> extends ResultProvider<R>, Function1<T, R> {

    R get(T value);

    interface Lookup<T, R> extends ResultProvider.Listener<R>, Function1<T, R> {
    }

    Lookup<T, R> asLookup();
}
