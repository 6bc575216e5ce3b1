/*
 * Lets the user browse the file system and return a writable directory: confirming sets result
 * code 1 with the absolute path in the "selected_dir" extra, and cancelling sets 0. Startup, list
 * clicks, the up button and bookmark menu items all go through showDirectory, which relists
 * subdirectories into mSubDirs and dirNames, sets mCurrentDir, refreshes the adapter and replaces
 * mObserver with a ReloadFileObserver on the new folder. bookmarks maps storage-root titles to the
 * folder last opened under each, and appears in the menu only with two or more entries.
 * CreateFolderDialog makes a subfolder of mCurrentDir.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.FileObserver;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.view.OneShotPreDrawListener;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Scan and look for existent folder, provide create new folder function.
 */
public class DirectoryPickerActivity extends blBaseGgFrgWnd {
    public ListView dirListView;
    public Button confirmButton;
    public Button cancelButton;
    public ImageButton navUpButton;
    public TextView selectedPathView;
    public ArrayAdapter<String> dirAdapter;
    public ArrayList<String> dirNames;
    public File mCurrentDir;
    /**
     * Subdirectories of mCurrentDir; list item clicks index into it by position, so showDirectory
     * rebuilds it together with dirNames.
     */
    public File mSubDirs[];
    /**
     * Text prefilled in the new-folder dialog: the "new_dir_name" extra at first, then the name of
     * the last folder created successfully.
     */
    public String mNewDirName;
    /**
     * Watches mCurrentDir only; showDirectory stops the previous observer before creating the
     * next, and onPause and onResumeFragments stop and restart it.
     */
    public FileObserver mObserver;
    /**
     * Storage root shown as a menu item, mapped to the directory opened for it.
     */
    public ArrayMap<String/*name*/, String/*abs directory*/> bookmarks
            = new ArrayMap<>();
    /**
     * Bookmark menu items, created only when there are at least two bookmarks; while this is null,
     * onOptionsItemSelected and onPrepareOptionsMenu skip bookmark handling.
     */
    public ArrayList<MenuItem> menuItems;

    /**
     * Debug logging hook; does nothing in this build.
     */
    public static void logDebug(DirectoryPickerActivity activity, String format, Object[] args) {
    }

