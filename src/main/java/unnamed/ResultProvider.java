package unnamed;

/**
 * A NamedFunction of R whose Listener is a Callback with no extra members.
 */
public interface ResultProvider<R> extends NamedFunction<R> {
	interface Listener<R> extends Callback {
	}
}
