/*
 * Restores an app's usage data from a zip backup that holds tab-separated tables. restoreFromFile
 * opens the zip and passes each table entry, in a fixed order, to a matching restore method. Each
 * method reads rows with CsvReader, skips lines until a header row, converts the fields, writes
 * them through UsageDao (or PowerHistory for battery rows) and adds to restoredCount. Shared
 * fields carry data between stages: backupVersion decides which entries are required,
 * categoryIdMap and pkgIdMap translate backup ids into current ones, and progressStep numbers the
 * stage in progress broadcasts. Database writes commit every 500 restored rows, and icons come
 * last from a second sequential pass over the same file.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * restoreFromFile is synchronized, so two restores on one instance run one after the other. The
 * per-table methods are not synchronized, and they all read and write the public fields below.
 */
final public class BackupRestorer {
    /**
     * Format version taken from version.csv, between 1 and 11 once accepted. restoreFromFile
     * compares it to decide whether categories.csv (10), high_usage.csv (7), battery.csv (8) and
     * high_cat_usage.csv (11) must be present. It keeps its previous value when restoreVersion
     * rejects the file.
     */
    public int backupVersion;
    /**
     * Running total of restored rows and icons across all stages, and nothing here resets it.
     * restoreFromFile therefore takes a snapshot before each stage and logs the difference: 120
     * before and 170 after means 50 records for that file.
     */
    public int restoredCount;
    /**
     * Stage number sent with every progress broadcast. restoreFromFile sets it to 0 and
     * pre-increments it before each stage, so version.csv is step 1 and the icon pass is step 11
     * when it is reached.
     */
    public int progressStep;
    /**
     * Maps a package id as written in the backup to the id that package has after the restore.
     * restorePackages fills it, and the installs, usage, activity and high usage stages read it,
     * failing any row whose id is missing or negative. This class never creates the map, so it
     * must be assigned before a restore starts.
     */
    public HashMap<Long, Long> pkgIdMap;
    /**
     * Maps backup category ids to current ones. restoreCategories fills it, restorePackages
     * rewrites each package's category through it, and restoreHighCategoryUsage fails any row
     * whose id has no entry. Like pkgIdMap, it is never created in this class.
     */
    public HashMap<Integer, Integer> categoryIdMap;

    /**
     * Posts msg as a notification and, when an import log is given, writes it there too. Only this
     * helper checks importLog for null; the table methods call importLog.writeLog directly and so
     * need a non-null log.
     */
    public static void logAndNotify(Context context, String msg,
            ImportLog importLog) {
        CommonUtils.postNotification(context, msg);
        if (importLog != null) {
            importLog.writeLog(msg);
        }
    }

