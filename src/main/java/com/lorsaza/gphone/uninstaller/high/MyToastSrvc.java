/*
 * Runs a service that shows a tappable overlay banner for a usage reminder and stops itself when
 * the banner goes away. show checks overlay permission and starts the service with extras. onStart
 * copies those extras into pkgName, categoryId, message and reminderType and attaches the view
 * built once in onCreate. The edit button later reads these fields to open the matching reminder
 * dialog. The timer, the close badge, an outside touch, the edit button and a start without the
 * show flag all end in hide, which removes the view and stops the service.
 */
package com.lorsaza.gphone.uninstaller.high;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaza.gphone.uninstaller.high.ui.HUReminderForAppDlgWnd;
import com.lorsaza.gphone.uninstaller.high.ui.HUReminderForCategoryDlgWnd;
import com.lorsaza.gphone.uninstaller.high.ui.HUReminderForPhoneCheckDlgWnd;
import com.lorsaza.gphone.uninstaller.high.ui.HUReminderForTotalUsageDlgWnd;
import com.lorsaza.gphone.uninstaller.wnd.RuntimePermissionsWnd;
import com.google.firebase.crashlytics.R;

import unnamed.AppThemeUtils;
import unnamed.ForegroundService;
import unnamed.AppUtils;
import unnamed.PermissionUtils;
import unnamed.CommonUtils;

// A clickable toast-like overlay window.
// Start the service to show the toast; hide() removes it and stops the service.
public final class MyToastSrvc extends ForegroundService {
	public WindowManager windowManager;
	public ViewGroup toastView;
	public WindowManager.LayoutParams layoutParams;
	public Handler handler = new Handler();
	public Runnable hideRunnable;
	public long displayDuration;

	public String message;
	public int reminderType;
	public String pkgName;
	public int categoryId;

	@Override
	@SuppressLint("InflateParams")
	public void onCreate() {
		setTheme(AppThemeUtils.getThemeStyleRes(this));
		super.onCreate();
		// 10 × 1000 ms = 10000 ms before hideRunnable fires.
		displayDuration = DateUtils.SECOND_IN_MILLIS * 10;

		hideRunnable = new Runnable() {
			@Override
			public void run() {
				hide();
			}
		};

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Not-focusable plus not-touch-modal lets outside touches reach what lies underneath.
		// Watch-outside-touch still reports them as ACTION_OUTSIDE, which the touch listener below
		// turns into hide.
		layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				CommonUtils.getOverlayWindowType(this),
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.windowAnimations = 0;

		toastView = (ViewGroup) LayoutInflater.from(this).inflate(
				2131493022, null);
		View badge = CommonUtils.findView(toastView, 2131296451);
		CommonUtils.expandTouchArea(badge, 16);
		badge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		toastView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_OUTSIDE:
					hide();
					return true;
				default:
					return false;
				}
			}
		});

		final View edit = CommonUtils.findView(toastView, 2131296457);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Types 0 to 3 open the app, category, total-usage and phone-check dialogs; for
				// any other value the button only hides the banner.
				if (reminderType == 0) {
					HUReminderForAppDlgWnd.show(MyToastSrvc.this, pkgName,
							message, true);
				} else if (reminderType == 1) {
					HUReminderForCategoryDlgWnd.show(MyToastSrvc.this, pkgName,
							categoryId, message, true);
				} else if (reminderType == 2) {
					HUReminderForTotalUsageDlgWnd.launch(MyToastSrvc.this,
							message, true);
				} else if (reminderType == 3) {
					HUReminderForPhoneCheckDlgWnd.launch(MyToastSrvc.this,
							message, true);
				}
				hide();
			};
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (toastView.getWindowToken() != null) {
			hide();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (null == intent) {
			hide();
			return;
		}

		Bundle bun = intent.getExtras();
		if (null == bun) {
			hide();
			return;
		}

		if (!bun.getBoolean("show", false)) {
			hide();
			return;
		}
		pkgName = bun.getString("pkg");
		// A missing category reads as Integer.MIN_VALUE, and a missing reminder type as 0, the
		// per-app case.
		categoryId = bun.getInt("cat", Integer.MIN_VALUE);
		message = bun.getString("txt");
		reminderType = bun.getInt("hu", 0);

		// A non-null window token means the view is already attached. The fields above are still
		// replaced, so the edit button uses the new values, but the icon, text and timer stay as
		// they were.
		if (toastView.getWindowToken() != null) {
			return;
		}

		ImageView icon = (ImageView) CommonUtils.findView(toastView, R.id.icon);
		if (reminderType == 0) {
			// With no package, the app's own icon is shown.
			icon.setImageDrawable(AppUtils.getAppIcon(this,
					null == pkgName ? getPackageName() : pkgName));
		} else if (reminderType == 1) {
			icon.setImageResource(2131230949);
		} else if (reminderType == 2) {
			icon.setImageResource(2131230951);
		} else if (reminderType == 3) {
			icon.setImageResource(2131230950);
		}
		((TextView) CommonUtils.findView(toastView, R.id.title)).setText(Html
				.fromHtml(message));
		// If addView throws, the error is logged and no timer is posted.
		try {
			windowManager.addView(toastView, layoutParams);
			handler.removeCallbacks(hideRunnable);
			handler.postDelayed(hideRunnable, displayDuration);
		} catch (Throwable e) {
			CommonUtils.logError(this, "failed to show toast", e);
		}
	}

	public static void show(Context ctx, String pkg, int category,
			String message, int reminderType) {
		// Without overlay permission the service is not started; only a warning is logged.
		if (!RuntimePermissionsWnd.hasOverlayPermission(ctx)) {
			CommonUtils.logWarning(ctx, "MyToastSrvc: permission not granted!");
			return;
		}

		Intent in = new Intent(ctx, MyToastSrvc.class);
		in.putExtra("show", true);
		in.putExtra("pkg", pkg);
		in.putExtra("cat", category);
		in.putExtra("txt", message);
		in.putExtra("hu", reminderType);
		PermissionUtils.startServiceSafely(ctx, in);
	}

	@SuppressWarnings("deprecation")
	public final void hide() {
		// Cancelling first keeps a pending timer from calling hide again after the service has
		// stopped.
		handler.removeCallbacks(hideRunnable);
		try {
			// removeView throws when the view is not attached, as when hide is reached from
			// onStart before anything was shown; that exception is ignored.
			windowManager.removeView(toastView);
		} catch (Throwable t) {
		}
		stopSelf();
	}

}