    @Override
    public AdBannerManager CreateAdManager() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.gab_select_dir_wnd);

        // The default directory is a bookmark that opens itself; if getDefaultDir returns null
        // there is no such bookmark and rootPath stays null.
        final File dfPath = DumpWriter.getDefaultDir();
        String rootPath = null;
        if (dfPath != null) {
            rootPath = dfPath.getAbsolutePath();
            bookmarks.put(rootPath, rootPath);
        }
        // The saved storage gets its own bookmark, opening the app's folder on it when there is one
        final String lastPath = DumpWriter.getSavedDirPath(true);
        if (lastPath != null && !lastPath.equals(rootPath)) {
            String firstPath = lastPath;
            // Each storage path is cut right after the package name, e.g. "/x/<pkg>/files" gives
            // "/x/<pkg>"; pkgpos > 0 skips paths that lack the name or start with it.
            final ArrayList<File> roots = new ArrayList<>();
            final File[] storages = DumpWriter.listStorageDirs(this, null);
            if (storages != null) {
                final String pkg = getPackageName();
                for (File storage : storages) {
                    if (storage == null) {
                        continue;
                    }
                    final String path = storage.getAbsolutePath();
                    final int pkgpos = path.indexOf(pkg);
                    if (pkgpos > 0) {
                        roots.add(new File(path.substring(0, pkgpos + pkg.length())));
                    }
                }
            }
            // The first such root that starts with lastPath is where the saved-storage bookmark
            // opens; if none does, the bookmark opens lastPath itself.
            for (File root : roots) {
                final String rootPath1 = root.getAbsolutePath();
                if (rootPath1.startsWith(lastPath)) {
                    firstPath = rootPath1;
                    break;
                }
            }
            bookmarks.put(lastPath, firstPath);
        }

        SetSupportActionBar(ResIds.toolbar_top);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }

        final Intent intent = getIntent();
        // init_dir is kept only if it exists and is writable; otherwise mCurrentDir stays null and
        // the fallback below picks the start folder.
        final String path = intent.getStringExtra("init_dir");
        if (path != null) {
            mCurrentDir = new File(path);
            if (!mCurrentDir.exists() || !mCurrentDir.canWrite()) {
                mCurrentDir = null;
            }
        }
        mNewDirName = intent.getStringExtra("new_dir_name");

        confirmButton = (Button) getView(ResIds.btnConfirm);
        cancelButton = (Button) getView(ResIds.btnCancel);
        navUpButton = (ImageButton) getView(ResIds.btnNavUp);
        navUpButton.setImageResource(ThemeUtils.isDarkTheme(this)
                ? ResourceIds2.gab_navigation_up : ResourceIds2.gab_navigation_up_w);
        selectedPathView = (TextView) getView(ResIds.txtvSelectedFolder);
        dirListView = (ListView) getView(ResIds.directoryList);

        getView(ResIds.footer).setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does nothing unless the current folder passes isWritableDir, which also
                // rejects a null mCurrentDir.
                if (!isWritableDir(mCurrentDir)) {
                    return;
                }
                if (mCurrentDir != null) {
                    mCurrentDir.getAbsolutePath();
                }
                final Intent data = new Intent();
                if (mCurrentDir != null) {
                    data.putExtra("selected_dir", mCurrentDir.getAbsolutePath());
                }
                // The success code is 1, not Activity.RESULT_OK (-1), so callers must test for 1;
                // cancel uses 0, which equals RESULT_CANCELED.
                setResult(1, data);
                finish();
            }
        });

        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(0);
                finish();
            }
        });

        dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                logDebug(DirectoryPickerActivity.this, "Selected index: %d", new Object[]{position});
                // The bounds check rejects a position that no longer fits mSubDirs after a
                // relisting.
                if (mSubDirs != null && position >= 0 && position < mSubDirs.length) {
                    showDirectory(mSubDirs[position]);
                }
            }
        });

        navUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up stops at a null current folder or at the file-system root, where
                // getParentFile returns null.
                if (mCurrentDir == null) {
                    return;
                }
                final File parentDir = mCurrentDir.getParentFile();
                if (parentDir == null) {
                    return;
                }
                showDirectory(parentDir);
            }
        });

        dirNames = new ArrayList<>();
        // The adapter wraps dirNames itself, so showDirectory edits that list in place and then
        // calls notifyDataSetChanged.
        dirAdapter = new ArrayAdapter<>(DirectoryPickerActivity.this,
                android.R.layout.simple_list_item_1, dirNames);
        dirListView.setAdapter(dirAdapter);

        // The start folder is a valid init_dir first, then the default directory if it is
        // writable, otherwise "/".
        File startDir = mCurrentDir;
        if (startDir == null) {
            startDir = DumpWriter.getDefaultDir();
            if (!isWritableDir(startDir)) {
                startDir = new File("/");
            }
        }
        showDirectory(startDir);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(LayoutResources.gab_select_dir_wnd, menu);
        final MenuItem addItem = menu.findItem(ResIds.new_folder_item);
        if (addItem != null) {
            final ActionBar bar = getSupportActionBar();
            Context themedContext;
            final boolean isDarkTheme;
            // The add icon variant follows the action bar's themed context. Without one, a
            // resolved colorPrimary that ColorHelper does not call dark counts as a dark theme,
            // and an unresolved color (0) falls back to the activity theme.
            if (bar != null && (themedContext = bar.getThemedContext()) != null) {
                isDarkTheme = ThemeUtils.isDarkTheme(themedContext);
            } else {
                final int primaryColor = ThemeUtils.getThemeColor(this, androidx.appcompat.R.attr.colorPrimary, 0);
                if (primaryColor != 0) {
                    isDarkTheme = !ColorHelper.isDarkColor(primaryColor);
                } else {
                    isDarkTheme = ThemeUtils.isDarkTheme(this);
                }
            }
            addItem.setIcon(isDarkTheme ? ResourceIds2.gab_action_add : ResourceIds2.gab_action_add_w);
        }
        // Bookmark items get ids counting up from 100 and their bookmark key as title;
        // onOptionsItemSelected matches the id, then looks the path up by that title.
        if (bookmarks.size() >= 2) {
            menuItems = new ArrayList<>(bookmarks.size());
            int idx = 100;
            for (String item : bookmarks.keySet()) {
                final MenuItem menuItem = menu.add(Menu.NONE, idx++, 999, item);
                menuItem.setCheckable(true);
                menuItems.add(menuItem);
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the observer while paused keeps reload events from arriving in the background;
        // onResumeFragments restarts the same observer.
        if (mObserver != null) {
            mObserver.stopWatching();
        }
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        if (mObserver != null) {
            mObserver.startWatching();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == ResIds.new_folder_item) {
            CreateFolderDialog.show(this, mNewDirName);
            return true;
        }
        // Menu items: bookmarks
        if (menuItems != null) {
            for (MenuItem menuItem : menuItems) {
                if (itemId != menuItem.getItemId()) {
                    continue;
                }
                // Remember the current directory for the bookmark it belongs to
                if (mCurrentDir != null) {
                    // Example: bookmark "/a" is opened at "/a" and the user moves to "/a/b", then
                    // picks another bookmark; "/a" now maps to "/a/b", so choosing it again
                    // returns there.
                    String curItem = findCurrentBookmark();
                    if (curItem != null) {
                        bookmarks.put(curItem, mCurrentDir.getAbsolutePath());
                    }
                }
                final String name = menuItem.getTitle().toString();
                final String path = bookmarks.get(name);
                // A title missing from the map falls through to the superclass handler.
                if (path != null) {
                    showDirectory(new File(path));
                    return true;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final MenuItem menuItem = menu.findItem(ResIds.new_folder_item);
        if (menuItem != null) {
            // The new-folder item is shown only where a folder could be created.
            menuItem.setVisible(isWritableDir(mCurrentDir));
        }
        if (menuItems != null) {
            // When no bookmark covers the current folder, the check marks keep their previous
            // state.
            final String curItem = findCurrentBookmark();
            if (curItem != null) {
                for (MenuItem menuItem1 : menuItems) {
                    menuItem1.setChecked(menuItem1.getTitle().toString().equals(curItem));
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        mObserver = null;
        super.onDestroy();
    }

    /**
     * Returns the first bookmark key, in the ArrayMap's iteration order, that is a plain string
     * prefix of the current path, or null.
     */
    public final String findCurrentBookmark() {
        if (mCurrentDir == null) {
            return null;
        }
        final String path = mCurrentDir.getAbsolutePath();
        for (String item : bookmarks.keySet()) {
            if (path.startsWith(item)) {
                return item;
            }
        }
        return null;
    }

    public final boolean isWritableDir(File dir) {
        // A null dir counts as not writable, so callers need no null check of their own.
        return dir != null && dir.isDirectory()
                && dir.canRead() && dir.canWrite();
    }

    public final void showDirectory(final File directory) {
        // A null or non-directory argument leaves all listing state unchanged; only the button and
        // menu refresh at the end still runs.
        if (directory != null && directory.isDirectory()) {
            File[] files = null;
            // listFiles may return null or throw; either way the current listing stays as it was.
            try {
                files = directory.listFiles();
            } catch (Throwable e) {
            }
            if (files != null) {
                // The first pass only counts, so that mSubDirs can be sized exactly; the second
                // pass fills it and dirNames in the same order.
                int dirCount = 0;
                for (final File file : files) {
                    if (file.isDirectory()) {
                        ++dirCount;
                    }
                }
                mSubDirs = new File[dirCount];
                dirNames.clear();
                int i = 0;
                for (final File file : files) {
                    if (file.isDirectory()) {
                        mSubDirs[i] = file;
                        String name = file.getName();
                        // Labels flag access: a readable but unwritable folder "x" shows as "x
                        // (-W)", and an unreadable one as "x (-R)".
                        if (!file.canRead() || !file.canWrite()) {
                            if (file.canRead() && !file.canWrite()) {
                                name = StringUtils2.concat(name, " (-W)");
                            } else if (!file.canRead()) {
                                name = StringUtils2.concat(name, " (-R)");
                            }
                        }
                        dirNames.add(name);
                        ++i;
                    }
                }
                // The two are sorted separately: mSubDirs in File path order, and dirNames as
                // strings that include any suffix.
                Arrays.sort(mSubDirs);
                Collections.sort(dirNames);
                // mCurrentDir changes only after a successful listing.
                mCurrentDir = directory;
                selectedPathView.setText(directory.getAbsolutePath());
                dirAdapter.notifyDataSetChanged();
                if (mObserver != null) {
                    mObserver.stopWatching();
                }
                final String path = directory.getAbsolutePath();
                // The new observer reacts to entries created, deleted or moved into or out of this
                // folder, and starts at once rather than waiting for onResumeFragments.
                mObserver = new ReloadFileObserver(this, path, FileObserver.CREATE | FileObserver.DELETE
                        | FileObserver.MOVED_FROM | FileObserver.MOVED_TO);
                mObserver.startWatching();
                directory.getAbsolutePath();
            } else {
                directory.getAbsolutePath();
            }
        }
        // Runs even when listing failed, as long as a previous folder exists; invalidating the
        // menu makes onPrepareOptionsMenu refresh the new-folder item and the bookmark checks.
        if (mCurrentDir != null) {
            confirmButton.setEnabled(isWritableDir(mCurrentDir));
            supportInvalidateOptionsMenu();
        }
    }

    public static class CreateFolderDialog extends ButtonColorDialogFragment {
        public static final String TAG = CreateFolderDialog.class.getSimpleName();
        public EditText nameEditText;

        /**
         * Returns true if a dialog with TAG is already shown and false if the activity window is
         * invalid; otherwise it returns what showDialogSafely returns.
         */
        public static boolean show(FragmentActivity act, String prefix) {

            final FragmentManager fm = act.getSupportFragmentManager();
            if (fm.findFragmentByTag(TAG) != null) {
                /* Dialog is visible, no need show again. */
                return true;
            }
            if (blBaseGgFrgWnd.IsWndInvalid(act)) {
                return false;
            }

            final CreateFolderDialog dlg = new CreateFolderDialog();
            final Bundle args = new Bundle();
            // The prefix travels in the fragment arguments under "n", so it is still there when
            // the dialog is re-created.
            args.putString("n", prefix);
            dlg.setArguments(args);

            return ButtonColorDialogFragment.showDialogSafely(act, dlg, fm, TAG);
        }

        @Override
        @SuppressLint("InflateParams")
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String prefix = getArguments().getString("n");
            final DirectoryPickerActivity act = (DirectoryPickerActivity) getActivity();
            final LayoutInflater inflater = act.getLayoutInflater();
            final View frmCreateFolder = inflater.inflate(LayoutIds2.gab_select_dir_create_folder_dlg, null, false);
            nameEditText = (EditText) CommonUtils.findRequiredView(frmCreateFolder, ResIds.folder_name);
            nameEditText.setText(prefix);

            // ShowKeyboardRunnable runs once, just before the field is first drawn.
            OneShotPreDrawListener.add(nameEditText, new ShowKeyboardRunnable(nameEditText, nameEditText));

            final AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle(StringIds.bab_create_folder_name);
            builder.setView(frmCreateFolder);

            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    final DirectoryPickerActivity parent = (DirectoryPickerActivity) getActivity();
                    // getActivity returns null once the fragment is detached; the click then does
                    // nothing.
                    if (parent == null) {
                        return;
                    }

                    int failResId = 0;
                    final String newFolderName = nameEditText.getText().toString().trim();
                    // sanity check
                    if (newFolderName == null
                            || parent.mCurrentDir == null || !parent.mCurrentDir.canWrite()) {
                        // trim() never returns null, so this branch is reached when mCurrentDir is
                        // null or unwritable; the no-write-access message needs an existing
                        // folder.
                        if (parent.mCurrentDir != null && !parent.mCurrentDir.canWrite()) {
                            failResId = StringIds.bab_create_folder_error_no_write_access;
                        } else {
                            failResId = StringIds.bab_create_folder_error;
                        }
                    } else {
                        // The name is resolved inside mCurrentDir; an existing entry and a failed
                        // mkdir give different messages.
                        final File newFolder = new File(parent.mCurrentDir, newFolderName);
                        if (newFolder.exists()) {
                            failResId = StringIds.bab_create_folder_error_already_exists;
                        } else if (!newFolder.mkdir()) {
                            failResId = StringIds.bab_create_folder_error;
                        }
                    }

                    // 0 means no error, because string resource ids are positive.
                    if (failResId > 0) {
                        DumpWriter.showToastMessage(parent, failResId, Toast.LENGTH_LONG);
                    } else {
                        // On success only the prefill name changes; this handler does not relist
                        // the folder itself.
                        parent.mNewDirName = newFolderName;
                    }
                }
            });

            final AlertDialog dlg = builder.create();
            CommonUtils.setAdjustResize(dlg.getWindow());
            return dlg;
        }
    }
}
