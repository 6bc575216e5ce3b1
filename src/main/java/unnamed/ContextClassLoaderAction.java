/*
 * A PrivilegedAction that returns the current thread's context class loader, or null when a
 * SecurityException prevents reading it.
 */
package unnamed;

import java.security.PrivilegedAction;

public final class ContextClassLoaderAction implements PrivilegedAction
	{
		public Object run()
		{
			ClassLoader cl = null;

			try
			{
				cl = Thread.currentThread().getContextClassLoader();
			}
			catch (SecurityException ignore)
			{}

			return cl;
		}
	}
