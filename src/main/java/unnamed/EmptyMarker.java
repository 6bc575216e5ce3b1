/*
 * Marker interface with a single shared anonymous instance, EMPTY, which compares by identity.
 */
package unnamed;

public interface EmptyMarker {
    EmptyMarker EMPTY = new EmptyMarker() {};
}
