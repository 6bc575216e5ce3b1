/*
 * Returns null for kind 0 or 1. ThrowableUtil caches MISMATCHED and NO_CONSTRUCTOR for exception
 * classes it will not copy.
 */
package unnamed;

public final class NullResultFunction extends LambdaBase implements Function1 {
	public static final NullResultFunction MISMATCHED = new NullResultFunction(0);
	public static final NullResultFunction NO_CONSTRUCTOR = new NullResultFunction(1);
	public final int kind;

	public NullResultFunction(int i) {
		super(1);
		this.kind = i;
	}

	@Override
	public final Object apply(Object th) {
		int i = this.kind;
		if (i == 0) {
			return null;
		}
		if (i == 1) {
			return null;
		}
		throw null;
	}
}
