/*
 * Handles a dialog click by deleting one backup file. On success it drops the file from the
 * window's list and reloads it; on failure it shows an error dialog with the file's path.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.wnd.ManageBackupFilesWnd;

public class DeleteBackupFileListener implements DialogInterface.OnClickListener {
    public final ManageBackupFilesWnd filesWnd;
    public final DocFile backupFile;

    public DeleteBackupFileListener(ManageBackupFilesWnd addAppsWnd, DocFile file) {
        filesWnd = addAppsWnd;
        backupFile = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!backupFile.delete()) {
            AlertDialog.Builder itemDlg = new AlertDialog.Builder(filesWnd);
            itemDlg.setTitle(R.string.Error);
            itemDlg.setMessage(filesWnd.getString(R.string.fail_backup_file, backupFile.getFilePath()));
            itemDlg.setPositiveButton(android.R.string.ok, null);
            itemDlg.show();
        } else {
            // The in-memory list is updated before reloadList so the deleted file is not listed
            // again.
            filesWnd.backupFiles.remove(backupFile);
            filesWnd.reloadList(false);
        }
    }
}
