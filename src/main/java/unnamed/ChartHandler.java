/*
 * Handler bound to the looper of the thread that creates it. On message 100 it reports the chart's
 * cursor time to the chart's listener.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.lorsaza.gphone.uninstaller.comm.ChartView;

public class ChartHandler extends Handler {
    public final ChartView chartView;

    public ChartHandler(ChartView view) {
        super();
        this.chartView = view;
    }

    @Override
    public void handleMessage(Message msg) {
        // A null window token means the view is detached, so no time is reported after the chart
        // has left the screen.
        if (msg.what == 100 && chartView.getWindowToken() != null && chartView.listener != null) {
            chartView.listener.onTimeSelected(chartView.cursorTime);
        }
    }
}
