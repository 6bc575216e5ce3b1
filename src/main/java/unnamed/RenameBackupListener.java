/*
 * Handles the confirm button of a backup rename dialog: the typed name is trimmed, given the zip
 * extension through BackupFiles, and applied to the file. On success the item is stored back at
 * its index in the window's list and the list reloads; otherwise an error dialog names the file.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.lorsaza.gphone.uninstaller.wnd.ManageBackupFilesWnd;

/**
 * Rename backup file task.
 */
public class RenameBackupListener implements DialogInterface.OnClickListener {
	public final ManageBackupFilesWnd wnd;
	public final EditText nameInput;
	public final DocFile item;
	public final int index;

	public RenameBackupListener(
			final ManageBackupFilesWnd wnd, final EditText nameInput, final DocFile item, final int index) {
		this.wnd = wnd;
		this.nameInput = nameInput;
		this.item = item;
		this.index = index;
	}

	/**
	 * {@link DialogInterface.OnClickListener#onClick(DialogInterface,int)}
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// trim drops the spaces around the name, so "  a " becomes "a" before the extension is
		// checked.
		final String name = nameInput.getText().toString().trim();
		final String zipName = BackupFiles.ensureZipExtension(name);
		// A false result from renameTo leads to the already-exists error; only a true result
		// updates the list.
		if (!item.renameTo(zipName)) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this.wnd);
			builder.setTitle(R.string.err_title);
			// The message shows the trimmed name as typed, not zipName with the extension.
			final String s = this.wnd.getString(R.string.err_fmt_file_already_exists, name);
			builder.setMessage(s);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
		} else {
			this.wnd.backupFiles.set(this.index, this.item);
			this.wnd.reloadList(false);
		}
	}
}
