/*
 * Iterates the Ints first, first + step, and so on up to last, returning each one boxed.
 */
package unnamed;

import java.util.NoSuchElementException;

/** An iterator over a progression of values of type `Int`.*/

public final class IntProgressionIterator extends ReadOnlyIterator {
    public final int step;
    public final int last;
    public boolean hasNextValue;
    public int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        // A step whose sign points away from last gives an empty iterator, e.g. (5, 1, 1). last
        // must be reachable in whole steps, because next stops only on equality: (1, 7, 3) gives
        // 1, 4, 7.
        if (this.step > 0) {
            this.hasNextValue = first <= last;
        } else {
            this.hasNextValue = first >= last;
        }
        this.next = this.hasNextValue ? first : this.last;
    }

    @Override
    public boolean hasNext() {
        return hasNextValue;
    }

    @Override
    public Object next() {
        int value = this.next;
        // When the iterator is empty, next already equals last, so the first call throws.
        if (value == this.last) {
            if (!this.hasNextValue) {
                throw new NoSuchElementException();
            }
            this.hasNextValue = false;
        } else {
            this.next = value + this.step;
        }
        return value;
    }
}
