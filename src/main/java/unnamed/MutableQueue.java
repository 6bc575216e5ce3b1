package unnamed;

import java.util.Queue;

/**
 Mutable queue interface.
 @param <E> The element type.
 */
public interface MutableQueue<E> extends Queue<E> {
}
