/*
 * Abstract callback whose single method receives a reported Throwable.
 */
package unnamed;

public abstract class ErrorCallback {
	public abstract void onError(Throwable t);
}
