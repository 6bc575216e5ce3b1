package unnamed;

import java.io.Serializable;

public abstract class LazyDelegate implements NamedFunction, Serializable {

	public static class Sentinel implements Serializable {
		public static final Sentinel INSTANCE = new Sentinel();
	}

	public static final Object SENTINEL = Sentinel.INSTANCE;

	/**
	 * Transient, so deserialization leaves this null; getDelegate then rebuilds it on first use.
	 */
	public transient NamedFunction delegate;
	public final Object marker;

	@Override
	public String getName() {
		// Always throws, so every subclass must override it.
		throw new AbstractMethodError();
	}

	/**
	 * What declares the referenced member. Always throws, so every subclass must override it.
	 */
	public Column getColumn() {
		throw new AbstractMethodError();
	}

	/**
	 * The referenced member's JVM signature. Always throws, so every subclass must override it.
	 */
	public String getDescription() {
		throw new AbstractMethodError();
	}

	public NamedFunction getDelegate() {
		NamedFunction delegate = this.delegate;
		if (delegate == null) {
			delegate = createDelegate();
			this.delegate = delegate;
		}
		return delegate;
	}

	@Override
	public Object call(Object... args) {
		// Only PropertyReferenceImpl subclasses can call this; others throw ClassCastException.
		return ((PropertyReferenceImpl) this).unwrap().call(args);
	}

	public abstract NamedFunction createDelegate();

	public LazyDelegate() {
		Object sentinel = SENTINEL;
		marker = sentinel;
	}
}
