package unnamed;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Lifts the platform's restriction on non-SDK (hidden) members for this process: the runtime's
 * setHiddenApiExemptions is called with the prefix "L" (every class), looked up through reflection
 * on reflection so that the lookup itself is not filtered.
 */
public final class HiddenApiExemptions {
	/**
	 * @return 0 on success (and below Android P, where nothing is restricted), -1 on failure
	 */
	public static int exemptHiddenApis() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return 0;
		}
		try {
			final Method forName = Class.class.getDeclaredMethod("forName", String.class);
			final Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
			final Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
			final Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
			final Method setExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "setHiddenApiExemptions",
					new Class[]{String[].class});
			final Object runtime = getRuntime.invoke(null);
			setExemptions.invoke(runtime, new Object[]{new String[]{"L"}});
			return 0;
		} catch (Throwable e) {
			return -1;
		}
	}
}
