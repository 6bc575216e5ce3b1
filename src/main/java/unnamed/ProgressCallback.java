/*
 * Forwards restore progress to the InitDbTask at a reduced rate: every tenth item and each of the
 * last five items, reported as current + 1. With total 100, the reported values are 1, 11, …, 91
 * and 96 to 100.
 */
package unnamed;

import android.content.Context;

import com.lorsaza.gphone.uninstaller.bg.BgRecv;

public class ProgressCallback implements AppUsageTracker.RestoreListener {
    public final int total;
    public final BgRecv.InitDbTask host;
    public final Context context;
    public final int extra;
    public ProgressCallback(BgRecv.InitDbTask task, int total, Context context, int extra) {
        this.host = task;
        this.total = total;
        this.context = context;
        this.extra = extra;
    }

    public void onProgress(int current, long lastId) {
        if (current % 10 == 0 || current >= total - 5) {
            host.sendInitProgress(context, current + 1, extra);
        }
    }
}
