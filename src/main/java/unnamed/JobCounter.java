package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

/**
 * The emailed usage report's schedule. At each app init, with the option on and a Gmail account
 * set, yesterday's daily report is queued unless it was sent already, and the job that sends the
 * queued reports is scheduled.
 */
public final class JobCounter {

    public static void init(Context context) {
        if (isJobAllowed(context)) {
            final String email = GmailSender.getSavedEmail(context);
            final long yesterday = DateHelper.startOfDay(DateHelper.subtractDays(System.currentTimeMillis(), 1));
            if (!TextUtils.isEmpty(email) && AutoEmailHelper.getLastSent(context, 1, false) < yesterday) {
                AutoEmailHelper.addPendingReport(context, yesterday, 1, false, email);
            }
        }
        PendingEmailJob.scheduleSafely(context);
    }

    /** In the main process nothing runs until the guard is ready, nor with the option off. */
    public static boolean isJobAllowed(Context context) {
        final ProcessGuard guard = ProcessGuard.getInstance();
        if (guard.isMainProcess(context) && !guard.isReady) {
            return false;
        }
        return PrefWnd.isAutoEmailEnabled(context);
    }
}
