/*
 * Lets a BinaryHeap record which heap holds an element and at which slot.
 */
package unnamed;

public interface HeapNode {
    void setHeapIndex(int i);

    int getHeapIndex();

    BinaryHeap<?> getHeap();

    void setHeap(BinaryHeap<?> h);
}
