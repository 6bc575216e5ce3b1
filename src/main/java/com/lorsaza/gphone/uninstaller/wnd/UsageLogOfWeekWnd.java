/*
 * Week window of the time-range log; it launches with fromPrefs true and restores the stored page.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.content.Context;

public final class UsageLogOfWeekWnd extends UsageLogOfTimeRangeWnd {
	public static void start(Context context, long beginTime, long endTime) {
		launch(context, true, UsageLogOfWeekWnd.class, beginTime, endTime);
	}
}
