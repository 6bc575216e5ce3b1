/*
 * Thin wrapper over a LogCache-based delegate. reset disables it, isPermitted returns its write
 * result and getLabel returns its readContent result.
 */
package unnamed;

import android.content.Context;

public class PermissionHelper2 {
	public final RunLogger delegate;

	public interface Listener {
		void consume(String text);
	}

	public PermissionHelper2() {
		this.delegate = new DefaultDelegate();
	}

	/**
	 * Synchronized on the helper; the other two calls are not.
	 */
	public synchronized void reset() {
		delegate.disable();
	}

	public boolean isPermitted(Context context, String packageName) {
		return delegate.write(context, packageName);
	}

	public String getLabel(Context context) {
		return delegate.readContent(context);
	}

	public final class DefaultDelegate extends LogCache {
		public DefaultDelegate() {
		}
	}
}
