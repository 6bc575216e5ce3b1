/*
 * Registers seven named call handlers on the provider base class, keyed by method name.
 * NotyListenerSrvc calls this provider by the names "IsNotificationListenerServiceConnected" and
 * "GetActiveNotifications" when running in debug mode.
 */
package com.lorsaza.gphone.uninstaller.bg.ipc;

import androidx.collection.ArrayMap;

import unnamed.AppContext2;
import unnamed.BgCallProvider;
import unnamed.CacheClearCall;
import unnamed.FlagCallHandler;
import unnamed.UserIdentity;
import unnamed.NotificationQuery;
import unnamed.NotyStateProvider;
import unnamed.ProcessHelper;
import unnamed.SdkGatedCall;
import unnamed.SizeQueryHandler;

public final class MyBpIpcProvider extends UserIdentity {
	/**
	 * Ready exactly when the app context's debugMode flag is set.
	 */
	public static boolean isIpcReady() {
		return AppContext2.getInstance().debugMode;
	}

	@Override
	public boolean onCreate() {
		ProcessHelper.isMainProcess(getContext());
		handlers = new ArrayMap<>();
		// Each key must match the method string passed by callers of ProviderCaller.callProvider.
		registerHandler("GetActiveNotifications", new NotificationQuery());
		registerHandler("IsNotificationListenerServiceConnected", new NotyStateProvider());
		registerHandler("RequestToStopNotificationListenerService", new SdkGatedCall());
		registerHandler("BpIpcRequestToCallNoArgsFunc", new FlagCallHandler());
		registerHandler("RequestToUpdatePurchasedProLicenseFlag", new CacheClearCall());
		registerHandler("GetAppUseTimeOfToday", new SizeQueryHandler());
		registerHandler("GetCategoryUseTimeOfToday", new BgCallProvider());
		return false;
	}
}
