/*
 * State that reports whether it is active and its Source, which may be null.
 */
package unnamed;

public interface StateSource {
    Source getSource();

    boolean isActive();
}
