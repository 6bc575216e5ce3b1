package unnamed;

import java.io.Serializable;

/**
 * Container to ease passing around a tuple of two objects. This object provides a sensible
 * implementation of equals(), returning true if equals() is true on each of the contained
 * objects.
 */
public final class Pair2<A, B> implements Serializable {
	public final A first;
	public final B second;

	public Pair2(A a, B b) {
		this.first = a;
		this.second = b;
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}

	@Override
	public boolean equals(Object o) {
		// && binds tighter than ||, so this reads as same instance, or a Pair2 with both
		// components equal. instanceof is false for null.
		return this == o || o instanceof Pair2
				&& ExceptionUtils.equalsNullSafe(first, ((Pair2<?, ?>)o).first)
				&& ExceptionUtils.equalsNullSafe(second, ((Pair2<?, ?>)o).second);
	}

	@Override
	public int hashCode() {
		// Null components add 0, so (null, null) hashes to 0.
		return 31 * (first != null ? first.hashCode() : 0) + (second != null ? second.hashCode() : 0);
	}
}
