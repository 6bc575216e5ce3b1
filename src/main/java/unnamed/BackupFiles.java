/*
 * Keeps the app's backup and export files and a marker that signals an import or export is
 * running. The ".working" marker sits in the no-backup directory: createWorkingFile makes it,
 * isWorkingFileRecent treats it as stale after three minutes and deletes it, and deleteWorkingFile
 * removes it. createBackupEntryIn names and creates timestamped zip or CSV files in folders taken
 * from PrefWnd, and listBackups gathers zips from the backup folder and the daily directory,
 * newest name first. Failures are written to the shared static log that getLog returns. The
 * synchronized static methods all lock on the class, so marker checks, log updates and entry
 * creation do not interleave.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;

public class BackupFiles {
    /**
     * Shared message buffer: listBackups clears it at start, and failure paths in listBackups and
     * createBackupEntryIn append lines to it, which getLog then returns.
     */
    public static StringBuilder mLog = new StringBuilder(512);
    public static synchronized void clearLog() {
        mLog.setLength(0);
    }

    public static boolean isZipFile(final String fn) {
        // This test is case-sensitive, so "a.ZIP" is not matched here.
        return fn.endsWith(".zip");
    }

    @SuppressLint("DefaultLocale")
    public static String ensureZipExtension(final String fn) {
        // The extension test ignores case, so "Data.ZIP" comes back unchanged while "data" becomes
        // "data.zip".
        return fn.toLowerCase().endsWith(".zip") ? fn : StringUtils2.concat(fn, ".zip");
    }

    public static File getWorkingFile(Context context) {
        File workingFilePath = ContextCompat.getNoBackupFilesDir(context);
        if (workingFilePath == null)
            return null;

        // Any exception from creating the directory is swallowed, and null is returned unless a
        // real directory exists afterwards, so callers treat null as "no marker available".
        boolean bPathOk = false;
        try {
            if (! workingFilePath.exists()) {
                workingFilePath.mkdirs();
            }

            bPathOk = (workingFilePath.isDirectory() && workingFilePath.exists());
        } catch (Exception ignored) {
        }

        return bPathOk ? new File(workingFilePath, ".working") : null;
    }

    public synchronized static boolean createWorkingFile(Context context) {
        File file = getWorkingFile(context);
        if (file == null)
            return false;

        try {
            // createNewFile returns false when the marker already exists, so true means this call
            // created it.
            return file.createNewFile();
        } catch (IOException e) {
            CommonUtils.logError(context, "import/export error, file=" + file.getName(), e);
        }

        return false;
    }

    /**
     * Cuts the last ".zip" and everything after it, so "a.zip" gives "a". Falls back to
     * getFilePath when getName is null.
     */
    public static String getBackupName(final DocFile entry) {
        final String path = entry.getName();
        if (path == null)
            return entry.getFilePath();

        // The last occurrence is cut, so "x.zip.zip" gives "x.zip".
        final int index = path.lastIndexOf(".zip");
        return (index < 0) ? path : path.substring(0, index);
    }

    public synchronized static boolean isWorkingFileRecent(Context context) {
        File file = getWorkingFile(context);
        if (file == null)
            return false;

        if (file.exists()) {
            long lastModified = file.lastModified();
            long now = System.currentTimeMillis();

            // The window is 180000 ms, and Math.abs also accepts a timestamp up to three minutes
            // in the future; a marker touched 200 s ago fails the test and is deleted below, so
            // later calls also return false.
            if (Math.abs(now - lastModified) < (3 * 60 * 1000)) {
                return true;
            }

            deleteWorkingFile(context);
        }

        return false;
    }

    public synchronized static void deleteWorkingFile(Context context) {
        File file = getWorkingFile(context);
        if (file != null) {
            file.delete();
        }
    }

    public synchronized static void appendLog(final String line) {
        mLog.append(line).append("\n");
    }

    public synchronized static String getLog() {
        return (mLog.length() == 0) ? null : mLog.toString();
    }

    public static synchronized DocFile createBackupEntry(Context context, String bakSubDir,
                                                         long timestamp) {
        return createBackupEntryIn(context, bakSubDir, timestamp, -1, true);
    }

    public static synchronized DocFile createTypedBackupEntry(Context context, int what,
            String subDir, long timestamp) {
        return createBackupEntryIn(context, subDir, timestamp, what, false);
    }

    public static synchronized DocFile createBackupEntryIn(Context context, String subDir,
            long timestamp, int what, boolean zip) {
        // Zip backups go to the backup/restore folder and CSV exports to the export dir.
        DocFile backupLocalDir = zip ? PrefWnd.getBackupRestoreFolder(context) : PrefWnd.getExportDir(context);
        if (backupLocalDir == null) {
            appendLog(context.getResources().getString(2131821050, "SD"));
            return null;
        }

        DocFile targetDir = backupLocalDir;
        // A null subDir means the file goes straight into the base folder; a named subDir must
        // already exist and be readable, or the call logs and returns null.
        if (subDir != null) {
            targetDir = backupLocalDir.findChild(subDir);
        }
        if (targetDir == null || !targetDir.exists() || !targetDir.canRead()) {
            appendLog(context.getResources().getString(2131821050, backupLocalDir.getFilePath()));
            return null;
        }

        // Locale.ENGLISH keeps the digits ASCII, and because the fields run from year down to
        // second at fixed width, names with the same prefix sort in time order.
        final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH);
        fmt.setTimeZone(TimeZone.getDefault());
        final String dataTag;
        // Each listed value picks a name tag; any other value, including the -1 passed by
        // createBackupEntry, gives no tag.
        switch (what) {
            case 16:
                dataTag = "Install_";
                break;
            case 32:
                dataTag = "Notification_";
                break;
            case 64:
                dataTag = "Battery_";
                break;
            case 4:
                dataTag = "DailyUsage_";
                break;
            case 8:
                dataTag = "CheckDevice_";
                break;
            case 2:
                dataTag = "Usage_";
                break;
            case 1:
                dataTag = "Activity_";
                break;
            default:
                dataTag = "";
        }
        final String ext = zip ? ".zip" : ".csv";

        // For example, what=2 with zip=false yields "AUM_V4_Usage_" followed by the formatted time
        // and ".csv".
        return targetDir.createChild(zip ? "application/zip" : "text/comma-separated-values",
                String.format("AUM_V4_%s%s%s", dataTag, fmt.format(timestamp), ext));
    }

    /**
     * Null for a null folder or one that is not a directory, or when no zip is found. Never returns an empty
     * array.
     */
    public static DocFile[] findZipBackups(final DocFile backupFolder) {
        if (backupFolder == null || !backupFolder.exists())
            return null;

        // Only readable files whose name ends in lowercase ".zip" are kept; entries with a null
        // name are dropped.
        final DocFile[] zips = backupFolder.listFilesFiltered(new DocFile.DocFileFilter() {
            @Override
            public boolean accept(DocFile path) {
                if (path.isFile() && path.canRead()) {
                    final String fn = path.getName();
                    if (fn != null) {
                        return fn.endsWith(".zip");
                    }
                }

                return false;
            }
        });

        return zips.length == 0 ? null : zips;
    }

    public static synchronized DocFile[] listBackups(Context context) {
        clearLog();

        final DocFile bakZipDir = PrefWnd.getBackupRestoreFolder(context);
        if (bakZipDir == null) {
            appendLog("failed to get the backup folder");
            return null;
        }

        DocFile[] zips = findZipBackups(bakZipDir);

        final DocFile copyDir = AutoBackupJobs.dailyDirectory(context);
        DocFile[] copyZips = null;
        if (copyDir != null) {
            copyZips = findZipBackups(copyDir);
        }

        if (zips == null && copyZips == null) {
            appendLog(context.getResources().getString(2131821054, bakZipDir.getFilePath()));
            return null;
        }

        // When both folders have zips, they are concatenated into one array, backup folder first,
        // before sorting.
        if (zips == null) {
            zips = copyZips;
        } else if (copyZips != null) {
            final int zipsLen = zips.length, copyLen = copyZips.length;
            final DocFile[] mergedZips = (DocFile[]) Array.newInstance(zips.getClass().getComponentType(), zipsLen + copyLen);
            System.arraycopy(zips, 0, mergedZips, 0, zipsLen);
            System.arraycopy(copyZips, 0, mergedZips, zipsLen, copyLen);
            zips = mergedZips;
        }

        // The order is descending by name, so among the "AUM_V4_" names the latest timestamp comes
        // first; a pair with a null name compares as equal.
        Arrays.sort(zips, new Comparator() {
            public int compare(Object obj1, Object obj2) {
                final String fn1 = ((DocFile) obj1).getName();
                final String fn2 = ((DocFile) obj2).getName();
                if (fn1 == null || fn2 == null)
                    return 0;

                return -fn1.compareTo(fn2);
            }
        });

        return zips;
    }
}
