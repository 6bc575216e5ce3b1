/*
 * Exposes a column-indexed table as single-column iterators and as a live Set of the keys in
 * column 0. Every access goes through the enclosing instance cast to ArrayBackedCollection and its
 * table, so a subclass that is not one fails with ClassCastException. colValue(row, column)
 * supplies each cell. ArrayMapIterator walks one column by row index, and KeySet reads, counts and
 * removes rows through that same table, so a change made through either shows up in both.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Base for an array-backed map. Its inner views assume the enclosing instance is an
 * ArrayBackedCollection and read that instance's table.
 */
public abstract class ArrayMapBase<K, V> {
	public abstract Map<K, V> toMap();
	public abstract Object colValue(int i, int j);
	public ArrayMapBase<K, V>.KeySet keySet;
	
	public final class ArrayMapIterator<T> implements Iterator<T> {
		public ArrayMapIterator(int col) {
			column = col;
			// The row count is read once here, so rows added or removed afterwards, other than
			// through this iterator's own remove, do not change where iteration stops.
			limit = ((ArrayBackedCollection) ArrayMapBase.this).table.size;
		}
		public boolean canRemove = false;
		public int cursor;
		public final int column;
		public int limit;

		public final boolean hasNext() {
			return cursor < limit;
		}

		public final T next() {
			@SuppressWarnings("unchecked")
			T r = (T) colValue(cursor, column);
			cursor++;
			// Allows exactly one remove after each next.
			canRemove = true;
			return r;
		}

		public final void remove() {
			if (!canRemove) {
				throw new IllegalStateException();
			}
			
			// Steps back to the row just returned and lowers the bound by one, keeping the
			// iterator in step with a table that now holds one row fewer.
			int i = --cursor;
			limit--;
			canRemove = false;
			((ArrayBackedCollection) ArrayMapBase.this).table.removeAt(i);
		}
	}

	public final class KeySet implements Set<K> {
		public final boolean add(K object) {
			throw new UnsupportedOperationException();
		}

		public final boolean addAll(Collection<? extends K> collection) {
			throw new UnsupportedOperationException();
		}

		public final void clear() {
			((ArrayBackedCollection) ArrayMapBase.this).table.clear();
		}

		public final boolean contains(Object object) {
			return ((ArrayBackedCollection) ArrayMapBase.this).table.indexOf(object) >= 0;
		}

		public final boolean containsAll(Collection<?> collection) {
			toMap();
			throw null;
		}

		public final boolean equals(Object object) {
			if (this == object) {
				return true;
			}
			if (object instanceof Set) {
				Set<?> s = (Set<?>) object;
				try {
					return size() == s.size() && containsAll(s);
				} catch (NullPointerException ignored) {
				} catch (ClassCastException ignored) {
				}
			}
			return false;
		}

		public final int hashCode() {
			int result = 0;
			// Sums the key hashes and counts a null key as 0, which is the Set hashCode rule, so
			// the result matches any other set holding the same keys.
			for (int i = ((ArrayBackedCollection) ArrayMapBase.this).table.size - 1; i >= 0; i--) {
				Object key = colValue(i, 0);
				result += key == null ? 0 : key.hashCode();
			}
			return result;
		}

		public final boolean isEmpty() {
			return ((ArrayBackedCollection) ArrayMapBase.this).table.size == 0;
		}

		public final Iterator<K> iterator() {
			// Column 0 holds the keys.
			return new ArrayMapIterator<K>(0);
		}

		public final boolean remove(Object object) {
			int i = ((ArrayBackedCollection) ArrayMapBase.this).table.indexOf(object);
			if (i >= 0) {
				((ArrayBackedCollection) ArrayMapBase.this).table.removeAt(i);
				return true;
			} else {
				return false;
			}
		}

		public final boolean removeAll(Collection<?> collection) {
			toMap();
			throw null;
		}

		public final boolean retainAll(Collection<?> collection) {
			toMap();
			throw null;
		}

		public final int size() {
			return ((ArrayBackedCollection) ArrayMapBase.this).table.size;
		}

		public final Object[] toArray() {
			int s = size();
			Object[] result = new Object[s];
			for (int i = 0; i < s; i++) {
				result[i] = colValue(i, 0);
			}
			return result;
		}

		public final <T> T[] toArray(T[] contents) {
			int s = size();
			// An array that is too small is replaced by a new one of the same component type with
			// exactly s slots; for example, a length-2 array and 3 keys give a new length-3 array.
			if (contents.length < s) {
				@SuppressWarnings("unchecked")
				T[] newArray = (T[]) Array.newInstance(contents.getClass().getComponentType(), s);
				contents = newArray;
			}
			for (int i = 0; i < s; i++) {
				@SuppressWarnings("unchecked")
				T t = (T) colValue(i, 0);
				contents[i] = t;
			}
			// When the caller's array is longer, the slot after the last key is set to null; for
			// example, length 5 and 3 keys set index 3.
			if (contents.length > s) {
				contents[s] = null;
			}
			return contents;
		}
	}
}
