/*
 * Lock-free queue that stores elements in Segment objects of capacity 8. The current segment is
 * held in _cur, which changes only through curUpdater's compare-and-set. addLast, removeFirst and
 * close each work on the segment they read; when that segment signals it is done, they try to
 * advance _cur to cur.next() and loop. A failed compare-and-set means another thread has already
 * moved _cur.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class ConcurrentQueue<E> {
    public static final AtomicReferenceFieldUpdater curUpdater =
      AtomicReferenceFieldUpdater.newUpdater(ConcurrentQueue.class, Object.class, "_cur");

    public volatile Object _cur;

    public ConcurrentQueue(boolean singleConsumer) {
        _cur = new Segment<>(8, singleConsumer);
    }

    public final boolean addLast(E element) {
      while (true) {
        Segment cur = (Segment)_cur;
        // A result of 0 means the element was stored, 1 means move on to the next segment, and 2
        // makes addLast return false.
        switch (cur.addLast(element)) {
            case 0:
                return true;
            case 1:
                curUpdater.compareAndSet(this, cur, cur.next());
                break;
            case 2:
                return false;
        }
      }
    }

    public final E removeFirst() {
        while (true) {
          Segment cur = (Segment)_cur;
          Object result = cur.peekItem();
          if (result != Segment.EMPTY) return (E)result;

          curUpdater.compareAndSet(this, cur, cur.next());
        }
    }

    public final int size() {
        long state = ((Segment)_cur)._state;
        // head index in the low 30 bits, tail index in the next 30 bits
        int head = (int) (state & 0x3fffffffL);
        int tail = (int) ((state & 0xfffffffc0000000L) >> 30);
        // The mask keeps the count within 30 bits. For example, head 7 and tail 10 give 3.
        return (tail - head) & 0x3fffffff;
    }

    public final void close() {
        while (true) {
          Segment cur = (Segment)_cur;
          if (cur.close()) return;
          curUpdater.compareAndSet(this, cur, cur.next());
        }
    }
}
