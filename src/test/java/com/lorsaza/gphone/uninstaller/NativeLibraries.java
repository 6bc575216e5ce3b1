package com.lorsaza.gphone.uninstaller;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for the app's native libraries: on a device they come with the APK and ReLinker
 * loads them; the JVM host has none, and the one the app asks for, MMKV's, is replaced by the Java
 * stand-in in stubs/, which needs no native code. A load is noted and returns.
 */
@Implements(ReLinker.class)
public class NativeLibraries {
	@Implementation
	protected static void loadLibrary(Context context, String library, String version, ReLinker.LoadListener listener) {
		if (listener != null) {
			listener.success();
		}
	}
}
