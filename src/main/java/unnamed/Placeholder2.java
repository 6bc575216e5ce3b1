/*
 * Abstract type with an empty listener interface and a shared empty instance.
 */
package unnamed;

public abstract class Placeholder2 {
    public interface Listener {
    }

    public static final Placeholder2 EMPTY = new Placeholder2() {
    };
}
