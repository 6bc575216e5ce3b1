package com.lorsaza.gphone.uninstaller.wnd;

import android.content.Context;

import unnamed.UsageLogActivity;

public final class UsageLogOfMonthWnd extends UsageLogActivity {
	public static void start(Context context, long beginTime, long endTime) {
		launch(context, false, UsageLogOfMonthWnd.class, beginTime, endTime);
	}
}
