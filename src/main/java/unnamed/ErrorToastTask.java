/*
 * Task that shows a long toast naming the app and reporting an unknown error, but only while the
 * app is in the foreground.
 */
package unnamed;

import android.app.Application;
import android.widget.Toast;

public class ErrorToastTask extends TaskExecutor.NoErrorListener {
    @Override
    public void onRun() {
        final String text;

        // Any Throwable from building or showing the toast is dropped, so the task never fails.
        try {
            Application application = AppContext.getInstance();
            // Nothing is shown when the app is in the background.
            if (ForegroundUtils.isAppForeground(application)) {
                text = application.getString(R.string.bl_unkown_error_happens, AppLabels.getAppLabel(application));
                Toast.makeText(application, text, Toast.LENGTH_LONG).show();
            }
        } catch (Throwable t) {
            // ignore
        }
    }
}
