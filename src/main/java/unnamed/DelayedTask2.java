package unnamed;

import android.content.Intent;

import com.lorsaza.gphone.uninstaller.bg.BgSrvc;

/**
 * Started a while after BgSrvc on devices where it cannot use its own notifications: starts
 * BgSrvc.MySrvc, which shows a placeholder notification and stops itself at once.
 */
public final class DelayedTask2 implements Runnable {
	public final BgSrvc.ContextHandler handler;

	public DelayedTask2(BgSrvc.ContextHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			handler.appContext.startService(new Intent(handler.appContext, BgSrvc.MySrvc.class));
		} catch (Exception e) {
			CommonUtils.logError(handler.appContext, "start placeholder service", e);
		}
	}
}
