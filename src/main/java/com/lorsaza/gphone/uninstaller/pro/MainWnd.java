package com.lorsaza.gphone.uninstaller.pro;

import android.content.Context;
import android.provider.Settings;

import unnamed.StartupActivity;

/**
 * The launcher: runs the startup steps, then opens the start window chosen in the settings.
 */
public final class MainWnd extends StartupActivity {
	/**
	 * The salt of the licence cache's obfuscation. The first commit does not hold it; any fixed
	 * value serves, since the cache is only read back on the device that wrote it.
	 */
	public static final byte[] keyBytes = {83, -12, 7, 101, -66, 20, 91, -3, 48, 115, -88, 2, 64, -29, 17, 72, -101, 36, 9, 55};

	/** The device id that, with the package name, keys the licence cache. */
	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	public boolean isStepReady() {
		return !isFinishing();
	}
}
