/*
 * Holds one shared anonymous instance of this memberless interface in DEFAULT.
 */
package unnamed;

public interface DefaultMarker {
	DefaultMarker DEFAULT = new DefaultMarker() {
	};
}
