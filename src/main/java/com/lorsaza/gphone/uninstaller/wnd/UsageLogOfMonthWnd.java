/*
 * Month window of the time-range log; it launches with fromPrefs false and opens on page 0.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.content.Context;

public final class UsageLogOfMonthWnd extends UsageLogOfTimeRangeWnd {
	public static void start(Context context, long beginTime, long endTime) {
		launch(context, false, UsageLogOfMonthWnd.class, beginTime, endTime);
	}
}
