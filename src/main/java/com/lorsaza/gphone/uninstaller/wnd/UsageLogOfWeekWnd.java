package com.lorsaza.gphone.uninstaller.wnd;

import android.content.Context;

import unnamed.UsageLogActivity;

public final class UsageLogOfWeekWnd extends UsageLogActivity {
	public static void start(Context context, long beginTime, long endTime) {
		launch(context, true, UsageLogOfWeekWnd.class, beginTime, endTime);
	}
}
