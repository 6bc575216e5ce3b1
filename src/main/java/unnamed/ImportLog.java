/*
 * Configures the inherited delegate with import.log and 4096. readLog then goes to getLabel and
 * writeLog to isPermitted, each synchronized on this instance.
 */
package unnamed;

import android.content.Context;

/**
 * Log file of imports.
 */
public final class ImportLog extends PermissionHelper2 implements AppUsageTracker.RestoreListener {
	public Context context;

	public ImportLog(Context context) {
		this.context = context;
		delegate.configure("import.log", 4096, false);
	}

	public synchronized String readLog() {
		return getLabel(context);
	}

	public synchronized boolean writeLog(String log) {
		return isPermitted(context, log);
	}
}
