/*
 * Reloads the directory that the picker activity is currently showing when files are created,
 * deleted or moved in the watched path. The event arrives on the FileObserver's own thread, so the
 * refresh is posted to the UI thread.
 */
package unnamed;

import android.os.FileObserver;

import java.io.File;

/**
 * FileObserver impl to refresh current directory.
 * <p/><b>Class-Thread:</b> forwards call to ui thread.
 */
public class ReloadFileObserver extends FileObserver {
    public final DirectoryPickerActivity activity;

    public ReloadFileObserver(DirectoryPickerActivity activity, String path, int mask) {
        super(path, mask);
        this.activity = activity;
    }

    @Override
    public void onEvent(int event, String path) {
        DirectoryPickerActivity.logDebug(activity, "FileObserver received event %d", new Object[]{event});
        // Only create, delete and move events pass; an event carrying only other bits, such as
        // MODIFY, returns early.
        if ((event & (DELETE | MOVED_FROM | MOVED_TO | CREATE)) == 0) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The current directory is read when the runnable executes, so the refresh shows
                // whatever directory is current then; a null directory skips it.
                final File dir = activity.mCurrentDir;
                if (dir != null) {
                    activity.showDirectory(dir);
                }
            }
        });
    }
}
