package unnamed;

import java.lang.reflect.Constructor;

/**
 * Copies a throwable through one of its constructors, keeping the original as the cause. kind
 * names the constructor's shape: 0 (String, Throwable), 1 (Throwable), 2 (String), 3 (). Any
 * failure gives null.
 */
public final class ConstructorConverter extends LambdaBase implements Function1 {
	public final int kind;
	public final Constructor constructor;

	public ConstructorConverter(int kind, Constructor constructor) {
		super(1);
		this.kind = kind;
		this.constructor = constructor;
	}

	@Override
	public Object apply(Object value) {
		Throwable e = (Throwable) value;
		try {
			Throwable copy;
			switch (kind) {
				case 0:
					return constructor.newInstance(e.getMessage(), e);
				case 1:
					return constructor.newInstance(e);
				case 2:
					copy = (Throwable) constructor.newInstance(e.getMessage());
					break;
				default:
					copy = (Throwable) constructor.newInstance();
					break;
			}
			copy.initCause(e);
			return copy;
		} catch (Throwable failure) {
			return null;
		}
	}
}
