package com.lorsaza.gphone.uninstaller.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import unnamed.AutoEmailHelper;
import unnamed.DateHelper;
import unnamed.GmailSender;

/**
 * J34: the emailed usage report. The report is built and the mail made for real; Gmail itself is a
 * service that is not rebuilt, so the send fails and the report waits for the next try.
 */
@RunWith(RobolectricTestRunner.class)
public final class EmailReportTest {

    /** A report that cannot be sent stays queued; once sent it leaves the queue. */
    @Test
    public void aReportStaysQueuedUntilItIsSent() {
        Context context = RuntimeEnvironment.getApplication();
        PrefWnd.putBool(context, "auto_email", true);
        context.getSharedPreferences("bl_gmail", Context.MODE_PRIVATE).edit()
                .putString("a_email", "me@example.com").commit();
        long yesterday = DateHelper.startOfDay(DateHelper.subtractDays(System.currentTimeMillis(), 1));
        AutoEmailHelper.addPendingReport(context, yesterday, 1, false, "me@example.com");
        String key = AutoEmailHelper.reportKey(yesterday, 1, false);

        GmailSender client = AutoEmailHelper.createEmailClient(context);
        String error = AutoEmailHelper.sendEmail(context, client, yesterday, 1, false, "me@example.com");

        assertNotNull(error);
        assertEquals(Collections.singleton(key), AutoEmailHelper.getPendingKeys(context));

        AutoEmailHelper.updateSummaryStamp(context, yesterday, 1, false);
        assertNull(AutoEmailHelper.getPendingKeys(context));
    }
}
