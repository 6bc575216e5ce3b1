/*
 * Adapts a single Iterator to ElementSource; every iterator() call returns that same shared
 * instance.
 */
package unnamed;

import java.util.Iterator;

public final class IterableWrapper implements ElementSource {

    public IterableWrapper (Iterator iterator) {
        this.iterator = iterator;
    }

    @ Override public Iterator iterator() {
        return iterator;
    }

    public final Iterator iterator;

}
