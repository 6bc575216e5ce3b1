/*
 * Runs startup work with the app context: it registers the power-state receiver, asks MainRecv to
 * show today's usage, starts the high-usage bubble only when preferences enable it, and moves
 * BgSrvc to the foreground unless BgSrvc reports itself unsupported.
 */
package unnamed;

import com.lorsaza.gphone.uninstaller.bg.BgSrvc;
import com.lorsaza.gphone.uninstaller.bg.HighUsageBubbleSrvc;
import com.lorsaza.gphone.uninstaller.srvc.MainRecv;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

public final class StartupHook extends TaskExecutor.NoErrorListener {
	@Override
	public void run() {
		AppContext2 instance = AppContext2.getInstance();
		PowerStateReceiver.register(instance);
		MainRecv.sendShowTodayUsage(instance, true);
		if (PrefWnd.isBubbleEnabled(instance)) {
			HighUsageBubbleSrvc.startBubble(instance);
		}
		if (!BgSrvc.isUnsupported(instance)) {
			BgSrvc.enterForeground(instance);
		}
	}
}
