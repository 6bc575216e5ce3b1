/*
 * Caches the processor count once, when the class loads, and reads system properties, returning
 * null when access is denied.
 */
package unnamed;

public final class SystemUtils
{
	public static final int cpuCount = Runtime.getRuntime().availableProcessors();

	public static String getSystemProperty(String key)
	{
		try
		{
			return System.getProperty(key);
		}
		catch (SecurityException ignored)
		{
			return null;
		}
	}
}
