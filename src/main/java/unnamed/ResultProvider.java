package unnamed;

/**
 * A Source2 of R whose Listener is a Callback with no extra members.
 */
public interface ResultProvider<R> extends Source2<R> {
	interface Listener extends Callback {
	}
}
