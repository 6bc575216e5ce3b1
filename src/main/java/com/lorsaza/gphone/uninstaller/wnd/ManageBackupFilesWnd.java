/*
 * Shows the backup archives found by BackupFiles.listBackups and lets the user restore, rename,
 * delete or share one from a context menu. On API 19 and later an extra last row opens the system
 * document picker. A picked .zip is copied into the app cache by CopyBackupTask before the restore
 * dialog opens. The backupFiles list feeds the adapter, and a row's position is also its id.
 * pendingFile and cancelOnDismiss mark a temporary copy that is deleted when the restore dialog is
 * cancelled or a FinishEvent arrives.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.base.content.blFileProvider;
import com.lorsaza.gphone.uninstaller.R;

import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AdManager;
import unnamed.AppContext2;
import unnamed.AppEventBus;
import unnamed.BackupFiles;
import unnamed.BaseAdActivity;
import unnamed.CommonUtils;
import unnamed.DeleteBackupFileListener;
import unnamed.Dialogs;
import unnamed.DocFile;
import unnamed.DocumentFileWrapper;
import unnamed.DumpWriter;
import unnamed.FinishEvent;
import unnamed.MessageDialogFragment2;
import unnamed.PermissionUtils;
import unnamed.ProgressDialog2;
import unnamed.RenameBackupListener;
import unnamed.SnackbarWrapper;
import unnamed.TaskBase;

public final class ManageBackupFilesWnd extends BaseAdActivity implements AdapterView.OnItemClickListener {

	/**
	 * Backs BackupListAdapter: row i shows backupFiles.get(i), and on API 19+ row size() is the
	 * picker row that has no entry here.
	 */
	public final ArrayList<DocFile> backupFiles = new ArrayList<DocFile>();
	public ListView listView;
	public DocFile baseDir;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manage_exported_data);

		SetSupportActionBar(R.id.toolbar);

		listView = (ListView) requireView(R.id.listview);
		listView.setOnItemClickListener(this);

		// baseDir may be null, and then "/" is shown as the folder path.
		baseDir = PrefWnd.getBackupRestoreFolder(this);
		final String baseDirStr = baseDir == null ? "/" : baseDir.getFilePath();
		final TextView label = (TextView) requireView(R.id.label);
		label.setText(getString(R.string.pick_backup_msg, baseDirStr));
		// BaseAdapter.isEmpty is getCount() == 0, so with the picker row counted this label only
		// appears below API 19 when no backups exist.
		listView.setEmptyView(label);
		listView.setAdapter(new BackupListAdapter());
		registerForContextMenu(listView);

		final TextView folder = (TextView) requireView(R.id.folder);
		folder.setText(baseDirStr);

		reloadList(true);

		// Registration routes FinishEvent posts to onEventMainThread, which cleans up a temporary
		// restore copy.
		AppEventBus.register(this);

		// Request code 10 is answered in onActivityResultFragments.
		if (!PrefWnd.isAndroidQOrLater())
			RuntimePermissionsWnd.requestStoragePermissions(this, 10);
	}

	@Override
	public void onActivityResultFragments(final int reqCode, final int result, final Intent data) {
		if (reqCode == 10) {
			if (RuntimePermissionsWnd.isStorageGranted(data) && result != Activity.RESULT_OK)
				finish();
		} else if (reqCode == 11) {
			if (data != null && result == Activity.RESULT_OK) {
				boolean good = false;
				final Uri uri = data.getData();
				final String Uri = data.getDataString();
				if (uri != null && Uri != null) {
					final DocFile file = DocFile.fromUri(this, uri);
					if (file == null) {
						CommonUtils.postNotification(this, "error when restoring data from " + Uri);
						good = false;
					} else {
						final String name = file.getName();
						CommonUtils.postNotification(this,
								"picked restored file is " + name + "(" + file.getMimeType() + ")");
						// Only a .zip name is accepted. CopyBackupTask copies it locally and
						// then offers the restore dialog.
						if (name != null && BackupFiles.isZipFile(name)) {
							good = true;
							CopyBackupTask.show(this, file);
						} else {
							CommonUtils.postNotification(this, "error when restoring data from " + name);
							good = false;
						}
					}
				}
				// Reached when the Uri is missing, cannot be resolved to a DocFile, or the name is
				// not a zip name.
				if (!good)
					showError();
			}
		} else {
			super.onActivityResultFragments(reqCode, result, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.backup_manager_options, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.reload) {
			reloadList(true);
			return true;
		} else if (id == R.id.import_log) {
			ImportLogWnd.start(this);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * With false the list is kept and the rows are only redrawn; with true it is rebuilt from
	 * BackupFiles.listBackups, and a null or empty result leaves it empty.
	 */
	public final void reloadList(final boolean reloadByPerformer) {
		if (reloadByPerformer) {
			backupFiles.clear();
			final DocFile[] items = BackupFiles.listBackups(this);
			if (items != null && items.length > 0)
				backupFiles.addAll(Arrays.asList(items));
		}
		((BackupListAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// Counting resumes keeps the ad to the first resume of this window.
		if (GetResumeFragmentsCalledCount() == 1) {
			final AdManager am = (AdManager) GetAdManager();
			if (am != null)
				am.showAd(this, "/Ad/ManageExportedData");
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.backup_manager_context, menu);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The adapter's item id equals the position, so pos indexes backupFiles; the picker row
		// has pos == size() and fails every pos < size() check below.
		final int pos = (int) mi.id;

		final int id = item.getItemId();
		if (id == R.id.restore) {
			if (pos < backupFiles.size()) {
				final DocFile entry = backupFiles.get(pos);
				// Entries with isTreeRoot() open the restore dialog directly and are kept. Any
				// other entry is first copied locally, and its restore dialog is opened with the
				// copy marked for deletion.
				if (entry.isTreeRoot())
					showRestoreDialog(entry, false);
				else
					CopyBackupTask.show(this, entry);
			}
			return true;
		} else if (id == R.id.rename) {
			if (pos < backupFiles.size() && !IsWndInvalid()) {
				final DocFile entry = backupFiles.get(pos);
				// Unreadable entries are ignored silently, but the item still counts as handled.
				if (!entry.canRead())
					return true;
				final LayoutInflater inflater = LayoutInflater.from(this);
				final View body = inflater.inflate(R.layout.edit, null, false);
				final EditText edit = (EditText) CommonUtils.findView(body, R.id.edit);
				edit.setText(BackupFiles.getBackupName(entry));
				final AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle(R.string.menu_rename);
				b.setView(body);
				// The listener gets the edit box, the entry and its row so it can act on the text
				// typed when OK is pressed.
				b.setPositiveButton(android.R.string.ok,
						new RenameBackupListener(this, edit, entry, pos));
				b.setNegativeButton(android.R.string.cancel, null);
				b.show();
			}
			return true;
		} else if (id == R.id.delete) {
			if (pos < backupFiles.size() && !IsWndInvalid()) {
				final DocFile entry = backupFiles.get(pos);
				if (!entry.canRead())
					return true;
				final AlertDialog.Builder b = new AlertDialog.Builder(this);
				final String backupName = entry.getName();
				b.setTitle(backupName);
				b.setMessage(R.string.delete_selected_msg);
				b.setPositiveButton(android.R.string.ok, new DeleteBackupFileListener(this, entry));
				b.setNegativeButton(android.R.string.cancel, null);
				b.show();
			}

			return true;
		} else if (id == R.id.context_item_share) {
			if (pos < backupFiles.size() && !IsWndInvalid()) {
				final DocFile entry = backupFiles.get(pos);
				if (!entry.canRead())
					return true;
				final Intent intent = new Intent(Intent.ACTION_SEND);
				final Uri zipUri = entry.toShareableUri(this);
				intent.putExtra(Intent.EXTRA_STREAM, zipUri);
				intent.setType("application/zip");
				// The stream Uri is marked readable for the receiving app; any exception from
				// startActivity shows an error dialog instead.
				blFileProvider.grantReadPermission(this, intent, zipUri);
				try {
					startActivity(intent);
				} catch (final Exception err) {
					MessageDialogFragment2.newInstance(this, getString(R.string.error), getString(R.string.app_error_msg));
				}
			}
			return true;
		}
		// Unknown ids are consumed here as well and never reach the superclass.
		return true;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// View type 1 is the picker row. A tap on any backup row opens the same context menu as a
		// long press.
		final boolean isSettings = ((BackupListAdapter) listView.getAdapter()).getItemViewType(position) == 1;
		if (isSettings) {
			if (Build.VERSION.SDK_INT >= 19) {
				final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// The filter is broad; the zip check on the picked name happens when the result
				// returns.
				intent.setType("application/*");
				startActivityForResult(intent, 11);
			}
		} else {
			parent.showContextMenuForChild(view);
		}
	}

	/**
	 * Records the entry and the delete flag so the cancel listener or a later FinishEvent can
	 * remove a temporary copy. Yes and No both start RestoreAppDataWnd and differ only in the
	 * boolean passed. Only a cancel, such as back or a touch outside, deletes here. A second call
	 * overwrites the pending entry.
	 */
	public final void showRestoreDialog(final DocFile entry, final boolean deleteWhenDismiss) {
		if (IsWndInvalid())
			return;
		if (!entry.canRead())
			return;
		pendingFile = entry;
		cancelOnDismiss = deleteWhenDismiss;

		// The path is captured now, so the button listeners do not depend on pendingFile, which
		// may be cleared before they run.
		final String backupPath = entry.getFilePath();
		final AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.action_restore);
		b.setMessage(R.string.warn_replace);
		b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				RestoreAppDataWnd.start(ManageBackupFilesWnd.this, backupPath, true);
			}
		});
		b.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				RestoreAppDataWnd.start(ManageBackupFilesWnd.this, backupPath, false);
			}
		});
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(final DialogInterface dialog) {
				// Deletion happens only for entries shown with deleteWhenDismiss true, meaning the
				// cache copies made by CopyBackupTask.
				if (cancelOnDismiss)
					pendingFile.delete();
				pendingFile = null;
				cancelOnDismiss = false;
			}
		});
		b.show();
	}

	public boolean cancelOnDismiss;
	public DocFile pendingFile;

	/**
	 * Called from CopyBackupTask.onPostExecute with cancel true, so the copied file is removed
	 * once it is no longer needed.
	 */
	public static void showRestoreDialogFor(final ManageBackupFilesWnd p, final DocFile entry, boolean cancel) {
		p.showRestoreDialog(entry, cancel);
	}

	/**
	 * Cleanup is the same whatever evt.success holds: a pending copy marked for deletion is
	 * deleted, and the state is reset.
	 */
	public void onEventMainThread(final FinishEvent evt) {
		final boolean finished = evt.success;
		if (cancelOnDismiss)
			pendingFile.delete();
		pendingFile = null;
		cancelOnDismiss = false;
	}

	public void showError() {
		final CharSequence text = getText(R.string.error);
		final View content = findViewById(android.R.id.content);
		// Nothing is shown when the content view is not present.
		if (content != null)
			new SnackbarWrapper(this, 1, content, text).snackbar.show();
	}

	/**
	 * With supportsSaf and 3 backups, getCount is 4: rows 0 to 2 are type 0 backup rows and row 3
	 * is the type 1 picker row. Below API 19 only the 3 backup rows exist.
	 */
	public final class BackupListAdapter extends BaseAdapter {
		public final LayoutInflater inflater;
		public final String parentLabel;
		public final DateFormat dateFormat;
		// an extra last row opens the system document picker
		public final boolean supportsSaf;

		public BackupListAdapter() {
			inflater = getLayoutInflater();
			// Medium date style with short time style.
			this.dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
			parentLabel = getString(R.string.in);
			supportsSaf = Build.VERSION.SDK_INT >= 19 ? true : false;
		}

		@Override
		public int getCount() {
			return backupFiles.size() + (supportsSaf ? 1 : 0);
		}

		@Override
		public DocFile getItem(final int position) {
			// Returns null for the picker row, which has no backing entry.
			return position >= backupFiles.size() ? null : backupFiles.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View v;
			if (getItemViewType(position) == 0) {
				if (convertView == null)
					v = inflater.inflate(R.layout.list_item, parent, false);
				else
					v = convertView;
				final TextView name = (TextView) CommonUtils.findView(v, R.id.name);
				final TextView info = (TextView) CommonUtils.findView(v, R.id.info);
				final DocFile entry = getItem(position);
				if (entry == null)
					return v;
				name.setText(BackupFiles.getBackupName(entry));
				final String date = dateFormat.format(entry.lastModified());
				final DocFile parentEntry = baseDir;
				// the folder label is only shown for backups outside the configured folder
				boolean partOfRoot;
				// Both sides are reduced to directories and then compared. If both are tree roots,
				// plain File paths are compared, with a file replaced by its parent. If neither
				// is, parent document Uri strings are compared. Mixed kinds always count as
				// outside. Example: entry /sdcard/Backup/a.zip becomes /sdcard/Backup, which
				// matches a baseDir of /sdcard/Backup.
				if (entry.isTreeRoot() && parentEntry.isTreeRoot()) {
					File f1 = new File(entry.getFilePath());
					File f2 = new File(parentEntry.getFilePath());
					if (f1.isFile()) {
						File parentFile = f1.getParentFile();
						if (parentFile != null)
							f1 = parentFile;
					}
					if (f2.isFile()) {
						File parentFile = f2.getParentFile();
						if (parentFile != null)
							f2 = parentFile;
					}
					// File.compareTo compares pathnames lexically without resolving them, so two
					// spellings of the same folder count as different.
					partOfRoot = f1.compareTo(f2) == 0;
				} else if (!entry.isTreeRoot() && !parentEntry.isTreeRoot()) {
					DocFile entryToCmp = entry;
					if (entryToCmp.isFile()) {
						final DocFile parentDoc = entryToCmp.getParent();
						if (parentDoc != null)
							entryToCmp = parentDoc;
					}
					DocFile baseDirToCmp = parentEntry;
					if (baseDirToCmp.isFile()) {
						final DocFile parentDoc = baseDirToCmp.getParent();
						if (parentDoc != null)
							baseDirToCmp = parentDoc;
					}
					partOfRoot = entryToCmp.getUri().toString().compareTo(baseDirToCmp.getUri().toString()) == 0;
				} else {
					partOfRoot = false;
				}

				// For an outside entry the "in" label and the date go on separate lines.
				final String text = partOfRoot ? date : (parentLabel + "\n" + date);
				info.setText(text);
			} else {
				// The info line is hidden only when the view is inflated. Reuse is still correct
				// because type-1 rows only get type-1 convertViews.
				if (convertView == null) {
					v = inflater.inflate(R.layout.list_item, parent, false);
					CommonUtils.findView(v, R.id.info).setVisibility(View.GONE);
				} else
					v = convertView;
				final TextView name = (TextView) CommonUtils.findView(v, R.id.name);
				name.setText(R.string.pick_other_backup);
			}
			return v;
		}

		@Override
		public int getViewTypeCount() {
			// Separate view types keep the picker row's hidden info line from being recycled into
			// a backup row.
			return supportsSaf ? 2 : 1;
		}

		@Override
		public int getItemViewType(final int position) {
			if (supportsSaf && position == backupFiles.size())
				return 1;
			else
				return 0;
		}
	}

	@Override
	public String getScreenName() {
		return "/ManageExportedData";
	}

	public static void start(final Context context) {
		final Intent intent = new Intent(context, ManageBackupFilesWnd.class);
		context.startActivity(intent);
	}

	/**
	 * A headless fragment task that copies a picked backup into app cache and then opens the
	 * restore dialog. show() adds it, and start() resolves the Uri from the arguments before
	 * running the work. onPreExecute shows progress, doInBackground copies, and onPostExecute
	 * dismisses the progress and hands the result back.
	 */
	public static final class CopyBackupTask extends TaskBase {
		public static final String TAG = CopyBackupTask.class.getName();

		@Override
		public void onPostExecute(final Object arg) {
			// The result is null when the copy failed.
			final DocFile outFile = (DocFile) arg;
			Dialogs.dismiss(this);
			final FragmentActivity activity = getActivity();
			// The activity may have changed while copying; only a live ManageBackupFilesWnd gets
			// the dialog or the error.
			if (activity instanceof ManageBackupFilesWnd) {
				final ManageBackupFilesWnd p = (ManageBackupFilesWnd) activity;
				if (!p.IsWndInvalid()) {
					if (outFile != null)
						showRestoreDialogFor(p, outFile, true);
					else
						p.showError();
				}
			}
			// The task finishes on every outcome, including when no activity is attached.
			finishTask();
		}

		// copies the picked backup into the cache so it can be restored from a local file
		@Override
		public Object doInBackground(final Object[] params) {
			final Context c = AppContext2.getContext();
			final DocFile backup = backupFile;
			String backupName = backup.getName();
			// Fallback file name when the name is null.
			if (backupName == null)
				backupName = "NoName";
			File outFile = null;
			InputStream in = null;
			try {
				// Example: a picked "apps.zip" lands at <cacheDir>/restore/apps.zip. A leftover
				// file of the same name is removed first, so picks with equal names reuse one
				// path.
				File dir = new File(c.getCacheDir(), "restore");
				// The result of mkdirs is not checked; if the folder is missing, the copy fails
				// and null is returned.
				dir.mkdirs();
				File file = new File(dir, backupName);
				if (file.exists())
					file.delete();
				in = backup.openInputStream2(c);
				if (DumpWriter.copyTo(in, file)) {
					outFile = file;
				} else {
					// A false copy result goes through the same log-and-null path as an exception.
					throw new Exception("failed to copy " + backup.getFilePath() + " to " + file.getPath());
				}
				// Wrapped as a file-backed DocumentFile so the restore dialog can read its path
				// and later delete it.
				return new DocumentFileWrapper(DocumentFile.fromFile(outFile));
			} catch (final Exception err) {
				CommonUtils.logError(c, "error when copy backup file [" + backupName + "] to local", err);
				// A null result makes onPostExecute show the error snackbar.
				return null;
			} finally {
				// The input stream is closed on success and failure alike.
				if (in != null)
					DumpWriter.closeQuietly(in);
			}
		}

		@Override
		public void onPreExecute() {
			Dialogs.showProgress(this, getString(R.string.please_wait_progress), getString(R.string.copying),
					new ProgressDialog2());
		}

		@Override
		public void start() {
			// The backup is resolved again from the "u" argument. If it cannot be resolved, the
			// task ends with no progress, no dialog and no error shown.
			final Bundle args = getArguments();
			if (args != null) {
				final Uri uri = args.getParcelable("u");
				if (uri != null)
					backupFile = DocFile.fromUri(AppContext2.getContext(), uri);
			}
			if (backupFile == null) {
				finishTask();
				return;
			}
			runner.execute();
		}

		public DocFile backupFile;

		/**
		 * Only one copy task can exist per fragment manager under TAG. If one is already present,
		 * the new backupFile is ignored and the existing task is returned.
		 */
		public static CopyBackupTask show(final FragmentActivity activity, final DocFile backupFile) {
			final FragmentManager fm = activity.getSupportFragmentManager();
			Fragment fragment = fm.findFragmentByTag(TAG);
			if (fragment == null) {
				final CopyBackupTask task = new CopyBackupTask();
				final Bundle args = new Bundle();
				args.putParcelable("u", backupFile.getUri());
				task.setArguments(args);
				fragment = task;
				final FragmentTransaction trans = fm.beginTransaction();
				trans.add(fragment, TAG);
				PermissionUtils.commitTransactionSafely(activity, trans);
			}
			return (CopyBackupTask) fragment;
		}
	}

}
