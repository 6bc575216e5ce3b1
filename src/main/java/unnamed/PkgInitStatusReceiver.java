package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.srvc.PkgInitSrvc;
import com.lorsaza.gphone.uninstaller.wnd.BuildPkgTblWnd;

/**
 * Status of the package-table build (PkgInitSrvc.ACTION_PROGRESS: "s" 1 started, 2 progress with
 * the text in "t", 3 finished) and of the usage-history import ("us" 1 or 2 the task's status, 3
 * progress "ci" of "tt"), shown in BuildPkgTblWnd.
 */
public final class PkgInitStatusReceiver extends BroadcastReceiver {
	public final BuildPkgTblWnd wnd;

	public PkgInitStatusReceiver(BuildPkgTblWnd wnd) {
		this.wnd = wnd;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		if (PkgInitSrvc.ACTION_PROGRESS.equals(intent.getAction())) {
			final int status = intent.getIntExtra("s", 0);
			if (status == 2) {
				final String text = intent.getStringExtra("t");
				if (text != null && wnd.statusView != null) {
					wnd.statusView.setText(text);
				}
			} else if (status == 3) {
				wnd.dbReadyData.setValue(true);
			}
		} else {
			final int status = intent.getIntExtra("us", 0);
			if (status == 3) {
				if (wnd.statusView != null) {
					wnd.statusView.setText(context.getString(R.string.init_act_db_progress,
							intent.getIntExtra("ci", 0), intent.getIntExtra("tt", 0)));
				}
			} else if (status != 0) {
				wnd.statusCodeData.setValue(status);
			}
		}
	}
}
