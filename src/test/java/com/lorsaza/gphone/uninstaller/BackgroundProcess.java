package com.lorsaza.gphone.uninstaller;

import android.content.ContentResolver;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import unnamed.AppContext;

/**
 * The host's part for the app's background process (":bg" in the manifest). Android runs the
 * provider there, in a process whose Application knows that it is not the main one; Robolectric
 * runs one process. A call from the main process into a provider of ":bg" is answered as that
 * process answers it: while it runs, the app's process flag (set from the process name) reads
 * "not the main process".
 */
@Implements(ContentResolver.class)
public class BackgroundProcess extends ShadowContentResolver {
	@Implementation
	@Override
	protected Bundle call(Uri uri, String method, String arg, Bundle extras) {
		ProviderInfo provider = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveContentProvider(uri.getAuthority(), 0);
		AppContext app = AppContext.getInstance();
		if (provider == null || app == null || !app.debugMode || provider.processName == null
				|| !provider.processName.endsWith(":bg")) {
			return super.call(uri, method, arg, extras);
		}
		app.debugMode = false;
		try {
			return super.call(uri, method, arg, extras);
		} finally {
			app.debugMode = true;
		}
	}
}
