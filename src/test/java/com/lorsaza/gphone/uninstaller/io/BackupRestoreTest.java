package com.lorsaza.gphone.uninstaller.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorsaza.gphone.uninstaller.Host;
import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.wnd.BackupAppDataWnd;
import com.lorsaza.gphone.uninstaller.wnd.ManageBackupFilesWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.lorsaza.gphone.uninstaller.wnd.RestoreAppDataWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import unnamed.BackupFiles;
import unnamed.DocFile;

/**
 * J33: backup to zip by hand, the list of backups, and restore from one.
 */
@RunWith(Host.FreshApp.class)
public final class BackupRestoreTest {

    private static File backupFolder(Context context) {
        File folder = new File(context.getFilesDir(), "backups");
        folder.mkdirs();
        PrefWnd.putString(context, "backup_restore_path", folder.getPath());
        return folder;
    }

    /** A backup by hand lands in the backup folder; the list offers it and restoring it succeeds. */
    @Test
    public void backupByHandIsListedAndRestored() {
        Host host = new Host();
        host.launchAndAccept();
        File folder = backupFolder(host.app);

        BackupAppDataWnd.start(host.top());
        host.settle();
        String[] zips = folder.list();
        assertEquals(1, zips.length);
        assertTrue(zips[0], zips[0].startsWith("AUM_V4_") && zips[0].endsWith(".zip"));
        assertEquals(host.describe(), View.VISIBLE, host.top().findViewById(R.id.cancel).getVisibility());

        host.top().findViewById(R.id.cancel).performClick();
        host.settle();
        ManageBackupFilesWnd.start(host.top());
        host.settle();
        ManageBackupFilesWnd files = (ManageBackupFilesWnd) host.top();
        assertEquals(1, files.backupFiles.size());

        files.showRestoreDialog(files.backupFiles.get(0), false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();

        assertTrue(host.describe(), host.top() instanceof RestoreAppDataWnd);
        assertEquals(host.app.getString(R.string.restore_done),
                ((TextView) host.top().findViewById(R.id.title)).getText().toString());
    }

    /** Backups in the folder and in its daily folder are listed together, newest first; other files are not. */
    @Test
    public void backupsAreListedNewestFirstWithTheDailyOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = backupFolder(context);
        DocFile older = BackupFiles.createBackupEntry(context, null, 1_600_000_000_000L);
        DocFile newer = BackupFiles.createBackupEntry(context, "daily", 1_700_000_000_000L);
        assertTrue(new File(folder, "notes.txt").createNewFile());

        DocFile[] list = BackupFiles.listBackups(context);

        assertEquals(2, list.length);
        assertEquals(newer.getMimeType(), list[0].getMimeType());
        assertEquals(older.getMimeType(), list[1].getMimeType());
        assertTrue(new File(new File(folder, "daily"), newer.getMimeType()).isFile());
    }
}
