package com.lorsaza.gphone.uninstaller.pro;

import unnamed.StartupActivity;

/**
 * The launcher: runs the startup steps, then opens the start window chosen in the settings.
 */
public final class MainWnd extends StartupActivity {
	@Override
	public boolean isStepReady() {
		return !isFinishing();
	}
}
