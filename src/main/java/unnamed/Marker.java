/*
 * An empty abstract base that only implements Markable.
 */
package unnamed;

public abstract class Marker implements Markable {
}
