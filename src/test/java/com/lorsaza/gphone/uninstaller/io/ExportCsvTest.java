package com.lorsaza.gphone.uninstaller.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorsaza.gphone.uninstaller.Host;
import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.wnd.CheckyLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.ExportToCsvWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import com.evernote.android.job.DailyJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import unnamed.AutoExportJobs;
import unnamed.CsvExporter;

/**
 * J32: export to CSV, by hand from a log window and daily.
 */
@RunWith(Host.FreshApp.class)
public final class ExportCsvTest {

    private static File exportFolder(Context context) {
        File folder = new File(context.getFilesDir(), "export");
        folder.mkdirs();
        PrefWnd.putString(context, "export_path", folder.getPath());
        return folder;
    }

    /** The phone-check log's "as CSV" opens the export window; Start writes the file and offers to share it. */
    @Test
    public void exportByHandWritesTheCsvAndOffersToShareIt() {
        Host host = new Host();
        host.launchAndAccept();
        File folder = exportFolder(host.app);

        host.top().startActivity(new Intent(host.top(), CheckyLogWnd.class));
        host.settle();
        shadowOf(host.top()).clickMenuItem(R.id.as_csv);
        host.settle();
        assertTrue(host.describe(), host.top() instanceof ExportToCsvWnd);

        host.top().findViewById(R.id.start).performClick();
        host.settle();

        String[] files = folder.list();
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].startsWith("AUM_V4_CheckDevice_") && files[0].endsWith(".csv"));
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.share).getVisibility());
    }

    /** Each chosen type gets its own file; choosing none writes nothing and reports failure. */
    @Test
    public void eachSelectedTypeIsExportedToItsOwnFile() {
        Context context = RuntimeEnvironment.getApplication();
        File folder = exportFolder(context);
        long now = System.currentTimeMillis();

        assertFalse(CsvExporter.exportSelected(context, 0, now, now, null, now));
        assertEquals(0, folder.list().length);

        assertTrue(CsvExporter.exportSelected(context, 16 | 64, now, now, null, now));
        String[] files = folder.list();
        assertEquals(2, files.length);
        java.util.Arrays.sort(files);
        assertTrue(files[0], files[0].startsWith("AUM_V4_Battery_"));
        assertTrue(files[1], files[1].startsWith("AUM_V4_Install_"));
    }

    /** The daily export runs only in a build signed by the app's maker: any other is cancelled. */
    @Test
    public void dailyExportOfABuildNotSignedByItsMakerIsCancelled() {
        Host host = new Host();
        File folder = exportFolder(host.app);
        PrefWnd.putBool(host.app, "auto_export", true);

        assertEquals(DailyJob.DailyJobResult.CANCEL, AutoExportJobs.runDailyExport(host.app, "AutoExportDailyJob"));
        assertEquals(0, folder.list().length);
    }
}
