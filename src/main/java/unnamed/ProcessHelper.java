/*
 * Finds and caches the current process name and a short suffix for it, tells whether this is the
 * main process or one ending in ":bg", ends the process, and tests for the main thread. Both
 * cached names are filled once under the class lock by initProcessNames, which getProcessName and
 * getProcessSuffix call before reading the fields under the same lock.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

public final class ProcessHelper {
	public static String processName;
	public static String processSuffix;

	public static boolean isMainProcess(Context context) {
		if (context == null) {
			//Don't know the result, return true
			return true;
		}
		// The main process is the one whose name equals the package name.
		return getProcessName(context).equals(context.getPackageName());
	}

	public static String getProcessSuffix(Context context) {
		initProcessNames(context);
		synchronized (ProcessHelper.class) {
			return processSuffix;
		}
	}

	public static void initProcessNames(Context context) {
		synchronized (ProcessHelper.class) {
			if (processName == null) {
				String procName = null;
				// From API 28 the name comes from Application.getProcessName. Earlier versions
				// scan the running app processes for the entry whose pid matches this process.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					procName = Application.getProcessName();
				} else {
					int pid = Process.myPid();
					ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					if (manager != null) {
						List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
						if (null != processes && processes.size() > 0) {
							for (ActivityManager.RunningAppProcessInfo process : processes) {
								if (null == process) {
									continue;
								}
								if (null != process.processName && pid == process.pid) {
									procName = process.processName;
									break;
								}
							}
						}
					}
				}
				processName = procName;
				// If no name was found, the package name is used, so processName is non-null after
				// this block and the process then counts as the main one.
				if (TextUtils.isEmpty(processName)) {
					processName = context.getPackageName();
				}
			}
			// Suffix examples with package com.x: process com.x:bg gives "bg", process com.x gives
			// "main", and a name that doesn't start with the package is kept whole.
			if (processSuffix == null) {
				String packageName = context.getPackageName();
				if (processName.startsWith(packageName)) {
					String name = processName.substring(packageName.length());
					if (name.startsWith(":") || name.startsWith(".")) {
						name = name.substring(1);
					}
					if (name.length() == 0) {
						name = "main";
					}
					processSuffix = name;
				} else {
					processSuffix = processName;
				}
			}
		}
	}

	public static boolean isMainOrBgProcess(Context context) {
		if (context == null) {
			//Don't know the result, return true
			return true;
		}
		return isMainOrBgProcessName(context, getProcessName(context));
	}

	public static void killProcessAndExit() {
		try {
			Process.killProcess(Process.myPid());
			// Exit status 10 follows killProcess as a second way to end the process; any throwable
			// from either call is ignored.
			System.exit(10);
		} catch (Throwable ignore) {
		}
	}

	public static boolean isMainOrBgProcessName(Context context, String processName) {
		if (context == null) {
			//Fail open
			return true;
		}
		if (processName == null) {
			//Don't know the result, return true
			return true;
		}
		// True for the main process name or any name ending in ":bg".
		return processName.equals(context.getPackageName()) || processName.endsWith(":bg");
	}

	public static String getProcessName(Context context) {
		initProcessNames(context);
		synchronized (ProcessHelper.class) {
			return processName;
		}
	}

	public static boolean isCurrentMainThread() {
		// Looper.isCurrentThread needs API 23; older versions compare the main looper's thread
		// with the current thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Looper.getMainLooper().isCurrentThread();
		} else {
			return isMainThread(Thread.currentThread());
		}
	}

	public static boolean isMainThread(Thread thread) {
		return Looper.getMainLooper().getThread() == thread;
	}
}