    /**
     * Looks for the first row that has a single field starting with version= and takes the text
     * after that prefix as the format version. A value from 1 to 11 is stored in backupVersion and
     * the method succeeds. Zero, a negative number, a number above 11, non-numeric text or a
     * missing row all leave backupVersion unchanged. For example, version=9 is accepted, while
     * version=12 is rejected with a log line naming 11 as the latest.
     */
    public final boolean restoreVersion(Context context, InputStream is,
            ImportLog importLog) { // returns true if no error occurred
        CsvReader csv = null;
        boolean result = false;
        try {
            // Fields are separated by tabs, and the bytes are decoded with the default charset of
            // InputStreamReader.
            csv = new CsvReader(new InputStreamReader(is), '\t');
            String[] line;
            int version = -1;
            while ((line = csv.readNext()) != null) {
                // A row with more or fewer than one field cannot hold the version and is passed
                // over.
                if (line.length != 1) continue;
                if (line[0].startsWith("version=")) {
                    // replace removes every occurrence of the prefix and leaves only the number
                    // text, so version=11 becomes 11.
                    line[0] = line[0].replace("version=", "");
                    try {
                        version = Integer.parseInt(line[0]);
                    } catch (NumberFormatException ignore) {
                    }
                    // The loop stops at the first version row even when parsing failed. In that
                    // case version stays -1 and any later version row is never read.
                    break;
                }
            }
            if (version <= 0) {
                BackupFiles.appendLog("failed to find version information");
            } else if (version > 11) {
                BackupFiles.appendLog("version " + version + " does not support");
                BackupFiles.appendLog("latest supported version is " + 11);
            } else {
                backupVersion = version;
                logAndNotify(context, "version "+version+" ok", importLog);
                result = true;
            }
        } catch(Throwable e) {
            // Any read or parse failure leaves result false.
            BackupFiles.appendLog("restore version error="+e.toString());
        } finally {
            if (csv != null) {
                try {
                    // A failure to close turns an accepted version into a false return.
                    csv.reader.close();
                } catch(IOException e) {
                    BackupFiles.appendLog("restore version error="+e.toString());
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Restores pkgs.csv. Each data row has 8 to 11 fields, the first being the backup package id
     * and the second the package name. UsageDao.restorePkg receives each row and reports the
     * current id and a status through the two-slot objects array. The pair of old and new ids then
     * goes into pkgIdMap for the later stages. The method returns true only when the whole file
     * was read and no row failed.
     */
    public final boolean restorePackages(Context context, SQLiteDatabase sdb, InputStream is,
            ImportLog importLog) { // returns true if no error occurred
        boolean result = false;

        String pkg;
        String label;
        String versionName;
        int mt;
        int version;
        String hash;
        int category;
        long added;
        long id;
        int count = 0;
        // Counts rows restored since the last commit. At 500, the transaction is committed and a
        // new one begins, so a later failure cannot undo batches that are already committed.
        int batchCount = 0;

        CsvReader csv = null;
        try {
            // The outer finally ends the transaction opened here whatever happens. Rows are kept
            // only if setTransactionSuccessful was called on the transaction that holds them.
            sdb.beginTransaction();
            try {
                csv = new CsvReader(new InputStreamReader(is), '\t');
                String[] line;

                int lineNum = 0;
                int col = 0;
                boolean firstLine = true;
                long pid;
                int status;
                StringBuilder stringBuilder = new StringBuilder(256);
                // Output slots filled by UsageDao.restorePkg: index 0 receives the package's
                // current id and index 1 the status. The same array is reused for every row.
                Object[] objects = new Object[2];
                long curPid;
                while (true) {
                    line = csv.readNext();
                    if (line == null) {
                        // At the end of input, the method succeeds only if no row raised an error.
                        // One bad row among 1000 makes it return false, although the other 999
                        // rows are kept.
                        result = col == 0;
                        break;
                    }
                    lineNum++;

                    // The builder is reset and given a new prefix for each row, so one log line
                    // describes exactly one row.
                    stringBuilder.setLength(0);
                    stringBuilder.append("Package line #").append(lineNum).append(": ");
                    // Rows with zero or one field, such as blank lines, are skipped before the
                    // field-count check, so they never fail the file.
                    if (line.length <= 1) continue;
                    // This throw sits outside the per-row try. A row with the wrong field count,
                    // even one before the header, therefore stops the whole file. The outer catch
                    // logs it, result stays false, and rows already restored in the open batch are
                    // still committed below.
                    if ((line.length < 8) || (line.length > 11)) {
                        throw new IllegalArgumentException("column number " +
                                line.length + " is not correct, ignore it!");
                    }

                    // skip rows until the header line has been read
                    if (firstLine) {
                        if ("pid".equals(line[0])) {
                            firstLine = false;
                        }
                        continue;
                    }
                    pid = -1L;
                    curPid = -1L;
                    try {
                        pid = Long.parseLong(line[0]);
                        pkg = line[1];
                        if (TextUtils.isEmpty(pkg)) {
                            // A row with no package name is skipped silently: it is not counted as
                            // an error and never reaches the log. Its backup id also gets no
                            // pkgIdMap entry, so rows in other files that refer to it fail later.
                            continue;
                        }
                        stringBuilder.append(pkg).append(' ');
                        // Per-row progress passes Integer.MAX_VALUE as the maximum because the
                        // number of rows is not counted beforehand. count rises by one for each
                        // named package.
                        sendProgress(context, progressStep, Integer.MAX_VALUE, ++count);
                        label       = line[2];
                        versionName = line[3];
                        added       = Long.parseLong(line[4]);
                        // only validated, the value is not used
                        Integer.parseInt(line[5]);
                        mt          = Integer.parseInt(line[6]);
                        hash        = line[7];
                        if (!TextUtils.isEmpty(hash)) {
                            // A non-empty hash is URL-decoded as UTF-8, so %2B becomes + and a
                            // plain + becomes a space. A malformed escape throws and fails the
                            // row.
                            hash = URLDecoder.decode(hash, "UTF-8");
                        }
                        // Optional trailing fields get defaults when absent. With 8 fields, id is
                        // 0, version -1 and category -1; with 10 fields, only category takes its
                        // default.
                        id          = line.length >= 9 ? Long.parseLong(line[8]) : 0L;
                        version     = line.length >= 10 ? Integer.parseInt(line[9]) : -1;
                        category    = line.length >= 11 ? Integer.parseInt(line[10]) : -1;
                        // A category with no entry, such as the default -1 unless it happens to be
                        // mapped, keeps its backup value.
                        Integer curCid = categoryIdMap.get(category);
                        // Example: backup category 12 restored as 15 makes the row use 15 and adds
                        // ", category #12 > #15, " to its log line. A preset id mapped to itself
                        // changes nothing and logs nothing.
                        if (curCid != null && curCid != category) {
                            stringBuilder.append(", category #").append(category)
                                    .append(" > #").append(curCid).
                                    append(", ");
                            category = curCid;
                        }
                        UsageDao.restorePkg(context, sdb, pkg, label, versionName, added, mt, hash, id, version, category, objects);
                        // The casts expect restorePkg to have put a Long and an Integer into the
                        // slots. Any other type throws ClassCastException, which the per-row catch
                        // turns into a failed row.
                        curPid = (Long)objects[0];
                        status = (Integer)objects[1];
                        if (status == 0) {
                            // A status of 0 from the DAO is turned into an exception so that it
                            // follows the same error path as a parse failure.
                            throw new IllegalArgumentException("failed to restore "+pkg);
                        }
                        // The mapping is stored for every non-zero status, including 1 (ignored),
                        // so later rows for an ignored package still resolve.
                        pkgIdMap.put(pid, curPid);
                    } catch (Throwable e) {
                        // status must be set here because the assignment from objects may not have
                        // run, and the code below reads it.
                        status = 0;
                        stringBuilder.append("error, ").append(e.toString());
                        BackupFiles.appendLog(stringBuilder.toString());
                        col++;
                    }
                    // Statuses 2 and 3 both count as restored and toward the batch. Status 1 is
                    // labelled ignored, and 0 adds nothing beyond the error text.
                    if (status == 2) {
                        restoredCount++;
                        batchCount++;
                        stringBuilder.append("all restored");
                    } else if (status == 3) {
                        restoredCount++;
                        batchCount++;
                        stringBuilder.append("partial restored");
                    } else if (status == 1) {
                        stringBuilder.append("ignored");
                    }
                    if (status != 0) {
                        // Appends the id change, for example ", #3 > #7" when backup package 3
                        // became 7, or just ", #3" when it kept its id.
                        stringBuilder.append(", #").append(pid);
                        if (pid != curPid) {
                            stringBuilder.append(" > #").append(curPid);
                        }
                    }
                    // Ignored rows stay out of the import log, while restored rows and errors are
                    // written to it.
                    if (status != 1) {
                        importLog.writeLog(stringBuilder.toString());
                    }
                    // Commits the current batch and opens a new transaction. After 500 counted
                    // rows, everything up to this point survives even if the rest of the file
                    // fails.
                    if (batchCount == 500) {
                        sdb.setTransactionSuccessful();
                        sdb.endTransaction();
                        sdb.beginTransaction();
                        batchCount = 0;
                    }
                }
            } catch (Throwable e) {
                BackupFiles.appendLog("restore pkg error="+e.toString());
            } finally {
                if (csv != null) {
                    try {
                        csv.reader.close();
                    } catch (IOException e) {
                        BackupFiles.appendLog("restore pkg error="+e.toString());
                        result = false;
                    }
                }
            }
            // A final partial batch is marked successful. If nothing was counted since the last
            // commit, the transaction is left unmarked and endTransaction rolls it back.
            if (batchCount > 0) {
                sdb.setTransactionSuccessful();
            }
        } catch(Exception e) {
            CommonUtils.logError(context, "", e);
            BackupFiles.appendLog("restore pkg error="+e.toString());
            result = false;
        } finally {
            try {
                // Always ends the transaction that is currently open, including one reopened by
                // the last batch commit.
                sdb.endTransaction();
            } catch(Exception e) {
                CommonUtils.logError(context, "", e);
                BackupFiles.appendLog("restore pkg error="+e.toString());
                result = false;
            }
        }
        return result;
    }

    /**
     * Restores categories.csv, whose data rows have exactly 3 fields: backup id, name and a hidden
     * flag. UsageDao.restoreCategory reports the current id and a status through objects. Each
     * visible category's pair of backup and current ids goes into categoryIdMap. Both
     * restorePackages and restoreHighCategoryUsage rely on that map, so this method must run
     * before either of them.
     */
    public final boolean restoreCategories(Context context, SQLiteDatabase sdb, InputStream is,
            ImportLog importLog) { // returns true if no error occurred
        boolean result = false;

        int catId = 0;
        String category;
        int count = 0;
        int batchCount = 0;

        // Every preset category, which every database holds, is first mapped to itself. Backup ids
        // that match one therefore resolve even when their backup row is hidden or fails.
        int ids[] = AppDatabaseHelper.getCategoryIds();
        for (int id: ids) {
            categoryIdMap.put(id, id);
        }

        CsvReader csv = null;
        try {
            sdb.beginTransaction();
            try {
                csv = new CsvReader(new InputStreamReader(is), '\t');
                String[] line;

                int lineNum = 0;
                int col = 0;
                boolean firstLine = true;
                boolean hidden;
                int status;
                int curCatId = 0;
                StringBuilder stringBuilder = new StringBuilder(256);
                Object[] objects = new Object[2];
                while (true) {
                    line = csv.readNext();
                    if (line == null) {
                        result = col == 0;
                        break;
                    }
                    lineNum++;

                    stringBuilder.setLength(0);
                    stringBuilder.append("Category line #").append(lineNum).append(": ");
                    if (line.length <= 1) continue;
                    // Any field count other than 3, once one-field rows are skipped, ends the file
                    // through the outer catch, as in restorePackages.
                    if (line.length != 3) {
                        throw new IllegalArgumentException("column number " +
                                line.length + " is not correct, ignore it!");
                    }

                    // skip rows until the header line has been read
                    if (firstLine) {
                        if ("cid".equals(line[0])) {
                            firstLine = false;
                        }
                        continue;
                    }
                    try {
                        catId   = Integer.parseInt(line[0]);
                        category    = line[1];
                        if (TextUtils.isEmpty(category)) {
                            // Unlike an empty package name, an empty category name counts as a
                            // failed row and makes the method return false.
                            throw new IllegalArgumentException("category name is empty");
                        }
                        stringBuilder.append(category).append(' ');
                        sendProgress(context, progressStep, Integer.MAX_VALUE, ++count);
                        // Only 0 means visible. Values such as 1, 2 or -1 all mean hidden, and
                        // non-numeric text fails the row.
                        hidden = Integer.parseInt(line[2]) != 0;

                        UsageDao.restoreCategory(context, sdb, catId, category, hidden, objects);
                        // objects[0] receives the current category id and objects[1] the status.
                        // If other types come back, the casts fail the row.
                        curCatId = (Integer)objects[0];
                        status = (Integer)objects[1];
                        if (status == 0) {
                            throw new IllegalArgumentException("failed to restore "+category);
                        }
                        // Hidden categories get no mapping. Packages that name a hidden backup id
                        // keep that id unchanged, and high category usage rows for it fail, unless
                        // the id is one of the preset ids mapped above.
                        if (!hidden) {
                            categoryIdMap.put(catId, curCatId);
                        }
                    } catch (Throwable e) {
                        // Both values are reset because the code below reads them. With status 0,
                        // no id is appended to the log line.
                        curCatId = status = 0;
                        stringBuilder.append("error, ").append(e.toString());
                        BackupFiles.appendLog(stringBuilder.toString());
                        col++;
                    }
                    // Only status 2 is counted. Status 1 is labelled but not written, and any
                    // other non-zero status is written with its id but no label.
                    if (status == 2) {
                        restoredCount++;
                        batchCount++;
                        stringBuilder.append("all restored");
                    } else if (status == 1) {
                        stringBuilder.append("ignored");
                    }
                    if (status != 0) {
                        stringBuilder.append(", #").append(catId);
                        if (catId != curCatId) {
                            stringBuilder.append(" > #").append(curCatId);
                        }
                    }
                    if (status != 1) {
                        importLog.writeLog(stringBuilder.toString());
                    }
                    if (batchCount == 500) {
                        sdb.setTransactionSuccessful();
                        sdb.endTransaction();
                        sdb.beginTransaction();
                        batchCount = 0;
                    }
                }
            } catch (Throwable e) {
                BackupFiles.appendLog("restore category error="+e.toString());
            } finally {
                if (csv != null) {
                    try {
                        csv.reader.close();
                    } catch (IOException e) {
                        BackupFiles.appendLog("restore category error="+e.toString());
                        result = false;
                    }
                }
            }
            if (batchCount > 0) {
                sdb.setTransactionSuccessful();
            }
        } catch(Exception e) {
            CommonUtils.logError(context, "", e);
            BackupFiles.appendLog("restore category error="+e.toString());
            result = false;
        } finally {
            try {
                sdb.endTransaction();
            } catch(Exception e) {
                CommonUtils.logError(context, "", e);
                BackupFiles.appendLog("restore category error="+e.toString());
                result = false;
            }
        }
        return result;
    }

    /**
     * Restores installs.csv, whose data rows have exactly 4 fields: backup package id, a version
     * string, an integer column value and a time. The package id is translated through pkgIdMap,
     * so restorePackages must run first. UsageDao.restoreInstall returns the status directly
     * rather than through an array.
     */
    public final boolean restoreInstalls(Context context, SQLiteDatabase sdb, InputStream is,
            ImportLog importLog) { // returns true if no error occurred
        boolean result = false;

        String version;
        int column;
        long pid;
        long time;
        int count = 0;
        int batchCount = 0;

        CsvReader csv = null;
        try {
            sdb.beginTransaction();
            try {
                csv = new CsvReader(new InputStreamReader(is), '\t');
                String[] line;

                int lineNum = 0;
                int col = 0;
                boolean firstLine = true;
                int status;
                StringBuilder stringBuilder = new StringBuilder(256);
                while (true) {
                    line = csv.readNext();
                    if (line == null) {
                        result = col == 0;
                        break;
                    }
                    lineNum++;

                    stringBuilder.setLength(0);
                    stringBuilder.append("Install line #").append(lineNum).append(": ");
                    if (line.length <= 1) continue;
                    if (line.length != 4) {
                        throw new IllegalArgumentException("column number " +
                                line.length + " is not correct, ignore it!");
                    }

                    // skip rows until the header line has been read
                    if (firstLine) {
                        if ("pid".equals(line[0])) {
                            firstLine = false;
                        }
                        continue;
                    }
                    try {
                        pid       = Long.parseLong(line[0]);
                        version   = line[1];
                        column    = Integer.parseInt(line[2]);
                        time      = Long.parseLong(line[3]);
                        Long curId = pkgIdMap.get(pid);
                        // A package that failed or was skipped in pkgs.csv has no entry, and a
                        // negative id is refused as well. Either way, the row counts as an error.
                        if ((curId == null) || (curId < 0)) {
                            throw new IllegalArgumentException("failed to get cur pkg id for "+pid);
                        }
                        stringBuilder.append("pid ").append(curId).append(' ');
                        sendProgress(context, progressStep, Integer.MAX_VALUE, ++count);
                        status = UsageDao.restoreInstall(context, sdb, curId, version, column, time);
                        if (status == 0) {
                            throw new IllegalArgumentException("failed to restore row, pkg id="+curId);
                        }
                    } catch (Throwable e) {
                        status = 0;
                        stringBuilder.append("error, ").append(e.toString());
                        BackupFiles.appendLog(stringBuilder.toString());
                        col++;
                    }
                    // Status 2 is counted and logged as restored, and status 1 is neither counted
                    // nor logged. Status 0, or any other value, is logged with whatever the
                    // builder holds, such as the error text.
                    if (status == 2) {
                        restoredCount++;
                        batchCount++;
                        stringBuilder.append("all restored");
                        importLog.writeLog(stringBuilder.toString());
                    } else if (status != 1) {
                        importLog.writeLog(stringBuilder.toString());
                    }
                    if (batchCount == 500) {
                        sdb.setTransactionSuccessful();
                        sdb.endTransaction();
                        sdb.beginTransaction();
                        batchCount = 0;
                    }
                }
            } catch (Throwable e) {
                BackupFiles.appendLog("restore install error="+e.toString());
            } finally {
                if (csv != null) {
                    try {
                        csv.reader.close();
                    } catch (IOException e) {
                        BackupFiles.appendLog("restore install error="+e.toString());
                        result = false;
                    }
                }
            }
            if (batchCount > 0) {
                sdb.setTransactionSuccessful();
            }
        } catch(Exception e) {
            CommonUtils.logError(context, "", e);
            BackupFiles.appendLog("restore install error="+e.toString());
            result = false;
        } finally {
            try {
                sdb.endTransaction();
            } catch(Exception e) {
                CommonUtils.logError(context, "", e);
                BackupFiles.appendLog("restore install error="+e.toString());
                result = false;
            }
        }
        return result;
    }

    /**
     * Restores act.csv, whose rows have 3, 4 or 5 fields: time, category, backup package id, then
     * an optional duration (default -1) and optional flags (default 0). A negative package id is
     * passed on as -1 without a lookup, while any other id must map through pkgIdMap. After the
     * file, one more activity stamped with the current time is added in the same transaction.
     */
    public final boolean restoreActivities(Context context, SQLiteDatabase sdb, InputStream is,
            ImportLog importLog) { // returns true if no error occurred
        boolean result = false;

        int category;
        int flags;
        long pid;
        long time;
        long duration;
        // Declared outside the loop because the extra record added after the file reuses it.
        int status = 0;
        int count = 0;
        int batchCount = 0;

        CsvReader csv = null;
        try {
            sdb.beginTransaction();
            try {
                csv = new CsvReader(new InputStreamReader(is), '\t');
                String[] line;

                int lineNum = 0;
                int col = 0;
                boolean firstLine = true;
                StringBuilder stringBuilder = new StringBuilder(256);
                while (true) {
                    line = csv.readNext();
                    if (line == null) {
                        result = col == 0;
                        break;
                    }
                    lineNum++;

                    stringBuilder.setLength(0);
                    stringBuilder.append("Activity line #").append(lineNum).append(": ");
                    if (line.length <= 1) continue;
                    // Three fields is the shortest accepted form. A fourth field adds a duration,
                    // and a fifth adds flags.
                    if ((line.length != 3) && (line.length != 4) && (line.length != 5)) {
                        throw new IllegalArgumentException("column number " +
                                line.length + " is not correct, ignore it!");
                    }

                    // skip rows until the header line has been read
                    if (firstLine) {
                        if ("time".equals(line[0])) {
                            firstLine = false;
                        }
                        continue;
                    }
                    try {
                        time      = Long.parseLong(line[0]);
                        category  = Integer.parseInt(line[1]);
                        pid       = Long.parseLong(line[2]);
                        if (line.length >= 4) {
                            duration = Long.parseLong(line[3]);
                        } else {
                            duration = -1L;
                        }
                        if (line.length >= 5) {
                            flags = Integer.parseInt(line[4]);
                        }
                        else {
                            flags = 0;
                        }
                        // Starts at -1, which is the value a row with a negative backup id passes
                        // to the DAO.
                        Long pkgId = -1L;
                        if (pid >= 0) {
                            pkgId = pkgIdMap.get(pid);
                            if ((pkgId == null) || (pkgId < 0)) {
                                throw new IllegalArgumentException("failed to get cur pkg id for "+pid);
                            }
                        }

                        stringBuilder.append("time ").append(time).append(' ');
                        sendProgress(context, progressStep, Integer.MAX_VALUE, ++count);
                        // Flags are merged into the category bits before storing, so category 4
                        // with flags 16 is stored as 20. Without a flags field, the category is
                        // unchanged.
                        category |= flags;
                        status = UsageDao.restoreActivity(context, sdb, time, category, pkgId, duration);
                        if (status == 0) {
                            throw new IllegalArgumentException("failed to restore row, time="+time);
                        }
                    } catch (Throwable e) {
                        status = 0;
                        stringBuilder.append("error, ").append(e.toString());
                        BackupFiles.appendLog(stringBuilder.toString());
                        col++;
                    }
                    if (status == 2) {
                        restoredCount++;
                        batchCount++;
                        stringBuilder.append("all restored");
                        importLog.writeLog(stringBuilder.toString());
                    } else if (status != 1) {
                        importLog.writeLog(stringBuilder.toString());
                    }
                    if (batchCount == 500) {
                        sdb.setTransactionSuccessful();
                        sdb.endTransaction();
                        sdb.beginTransaction();
                        batchCount = 0;
                    }
                }
            } catch (Throwable e) {
                BackupFiles.appendLog("restore act error="+e.toString());
            } finally {
                if (csv != null) {
                    try {
                        csv.reader.close();
                    } catch (IOException e) {
                        BackupFiles.appendLog("restore act error="+e.toString());
                        result = false;
                    }
                }
            }

            // append an activity record stamped with the current time
            status = UsageDao.restoreActivity(context, sdb, System.currentTimeMillis(), 10, -1L, 1L);
            // When the extra record counts as restored, batchCount rises and the closing
            // transaction is committed rather than rolled back. This call is outside the inner
            // try, so if it throws, the outer catch logs the error and the method returns false.
            if (status == 2) {
                batchCount++;
            }
            if (batchCount > 0) {
                sdb.setTransactionSuccessful();
            }
        } catch(Exception e) {
            CommonUtils.logError(context, "", e);
            BackupFiles.appendLog("restore act error="+e.toString());
            result = false;
        } finally {
            try {
                sdb.endTransaction();
            } catch(Exception e) {
                CommonUtils.logError(context, "", e);
                BackupFiles.appendLog("restore act error="+e.toString());
                result = false;
            }
        }
        return result;
    }

    /**
     * Restores checky.csv, whose data rows have exactly 3 fields: time, category and a package id.
     * Unlike the other tables keyed by package, the package id goes to UsageDao.restoreChecky
     * exactly as read, without translation through pkgIdMap.
     */
    public final boolean restoreCheckies(Context context, SQLiteDatabase sdb, InputStream is,
            ImportLog importLog) { // returns true if no error occurred
        boolean result = false;
        int status;

        long pid;
        long time;
        int count = 0;
        int batchCount = 0;

        CsvReader csv = null;
        try {
            sdb.beginTransaction();
            try {
                csv = new CsvReader(new InputStreamReader(is), '\t');
                String[] line;

                int lineNum = 0;
                int col = 0;
                boolean firstLine = true;
                int category;
                StringBuilder stringBuilder = new StringBuilder(256);
                while (true) {
                    line = csv.readNext();
                    if (line == null) {
                        result = col == 0;
                        break;
                    }
                    lineNum++;

                    stringBuilder.setLength(0);
                    stringBuilder.append("Checky line #").append(lineNum).append(": ");
                    if (line.length <= 1) continue;
                    if (line.length != 3) {
                        throw new IllegalArgumentException("column number " +
                                line.length + " is not correct, ignore it!");
                    }

                    // skip rows until the header line has been read
                    if (firstLine) {
                        if ("time".equals(line[0])) {
                            firstLine = false;
                        }
                        continue;
                    }
                    try {
                        time      = Long.parseLong(line[0]);
                        category  = Integer.parseInt(line[1]);
                        pid       = Long.parseLong(line[2]);

                        stringBuilder.append("time ").append(time).append(' ');
                        sendProgress(context, progressStep, Integer.MAX_VALUE, ++count);
                        status = UsageDao.restoreChecky(context, sdb, time, category, pid);
                        if (status == 0) {
                            throw new IllegalArgumentException("failed to restore row: time="+time);
                        }
                    } catch (Throwable e) {
                        status = 0;
                        stringBuilder.append("error, ").append(e.toString());
                        BackupFiles.appendLog(stringBuilder.toString());
                        col++;
                    }
                    if (status == 2) {
                        restoredCount++;
                        batchCount++;
                        stringBuilder.append("all restored");
                        importLog.writeLog(stringBuilder.toString());
                    } else if (status != 1) {
                        importLog.writeLog(stringBuilder.toString());
                    }
                    if (batchCount == 500) {
                        sdb.setTransactionSuccessful();
                        sdb.endTransaction();
                        sdb.beginTransaction();
                        batchCount = 0;
                    }
                }
            } catch (Throwable e) {
                BackupFiles.appendLog("restore checky error="+e.toString());
            } finally {
                if (csv != null) {
                    try {
                        csv.reader.close();
                    } catch (IOException e) {
                        BackupFiles.appendLog("restore checky error="+e.toString());
                        result = false;
                    }
                }
            }
            if (batchCount > 0) {
                sdb.setTransactionSuccessful();
            }
        } catch(Exception e) {
            CommonUtils.logError(context, "", e);
            BackupFiles.appendLog("restore checky error="+e.toString());
            result = false;
        } finally {
            try {
                sdb.endTransaction();
            } catch(Exception e) {
                CommonUtils.logError(context, "", e);
                BackupFiles.appendLog("restore checky error="+e.toString());
                result = false;
            }
        }
        return result;
    }

    /**
     * Restores usage.csv, whose rows have 4 or 5 fields: backup package id, start time, end time,
     * an int time value and an optional speed that defaults to 0. Package ids go through pkgIdMap,
     * so pkgs.csv must be restored first. A time field outside the int range fails the row with
     * NumberFormatException.
     */
    public final boolean restoreUsage(Context context, SQLiteDatabase sdb, InputStream is,
            ImportLog importLog) { // returns true if no error occurred
        boolean result = false;

        long pid;
        long starttime;
        long endtime;
        int time;
        int speed;
        int count = 0;
        int batchCount = 0;

        CsvReader csv = null;
        try {
            sdb.beginTransaction();
            try {
                csv = new CsvReader(new InputStreamReader(is), '\t');
                String[] line;

                int lineNum = 0;
                int col = 0;
                boolean firstLine = true;
                Long curPid;
                int status = 0;
                StringBuilder stringBuilder = new StringBuilder(256);
                while (true) {
                    line = csv.readNext();
                    if (line == null) {
                        result = col == 0;
                        break;
                    }
                    lineNum++;

                    stringBuilder.setLength(0);
                    stringBuilder.append("Usage line #").append(lineNum).append(": ");
                    if (line.length <= 1) continue;
                    if ((line.length != 4) && (line.length != 5)) {
                        throw new IllegalArgumentException("column number " +
                                line.length + " is not correct, ignore it!");
                    }

                    // skip rows until the header line has been read
                    if (firstLine) {
                        if ("pid".equals(line[0])) {
                            firstLine = false;
                        }
                        continue;
                    }
                    try {
                        pid       = Long.parseLong(line[0]);
                        starttime = Long.parseLong(line[1]);
                        endtime   = Long.parseLong(line[2]);
                        time      = Integer.parseInt(line[3]);
                        if (line.length >= 5) {
                            speed = Integer.parseInt(line[4]);
                        }
                        else {
                            speed = 0;
                        }
                        // pkgIdMap holds the ids recorded by this restore's package pass plus any
                        // entries already present. Usage rows for packages that failed in that
                        // pass therefore fail here.
                        curPid = pkgIdMap.get(pid);
                        if ((curPid == null) || (curPid < 0)) {
                            throw new IllegalArgumentException("failed to get cur pkg id for "+pid);
                        }

                        stringBuilder.append("pid ").append(curPid).append(' ');
                        sendProgress(context, progressStep, Integer.MAX_VALUE, ++count);
                        status = UsageDao.restoreUsage(context, sdb, curPid, starttime, endtime, time, speed);
                        if (status == 0) {
                            throw new IllegalArgumentException("failed to restore row, pkg id="+curPid);
                        }
                    } catch (Throwable e) {
                        status = 0;
                        stringBuilder.append("error, ").append(e.toString());
                        BackupFiles.appendLog(stringBuilder.toString());
                        col++;
                    }
                    if (status == 2) {
                        restoredCount++;
                        batchCount++;
                        stringBuilder.append("all restored");
                        importLog.writeLog(stringBuilder.toString());
                    } else if (status != 1) {
                        importLog.writeLog(stringBuilder.toString());
                    }
                    if (batchCount == 500) {
                        sdb.setTransactionSuccessful();
                        sdb.endTransaction();
                        sdb.beginTransaction();
                        batchCount = 0;
                    }
                }
            } catch (Throwable e) {
                BackupFiles.appendLog("restore usage error="+e.toString());
            } finally {
                if (csv != null) {
                    try {
                        csv.reader.close();
                    } catch (IOException e) {
                        BackupFiles.appendLog("restore usage error="+e.toString());
                        result = false;
                    }
                }
            }
            if (batchCount > 0) {
                sdb.setTransactionSuccessful();
            }
        } catch(Exception e) {
            CommonUtils.logError(context, "", e);
            BackupFiles.appendLog("restore usage error="+e.toString());
            result = false;
        } finally {
            try {
                sdb.endTransaction();
            } catch(Exception e) {
                CommonUtils.logError(context, "", e);
                BackupFiles.appendLog("restore usage error="+e.toString());
                result = false;
            }
        }
        return result;
    }

    /**
     * Replaces the h_usage table with the rows of high_usage.csv, each with 3 fields: backup
     * package id, hour and time. The package id is translated through pkgIdMap. The existing table
     * is emptied just before the first row whose package id resolves, inside the same transaction
     * as the inserts.
     */
    public final boolean restoreHighUsage(Context context, SQLiteDatabase sdb, InputStream is,
            ImportLog importLog) { // returns true if no error occurred
        boolean result = false;

        long pid;
        long hour;
        long time;
        int count = 0;
        int batchCount = 0;

        CsvReader csv = null;
        try {
            sdb.beginTransaction();
            try {
                csv = new CsvReader(new InputStreamReader(is), '\t');
                String[] line;

                int lineNum = 0;
                int col = 0;
                boolean firstLine = true;
                // Stays true until the DELETE has run. A row that fails before that point, such as
                // one with an unknown package, leaves the table untouched.
                boolean deleted = true;
                Long curPid;
                int status = 0;
                StringBuilder stringBuilder = new StringBuilder(256);
                while (true) {
                    line = csv.readNext();
                    if (line == null) {
                        result = col == 0;
                        break;
                    }
                    lineNum++;

                    stringBuilder.setLength(0);
                    stringBuilder.append("High usage line #").append(lineNum).append(": ");
                    if (line.length <= 1) continue;
                    if (line.length != 3) {
                        throw new IllegalArgumentException("column number " +
                                line.length + " is not correct, ignore it!");
                    }

                    // skip rows until the header line has been read
                    if (firstLine) {
                        if ("pid".equals(line[0])) {
                            firstLine = false;
                        }
                        continue;
                    }
                    try {
                        pid       = Long.parseLong(line[0]);
                        hour      = Long.parseLong(line[1]);
                        time      = Long.parseLong(line[2]);
                        curPid = pkgIdMap.get(pid);
                        if ((curPid == null) || (curPid < 0)) {
                            throw new IllegalArgumentException("failed to get cur pkg id for "+pid);
                        }

                        stringBuilder.append("pid ").append(curPid).append(' ');
                        sendProgress(context, progressStep, Integer.MAX_VALUE, ++count);
                        // the table is cleared once, before the first restored row
                        if (deleted) {
                            // The DELETE runs inside the current transaction. If no row is counted
                            // after it before the method ends, endTransaction rolls the delete
                            // back, so a backup with no restorable rows leaves the old table in
                            // place. If the DELETE itself throws, deleted stays true and the next
                            // row tries it again.
                            sdb.execSQL("DELETE FROM h_usage");
                            deleted = false;
                        }
                        status = UsageDao.restoreHighUsage(context, sdb, curPid, hour, time);
                        if (status == 0) {
                            throw new IllegalArgumentException("failed to restore row, pkg id="+curPid);
                        }
                    } catch (Throwable e) {
                        status = 0;
                        stringBuilder.append("error, ").append(e.toString());
                        BackupFiles.appendLog(stringBuilder.toString());
                        col++;
                    }
                    if (status == 2) {
                        restoredCount++;
                        batchCount++;
                        stringBuilder.append("all restored");
                        importLog.writeLog(stringBuilder.toString());
                    } else if (status != 1) {
                        importLog.writeLog(stringBuilder.toString());
                    }
                    if (batchCount == 500) {
                        sdb.setTransactionSuccessful();
                        sdb.endTransaction();
                        sdb.beginTransaction();
                        batchCount = 0;
                    }
                }
            } catch (Throwable e) {
                BackupFiles.appendLog("restore high_usage error="+e.toString());
            } finally {
                if (csv != null) {
                    try {
                        csv.reader.close();
                    } catch (IOException e) {
                        BackupFiles.appendLog("restore high_usage error="+e.toString());
                        result = false;
                    }
                }
            }
            if (batchCount > 0) {
                sdb.setTransactionSuccessful();
            }
        } catch(Exception e) {
            CommonUtils.logError(context, "", e);
            BackupFiles.appendLog("restore high_usage error="+e.toString());
            result = false;
        } finally {
            try {
                sdb.endTransaction();
            } catch(Exception e) {
                CommonUtils.logError(context, "", e);
                BackupFiles.appendLog("restore high_usage error="+e.toString());
                result = false;
            }
        }
        return result;
    }

    /**
     * Replaces h_usage_cat with the rows of high_cat_usage.csv, each with 3 fields: backup
     * category id, hour and time. Category ids go through categoryIdMap, so restoreCategories must
     * run first. An id with no entry fails the row, but a negative mapped value is not rejected
     * the way negative package ids are.
     */
    public final boolean restoreHighCategoryUsage(Context context, SQLiteDatabase sdb, InputStream is,
                                             ImportLog importLog) { // returns true if no error occurred
        boolean result = false;

        int cid;
        long hour;
        long time;
        int count = 0;
        int batchCount = 0;

        CsvReader csv = null;
        try {
            sdb.beginTransaction();
            try {
                csv = new CsvReader(new InputStreamReader(is), '\t');
                String[] line;

                int lineNum = 0;
                int col = 0;
                boolean firstLine = true;
                boolean deleted = true;
                Integer curCid;
                int status = 0;
                StringBuilder stringBuilder = new StringBuilder(256);
                while (true) {
                    line = csv.readNext();
                    if (line == null) {
                        result = col == 0;
                        break;
                    }
                    lineNum++;

                    stringBuilder.setLength(0);
                    stringBuilder.append("High category usage line #").append(lineNum).
                            append(": ");
                    if (line.length <= 1) continue;
                    if (line.length != 3) {
                        throw new IllegalArgumentException("column number " +
                                line.length + " is not correct, ignore it!");
                    }

                    // skip rows until the header line has been read
                    if (firstLine) {
                        if ("cid".equals(line[0])) {
                            firstLine = false;
                        }
                        continue;
                    }
                    try {
                        cid       = Integer.parseInt(line[0]);
                        hour      = Long.parseLong(line[1]);
                        time      = Long.parseLong(line[2]);
                        curCid = categoryIdMap.get(cid);
                        // Preset ids resolve to themselves through the identity entries made in
                        // restoreCategories, while hidden or failed non-preset categories do not.
                        // If categories.csv was absent, restoreCategories never ran, and only
                        // entries already in the map can resolve.
                        if ((curCid == null)) {
                            throw new IllegalArgumentException("failed to get cur category id for #"+cid);
                        }

                        stringBuilder.append("cid ").append(curCid).append(' ');
                        sendProgress(context, progressStep, Integer.MAX_VALUE, ++count);
                        // the table is cleared once, before the first restored row
                        if (deleted) {
                            // The same once-only delete as in restoreHighUsage, with the same
                            // rollback when no row is counted afterwards.
                            sdb.execSQL("DELETE FROM h_usage_cat");
                            deleted = false;
                        }
                        status = UsageDao.restoreHighCatUsage(context, sdb, curCid, hour, time);
                        if (status == 0) {
                            throw new IllegalArgumentException("failed to restore row, category id #"+curCid);
                        }
                    } catch (Throwable e) {
                        status = 0;
                        stringBuilder.append("error, ").append(e.toString());
                        BackupFiles.appendLog(stringBuilder.toString());
                        col++;
                    }
                    if (status == 2) {
                        restoredCount++;
                        batchCount++;
                        stringBuilder.append("all restored");
                        importLog.writeLog(stringBuilder.toString());
                    } else if (status != 1) {
                        importLog.writeLog(stringBuilder.toString());
                    }
                    if (batchCount == 500) {
                        sdb.setTransactionSuccessful();
                        sdb.endTransaction();
                        sdb.beginTransaction();
                        batchCount = 0;
                    }
                }
            } catch (Throwable e) {
                BackupFiles.appendLog("restore high_cat_usage error="+e.toString());
            } finally {
                if (csv != null) {
                    try {
                        csv.reader.close();
                    } catch (IOException e) {
                        BackupFiles.appendLog("restore high_cat_usage error="+e.toString());
                        result = false;
                    }
                }
            }
            if (batchCount > 0) {
                sdb.setTransactionSuccessful();
            }
        } catch(Exception e) {
            CommonUtils.logError(context, "", e);
            BackupFiles.appendLog("restore high_cat_usage error="+e.toString());
            result = false;
        } finally {
            try {
                sdb.endTransaction();
            } catch(Exception e) {
                CommonUtils.logError(context, "", e);
                BackupFiles.appendLog("restore high_cat_usage error="+e.toString());
                result = false;
            }
        }
        return result;
    }

    /**
     * Restores battery.csv, whose data rows have exactly 3 fields: time, capacity and a status
     * that must fit in a byte. Rows go to PowerHistory.addRecord with a buffer from
     * PowerHistory.createBuffer instead of the database, so there is no transaction and no 500-row
     * batching here. The buffer is flushed in the finally block, so records added before a failure
     * are still flushed.
     */
    public final boolean restoreBattery(Context context, InputStream is,
            ImportLog importLog) { // returns true if no error occurred
        boolean result = false;

        long time;
        int capacity;
        byte status;
        int count = 0;

        CsvReader csv = null;
        Object buffer = null;
        try {
            try {
                buffer = PowerHistory.createBuffer();
                csv = new CsvReader(new InputStreamReader(is), '\t');
                String[] line;

                int lineNum = 0;
                int col = 0;
                boolean firstLine = true;
                int rowStatus;
                StringBuilder stringBuilder = new StringBuilder(256);
                while (true) {
                    line = csv.readNext();
                    if (line == null) {
                        result = col == 0;
                        break;
                    }
                    lineNum++;

                    stringBuilder.setLength(0);
                    stringBuilder.append("Battery line #").append(lineNum).append(": ");
                    if (line.length <= 1) continue;
                    if (line.length != 3) {
                        throw new IllegalArgumentException("column number " +
                                line.length + " is not correct, ignore it!");
                    }

                    // skip rows until the header line has been read
                    if (firstLine) {
                        if ("time".equals(line[0])) {
                            firstLine = false;
                        }
                        continue;
                    }
                    try {
                        time      = Long.parseLong(line[0]);
                        capacity  = Integer.parseInt(line[1]);
                        // Byte.parseByte accepts -128 to 127, so a value such as 200 throws and
                        // fails the row.
                        status    = Byte.parseByte(line[2]);

                        stringBuilder.append("time ").append(time).append(' ');
                        sendProgress(context, progressStep, Integer.MAX_VALUE, ++count);
                        // addRecord also receives importLog along with the parsed values.
                        rowStatus = PowerHistory.addRecord(buffer, time, capacity, status, importLog);
                        if (rowStatus == 0) {
                            throw new IllegalArgumentException("failed to restore row, time="+time);
                        }
                    } catch (Throwable e) {
                        rowStatus = 0;
                        stringBuilder.append("error, ").append(e.toString());
                        BackupFiles.appendLog(stringBuilder.toString());
                        col++;
                    }
                    // Only status 2 adds to restoredCount. There is no batchCount because nothing
                    // here is committed in batches.
                    if (rowStatus == 2) {
                        restoredCount++;
                        stringBuilder.append("all restored");
                        importLog.writeLog(stringBuilder.toString());
                    } else if (rowStatus != 1) {
                        importLog.writeLog(stringBuilder.toString());
                    }
                }
            } catch (Throwable e) {
                BackupFiles.appendLog("restore battery error="+e.toString());
            } finally {
                if (csv != null) {
                    try {
                        csv.reader.close();
                    } catch (IOException e) {
                        BackupFiles.appendLog("restore battery error="+e.toString());
                        result = false;
                    }
                }
                // The buffer is flushed whether or not reading failed, after the reader has been
                // closed. If createBuffer failed, buffer is null and this step is skipped.
                if (buffer != null) {
                    PowerHistory.flushBuffer(buffer);
                }
            }
        } catch(Exception e) {
            // Catches exceptions from closing or flushing in the finally block, which run outside
            // the inner catch.
            CommonUtils.logError(context, "", e);
            BackupFiles.appendLog("restore battery error="+e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Walks a zip stream entry by entry and restores each file under icon/ as the icon for the
     * package named by the rest of the path. For example, icon/com.example.app gives
     * com.example.app. IconRestorer.restoreIcon reads the current entry's data from the stream. A
     * false return counts as an error only when it left text in errBuf.
     */
    public final boolean restoreIcons(Context context, ZipInputStream iconZip, ImportLog importLog) {
        // returns true if no error occurred
        int count = 0;
        StringBuilder stringBuilder = new StringBuilder(256);
        StringBuilder errBuf = new StringBuilder(128);
        // Here result becomes true once an error has been seen. The method returns its negation,
        // so the caller still gets true when there was no error.
        boolean result = false;

        try {
            ZipEntry entry;
            while ((entry = iconZip.getNextEntry()) != null) {
                // Directories and entries outside icon/ are passed over, including version.csv and
                // the other tables in the same archive.
                if (entry.isDirectory() || !entry.getName().startsWith("icon/")) {
                    continue;
                }
                // substring(5) drops the five-character icon/ prefix. An entry named exactly icon/
                // yields an empty name and is skipped.
                String pkg = entry.getName().substring(5);
                if (TextUtils.isEmpty(pkg)) {
                    continue;
                }
                sendProgress(context, progressStep, Integer.MAX_VALUE, ++count);
                if (IconRestorer.restoreIcon(context, iconZip, pkg, errBuf)) {
                    stringBuilder.setLength(0);
                    stringBuilder.append(pkg).append(" restored");
                    importLog.writeLog(stringBuilder.toString());
                    restoredCount++;
                } else if (errBuf.length() != 0) {
                    // A failed icon does not stop the loop, and later entries are still tried, but
                    // the method will return false.
                    result = true;
                    BackupFiles.appendLog(errBuf.toString());
                }
            }
        } catch (Exception e) {
            // A stream error ends the loop, and icons restored before it stay restored.
            result = true;
            BackupFiles.appendLog("restore icon error="+e.toString());
        }
        return !result;
    }

    /**
     * Broadcasts the final result of a restore, limited to this app by setPackage. The extras are
     * st 3, the file name, and suc, which is true only when log is null. Any non-null log string,
     * even an empty one, reports failure.
     */
    public static void sendFileStatus(Context context, String fileName, String log) {
        Intent intent = new Intent(IntentActions.RESTORE_STATUS);
        intent.setPackage(context.getPackageName());
        intent.putExtra("st", 3);
        intent.putExtra("fn", fileName);
        intent.putExtra("suc", log == null);
        PermissionUtils.sendBroadcastSafely(context, intent);
    }

    /**
     * Broadcasts progress to this app only, with st 2. mac carries the stage number, mit the
     * maximum and mic the count. Stage calls pass 1 and 1, while per-row calls pass
     * Integer.MAX_VALUE and a running row count. mat is always 11, the same as the number of stage
     * steps restoreFromFile takes when every stage runs.
     */
    public static void sendProgress(Context context, int acc, int max, int count) {
        Intent intent = new Intent(IntentActions.RESTORE_STATUS);
        intent.setPackage(context.getPackageName());
        intent.putExtra("st", 2);
        intent.putExtra("mat", 11);
        intent.putExtra("mac", acc);
        intent.putExtra("mit", max);
        intent.putExtra("mic", count);
        PermissionUtils.sendBroadcastSafely(context, intent);
    }

    /**
     * Deletes the working flag file that restoreFromFile creates at the start. restoreFromFile
     * calls this on each of its return paths, including the early failures.
     */
    public static synchronized void clearRestoreFlag(Context context) {
        BackupFiles.deleteWorkingFile(context);
    }

    /**
     * Runs a complete restore from the zip at fileName, in the order the id maps require.
     * version.csv comes first to set backupVersion, categories come before packages and high
     * category usage, and packages come before every table keyed by package id. A missing required
     * entry, or a stage returning false, throws and skips the remaining stages, while data
     * committed by finished stages stays. Icons are read only if every table stage succeeded, and
     * the method returns true only when everything, icons included, succeeded.
     */
    public final synchronized boolean restoreFromFile(Context context, SQLiteDatabase sdb, String fileName,
                                                ImportLog importLog) {
        File file = new File(fileName);
        boolean result = false;
        String name = file.getName();
        // Broadcast that the restore has started
        Intent intent = new Intent(IntentActions.RESTORE_STATUS);
        intent.setPackage(context.getPackageName());
        // st 1 marks the start. This broadcast carries the bare file name, while the later status
        // broadcasts send the absolute path.
        intent.putExtra("st", 1);
        intent.putExtra("fn", name);
        PermissionUtils.sendBroadcastSafely(context, intent);

        logAndNotify(context, "restore "+file.getAbsolutePath(), importLog);
        // BackupFiles.clearLog runs before any stage appends to that log. The final status reports
        // what BackupFiles.getLog returns.
        BackupFiles.clearLog();
        // The working flag must be created before anything is restored. If it cannot be created,
        // no data is touched and failure is reported.
        if (!BackupFiles.createWorkingFile(context)) {
            BackupFiles.appendLog("failed to set working flag file!");
            clearRestoreFlag(context);
            sendFileStatus(context, file.getAbsolutePath(), BackupFiles.getLog());
            return false;
        }

        if (file.exists() && file.canRead()) {
            ZipFile zipFile = null;
            // Reset so that the first stage reports step 1. restoredCount is not reset, which the
            // oldCnt snapshots allow for.
            progressStep = 0;
            try {
                zipFile = new ZipFile(file);
                ZipEntry entry;
                int oldCnt;
                // Each stage first broadcasts its step with max and count both 1. Its restore
                // method then reports per-row progress under the same step.
                sendProgress(context, ++progressStep, 1, 1);
                logAndNotify(context, "restore version.csv", importLog);
                entry = zipFile.getEntry("version.csv");
                if (entry == null) {
                    throw new FileNotFoundException("failed to find version.csv");
                }
                // This stage must succeed first, because backupVersion, which later stages test,
                // is only set here.
                if (!restoreVersion(context, new BufferedInputStream(zipFile.getInputStream(entry)), importLog)) {
                    throw new IllegalArgumentException("failed to restore version.csv");
                }

                sendProgress(context, ++progressStep, 1, 1);
                logAndNotify(context, "restore categories.csv", importLog);
                oldCnt = restoredCount;
                entry = zipFile.getEntry("categories.csv");
                if (entry == null) {
                    // categories.csv may be missing only in backups older than version 10. Without
                    // it, categoryIdMap gets no backup entries, and the later stages use whatever
                    // the map already holds.
                    if (backupVersion >= 10) {
                        throw new FileNotFoundException("failed to find categories.csv");
                    }
                    logAndNotify(context, "no categories.csv file", importLog);
                }
                else {
                    if (!restoreCategories(context, sdb, new BufferedInputStream(zipFile.getInputStream(entry)), importLog)) {
                        throw new IllegalArgumentException("failed to restore categories.csv");
                    }
                    logAndNotify(context, "restore categories.csv, " + (restoredCount - oldCnt) + " records restored", importLog);
                }

                sendProgress(context, ++progressStep, 1, 1);
                logAndNotify(context, "restore pkgs.csv", importLog);
                oldCnt = restoredCount;
                entry = zipFile.getEntry("pkgs.csv");
                if (entry == null) {
                    throw new FileNotFoundException("failed to find pkgs.csv");
                }
                // Must run before installs, usage, act and high_usage, which look up the new
                // package ids it records in pkgIdMap.
                if (!restorePackages(context, sdb, new BufferedInputStream(zipFile.getInputStream(entry)), importLog)) {
                    throw new IllegalArgumentException("failed to restore pkgs.csv");
                }
                logAndNotify(context, "restore pkgs.csv, " +
                        (restoredCount - oldCnt) +" records restored", importLog);

                sendProgress(context, ++progressStep, 1, 1);
                logAndNotify(context, "restore installs.csv", importLog);
                oldCnt = restoredCount;
                entry = zipFile.getEntry("installs.csv");
                if (entry == null) {
                    throw new FileNotFoundException("failed to find installs.csv");
                }
                if (!restoreInstalls(context, sdb, new BufferedInputStream(zipFile.getInputStream(entry)), importLog)) {
                    throw new IllegalArgumentException("failed to restore installs.csv");
                }
                logAndNotify(context, "restore installs.csv, " +
                        (restoredCount - oldCnt) + " records restored", importLog);

                sendProgress(context, ++progressStep, 1, 1);
                logAndNotify(context, "restore usage.csv", importLog);
                oldCnt = restoredCount;
                entry = zipFile.getEntry("usage.csv");
                if (entry == null) {
                    throw new FileNotFoundException("failed to find usage.csv");
                }
                if (!restoreUsage(context, sdb, new BufferedInputStream(zipFile.getInputStream(entry)), importLog)) {
                    throw new IllegalArgumentException("failed to restore usage.csv");
                }
                logAndNotify(context, "restore usage.csv, " +
                        (restoredCount - oldCnt) + " records restored", importLog);

                // optional file
                sendProgress(context, ++progressStep, 1, 1);
                logAndNotify(context, "restore checky.csv", importLog);
                oldCnt = restoredCount;
                entry = zipFile.getEntry("checky.csv");
                // A missing checky.csv is skipped at every version, with no message beyond the
                // stage start.
                if (entry != null) {
                    if (!restoreCheckies(context, sdb, new BufferedInputStream(zipFile.getInputStream(entry)), importLog)) {
                        throw new IllegalArgumentException("failed to restore checky.csv");
                    }
                    logAndNotify(context, "restore checky.csv, " +
                            (restoredCount - oldCnt) + " records restored", importLog);
                }

                // optional file
                sendProgress(context, ++progressStep, 1, 1);
                logAndNotify(context, "restore act.csv", importLog);
                oldCnt = restoredCount;
                entry = zipFile.getEntry("act.csv");
                // A missing act.csv is skipped the same way. When the entry is present, its stage
                // also appends the current-time activity record.
                if (entry != null) {
                    if (!restoreActivities(context, sdb, new BufferedInputStream(zipFile.getInputStream(entry)), importLog)) {
                        throw new IllegalArgumentException("failed to restore act.csv");
                    }
                    logAndNotify(context, "restore act.csv, " +
                            (restoredCount - oldCnt) + " records restored", importLog);
                }

                // required from backup version 7
                sendProgress(context, ++progressStep, 1, 1);
                logAndNotify(context, "restore high_usage.csv", importLog);
                oldCnt = restoredCount;
                entry = zipFile.getEntry("high_usage.csv");
                if (entry == null) {
                    // Absence is an error only from version 7 onward, so a version 6 backup
                    // continues with a note.
                    if (backupVersion >= 7) {
                        throw new FileNotFoundException("failed to find high_usage.csv");
                    }
                    logAndNotify(context, "no high_usage.csv file", importLog);
                }
                else {
                    if (!restoreHighUsage(context, sdb, new BufferedInputStream(zipFile.getInputStream(entry)), importLog)) {
                        throw new IllegalArgumentException("failed to restore high_usage.csv");
                    }
                    logAndNotify(context, "restore high_usage.csv, " + (restoredCount - oldCnt) + " records restored", importLog);
                }

                // required from backup version 11
                sendProgress(context, ++progressStep, 1, 1);
                logAndNotify(context, "restore high_cat_usage.csv", importLog);
                oldCnt = restoredCount;
                entry = zipFile.getEntry("high_cat_usage.csv");
                if (entry == null) {
                    // Only version 11 backups require this entry; version 10 and earlier may omit
                    // it.
                    if (backupVersion >= 11) {
                        throw new FileNotFoundException("failed to find high_cat_usage.csv");
                    }
                    logAndNotify(context, "no high_cat_usage.csv file", importLog);
                }
                else {
                    if (!restoreHighCategoryUsage(context, sdb, new BufferedInputStream(zipFile.getInputStream(entry)), importLog)) {
                        throw new IllegalArgumentException("failed to restore high_cat_usage.csv");
                    }
                    logAndNotify(context, "restore high_cat_usage.csv, " + (restoredCount - oldCnt) + " records restored", importLog);
                }

                // required from backup version 8
                sendProgress(context, ++progressStep, 1, 1);
                logAndNotify(context, "restore battery.csv", importLog);
                oldCnt = restoredCount;
                entry = zipFile.getEntry("battery.csv");
                if (entry == null) {
                    // From version 8 this entry is required, while older backups log its absence
                    // and carry on.
                    if (backupVersion >= 8) {
                        throw new FileNotFoundException("failed to find battery.csv");
                    }
                    logAndNotify(context, "no battery.csv file", importLog);
                }
                else {
                    // Battery rows go to PowerHistory rather than sdb, so only the context, the
                    // stream and the log are passed.
                    if (!restoreBattery(context, new BufferedInputStream(zipFile.getInputStream(entry)), importLog)) {
                        throw new IllegalArgumentException("failed to restore battery.csv");
                    }
                    logAndNotify(context, "restore battery.csv, " + (restoredCount - oldCnt) + " records restored", importLog);
                }

                // Reached only if no stage threw, which also means every required entry was
                // present.
                result = true;
            } catch (Throwable error) {
                BackupFiles.appendLog("restore error="+error.toString());
            } finally {
                if (zipFile != null) {
                    try {
                        // Closing the ZipFile also closes the entry streams opened from it. A
                        // failure to close turns success into failure.
                        zipFile.close();
                    } catch(IOException e) {
                        BackupFiles.appendLog("restore error="+e.toString());
                        result = false;
                    }
                }
            }
            // Called after the table stages whether or not they succeeded, and before the icon
            // pass.
            UsageDao.closeStatements(context);
            if (result) {
                ZipInputStream iconInfo = null;
                try {
                    sendProgress(context, ++progressStep, 1, 1);
                    logAndNotify(context, "restore icons", importLog);
                    int oldCnt = restoredCount;
                    // Opens a new sequential stream over the same file, because restoreIcons walks
                    // the entries with ZipInputStream instead of using the ZipFile above.
                    iconInfo = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
                    // An icon error makes the whole restore report failure, even though every
                    // table was restored.
                    if (!restoreIcons(context, iconInfo, importLog)) {
                        throw new IllegalArgumentException("failed to restore icon");
                    }
                    logAndNotify(context, "restore icon, " + (restoredCount - oldCnt) +" icons restored", importLog);
                } catch(Throwable error) {
                    BackupFiles.appendLog("restore error="+error.toString());
                    result = false;
                } finally {
                    try {
                        if (iconInfo != null) {
                            iconInfo.close();
                        }
                    } catch(IOException e) {
                        BackupFiles.appendLog("restore error="+e.toString());
                        result = false;
                    }
                }
            }
        } else {
            // By this point the working flag has already been created, so it is cleared before
            // returning.
            BackupFiles.appendLog(fileName+" does not exist or cannot be read!");
            clearRestoreFlag(context);
            sendFileStatus(context, file.getAbsolutePath(), BackupFiles.getLog());
            return false;
        }
        // Cleared only after the icon pass, so the flag exists for the whole restore.
        clearRestoreFlag(context);

        logAndNotify(context, "restore " + (result ? "success" : "fail"), importLog);
        // The final broadcast passes the accumulated log, and sendFileStatus signals success only
        // when that log is null.
        sendFileStatus(context, file.getAbsolutePath(), BackupFiles.getLog());
        return result;
    }
}
