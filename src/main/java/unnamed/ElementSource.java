package unnamed;

import java.util.Iterator;

/**
 * A source of elements which can be iterated over.
 *
 */
public interface ElementSource<T> {

	/** Returns an iterator over the elements this object contains. */
	public Iterator<T> iterator();
}
