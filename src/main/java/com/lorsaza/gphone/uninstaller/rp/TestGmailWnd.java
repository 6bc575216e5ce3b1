/*
 * Test screen that previews the daily usage report in a WebView and sends a test email on request.
 * On creation it attaches GmailAuthFragment with the app name, the email scopes and whether
 * GmailSender has a saved address. It then wires two buttons. One builds the report HTML through
 * UsageDao for yesterday at noon and loads it into the WebView. The other hands off to
 * AutoEmailHelper.trySendTestEmail.
 */
package com.lorsaza.gphone.uninstaller.rp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.lorsaza.gphone.uninstaller.R;

import java.util.Calendar;

import unnamed.AppContext2;
import unnamed.AutoEmailHelper;
import unnamed.BaseAdActivity;
import unnamed.DateHelper;
import unnamed.GmailAuthFragment;
import unnamed.GmailSender;
import unnamed.StringUtils2;
import unnamed.UsageDao;

/**
 * Developer screen for previewing the daily report HTML and sending a test email, from the Gmail
 * account the user picks here.
 */
public class TestGmailWnd extends BaseAdActivity {
    /**
     * Starts this screen from the given activity with a plain explicit intent and no extras.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, TestGmailWnd.class);
        activity.startActivity(intent);
    }

    /**
     * Kept as a field so the report button's listener can load new HTML into the same view each
     * time it is tapped.
     */
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ind_test_gmail);
        // The report goes out from the user's Gmail account: with none chosen yet the user picks
        // one, else the access of the chosen one is checked.
        GmailAuthFragment.attach(this, AppContext2.getInstance().getAppName(), AutoEmailHelper.SCOPES,
                GmailSender.getSavedEmail(this) == null);

        webView = (WebView) requireView(R.id.webview);
        // Sets the WebView's default text encoding to UTF-8.
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        Button btnTestGenerateDailyReport = (Button) requireView(R.id.btn_test_generating_daily_report);
        btnTestGenerateDailyReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the report time as yesterday at 12:00, with seconds and milliseconds
                // handed to StringUtils2.toMillis as 0; for example, a tap at 15:30 on day D gives
                // D-1 12:00. Moving back by DAY_OF_YEAR through Calendar.add also crosses month
                // and year starts.
                Calendar cal = DateHelper.getCalendar();
                cal.setTimeInMillis(System.currentTimeMillis());
                cal.add(Calendar.DAY_OF_YEAR, -1);
                cal.set(Calendar.HOUR_OF_DAY, 12);
                cal.set(Calendar.MINUTE, 0);
                long lastScheduled = StringUtils2.toMillis(cal, Calendar.SECOND, 0, Calendar.MILLISECOND, 0);
                CharSequence html = UsageDao.buildDailyReportHtml(TestGmailWnd.this, lastScheduled);
                // A null base URL loads the HTML with no origin, and the mime type and encoding
                // are passed again here because this call does not use the default set above.
                webView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
            }
        });

        Button btnSendGmail = (Button) requireView(R.id.btn_send_gmail);
        btnSendGmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap makes a new send attempt; this screen keeps no state about earlier
                // sends.
                AutoEmailHelper.trySendTestEmail(TestGmailWnd.this);
            }
        });
    }

    @Override
    public String getScreenName() {
        return null;
    }
}
