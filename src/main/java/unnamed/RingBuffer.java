/*
 * Holds a 16-slot object array plus head and size counters, both starting at zero.
 */
package unnamed;

public class RingBuffer<T> {

	public Object[] elements = new Object[16];

	public int head = 0;
	public int size = 0;


}
