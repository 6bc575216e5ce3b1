/*
 * Keeps HeapNode elements as an array-backed min-heap ordered by compareTo, with the root at slot
 * 0 and the children of slot i at 2i+1 and 2i+2. Each element stores its heap and its slot, and
 * swap keeps the slot current, so remove finds a node without searching. poll, peek and remove
 * lock the heap; add does not. The assertion checks run only when kotlinx coroutines debug
 * assertions are enabled.
 */
package unnamed;

import kotlinx.coroutines.DebugKt;

import java.util.Arrays;

public class BinaryHeap<T extends HeapNode & Comparable<? super T>> {

    /**
     * Allocated on the first add with 4 slots and doubled when full (4, 8, 16); the slots from
     * _size onward hold null.
     */
    public T[] heap; // implemented with a dynamic array

    public volatile int _size = 0;

    public final void swap(int i, int j) {
        T t = heap[j];
        t.setHeapIndex(i);
        heap[i].setHeapIndex(j);
        heap[j] = heap[i];
        heap[i] = t;
    }

    public final T first() {
        // Null before the first add and also once the heap is empty, because removeAt clears each
        // vacated slot.
        return heap != null ? heap[0] : null;
    }


    /**
     * Moves a node up while its parent compares greater; a node starting at slot 5 is compared
     * with slot 2, then with slot 0.
     */
    public final void siftUp(int node) {
        for (; node > 0; ) {
            int parent = (node - 1) / 2;
            if (heap[parent].compareTo(heap[node]) <= 0) {
                return;
            }
            swap(node, parent);
            node = parent;
        }
    }

    public final boolean remove(T node) {
        synchronized (this) {
            BinaryHeap<?> nodeHeap = node.getHeap();
            if (nodeHeap == null) {
                return false; // not in any heap
            }
            else {
                int index = node.getHeapIndex();
                if (DebugKt.getASSERTIONS_ENABLED() && index < 0) {
                    throw new AssertionError();
                }
                removeAt(index);
                return true;
            }
        }
    }

    public final void add(T node) {
        if (DebugKt.getASSERTIONS_ENABLED() && node.getHeap() != null) {
            throw new AssertionError();
        }
        node.setHeap(this);
        if (heap == null) {
            heap = (T[]) new HeapNode[4];
        } else if (_size >= heap.length) {
            heap = Arrays.copyOf(heap, _size * 2);
        }
        int i = _size++;
        heap[i] = node;
        node.setHeapIndex(i);
        siftUp(i);
    }

    public final T poll() {
        T t;
        synchronized (this) {
            t = _size > 0 ? removeAt(0) : null;
        }
        return t;
    }

    public final T peek() {
        T t;
        synchronized (this) {
            t = first();
        }
        return t;
    }

    /**
     * Swaps slot i with the last element and restores order, moving the new occupant up if it is
     * smaller than its parent and otherwise down toward the smaller child. The node returned is
     * the one first at slot i0, left in the vacated last slot with its heap and index cleared.
     * Removing slot 0 from five elements swaps slots 0 and 4, then sifts down within slots 0 to 3.
     */
    public final T removeAt(int i0) {
        if (DebugKt.getASSERTIONS_ENABLED() && _size <= 0) {
            throw new AssertionError();
        }
        T[] h = this.heap;
        --_size;
        int i = i0;
        if (i < _size) {
            swap(i, _size);
            int parent = (i - 1) / 2;
            if (i > 0 && h[i].compareTo(h[parent]) < 0) {
                swap(i, parent);
                siftUp(parent);
            } else
                for (; ; ) {
                    int left = 2 * i + 1;
                    if (left >= _size)
                        break;
                    T[] h2 = heap;
                    int right = left + 1;
                    if (right < _size && h2[right].compareTo(h2[left]) < 0)
                        left = right;
                    if (h2[i].compareTo(h2[left]) <= 0)
                        break;
                    swap(i, left);
                    i = left;
                }
        }
        T node = h[_size];
        if (DebugKt.getASSERTIONS_ENABLED() && node.getHeap() != this) {
            throw new AssertionError();
        }
        node.setHeap(null);
        node.setHeapIndex(-1);
        h[_size] = null;
        return node;
    }
}
