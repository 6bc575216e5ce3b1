/*
 * A Function1 from Throwable to KotlinUnit whose subclasses supply onError to handle a received
 * error.
 */
package unnamed;

public abstract class ThrowableConsumer implements Function1<Throwable, KotlinUnit> {
	public abstract void onError(Throwable error);
}
