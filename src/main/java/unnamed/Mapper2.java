/*
 * Combines a Mapper and a ValueAwaitable that share the result type R.
 */
package unnamed;

public interface Mapper2<T, R> extends Mapper<T, R>, ValueAwaitable<R> {
   
}
