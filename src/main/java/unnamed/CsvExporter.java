/*
 * Exports usage data as CSV files, one report type per file. A request enters through startExport,
 * which runs an ExportTask off the main thread, or through exportSelected, which calls exportCsv
 * once for each bit set in a type mask. exportCsv sets a working flag file and creates the target
 * entry, then picks one write*Csv method from the type and always removes the flag file again
 * afterwards. Each writer emits a header row and the data rows, and finishes with the title block
 * from writeReportHeader. Errors go to the shared mLog, and progress is reported through
 * QueuedCommand.sendRange every fifth record.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public final class CsvExporter extends BackupFiles
{

   /**
    * Runs one export in the background and stops the owning service when done. The service is held
    * only through a WeakReference, so a pending task does not keep a destroyed service reachable;
    * the work itself uses the application context captured at construction.
    */
   public static final class ExportTask extends BackgroundTask
   {
      public final WeakReference<ForegroundService> activityRef;
      public final int startId;
      public final Context appContext;
      public final int exportType;
      public final long rangeStart;
      public final long rangeEnd;

      public ExportTask(ForegroundService activity, final int startId, final int exportType, final long rangeStart, final long rangeEnd)
      {
         super(-4);
         this.activityRef = new WeakReference<ForegroundService>(activity);
         this.startId = startId;
         // Taken here while the service is surely alive, because doInBackground must not depend on
         // the weak reference.
         this.appContext = activity.getApplicationContext();
         this.exportType = exportType;
         this.rangeStart = rangeStart;
         this.rangeEnd = rangeEnd;
      }

      @Override
      public Object doInBackground(Object... objects)
      {
         // The app name is null and the due time is the moment the task starts, so the entry is
         // named for the current time.
         return exportCsv(appContext, exportType, rangeStart, rangeEnd, null, System.currentTimeMillis());
      }

      @Override
      public void onPostExecute(Object result)
      {
         //check if there is any error to display to user
         if(!((Boolean)result)) {
            String log = getLog();
            if(log != null)
               CommonUtils.postNotification(appContext, log);
         }

         final ForegroundService activity = activityRef.get();
         // stopSelfResult is given this task's startId, so the service stops only if no newer
         // start request has arrived since; if the service is already gone, nothing is stopped.
         if(activity != null)
            activity.stopSelfResult(startId);
         // Clearing the reference drops it even if the task object itself lingers.
         activityRef.clear();
      }
   }

   /**
    * Returns at once; the export and the service stop both happen through the task.
    */
   public static void startExport(final ForegroundService activity, final int startId, final int exportType, final long rangeStart, final long rangeEnd)
   {
      ExportTask task = new ExportTask(activity, startId, exportType, rangeStart, rangeEnd);
      task.execute(new Void[0]);
   }

   /**
    * Synchronized on the class, so exports run one at a time and do not interleave their lines in
    * the shared static mLog, which is cleared at the start of every call. The sequence is: working
    * flag file, CSV entry, QueuedCommand.sendRefresh, write, close and flag removal, notification,
    * QueuedCommand.sendStart. Each early exit removes what was already set up and still calls
    * sendStart, with null, so the same final call is made on every path.
    */
   public static synchronized boolean exportCsv(Context context, int exportType, long rangeStart, long rangeEnd, String appName, long dueTime)
   {
      boolean result = false;
      clearLog();

      boolean workingFlag = createWorkingFile(context);
      if(!workingFlag) {
         mLog.append("failed to set working flag file for export!\n");
         CommonUtils.postNotification(context, "failed to set working flag file for export");
         QueuedCommand.sendStart(null);
         return false;
      }

      // The entry name is derived from the type, app name and due time; a null result means no
      // file exists, so only the flag file needs removing.
      DocFile csvFile = createTypedBackupEntry(context, exportType, appName, dueTime);
      if(csvFile == null) {
         mLog.append("failed to create export csv file!\n");
         CommonUtils.postNotification(context, "export csv fail");
         deleteWorkingFile(context);
         QueuedCommand.sendStart(null);
         return false;
      }
      QueuedCommand.sendRefresh(csvFile);

      BufferedOutputStream out = null;
      try
      {
         // The BufferedOutputStream is owned by this method; the writers only flush their own
         // OutputStreamWriter and leave closing to the finally block here.
         out = new BufferedOutputStream(csvFile.openOutputStream2(context));

         // The type picks exactly one writer: 1 activity, 4 daily summary, 8 check phone, 16
         // installs, 32 notifications, 64 battery. Any other value, including 2 from
         // exportSelected, falls through to writeUsageCsv. The daily summary gets rangeEnd as its
         // only date.
         if(exportType == 1)
            result = writeActivityCsv(context, out, rangeStart, rangeEnd);
         else if(exportType == 4)
            result = writeDailySummaryCsv(context, out, rangeEnd);
         else if(exportType == 8)
            result = writeCheckPhoneCsv(context, out, rangeStart, rangeEnd);
         else if(exportType == 16)
            result = writeInstallsCsv(context, out, rangeStart, rangeEnd);
         else if(exportType == 32)
            result = writeNotificationCsv(context, out, rangeStart, rangeEnd);
         else if(exportType == 64)
            result = writeBatteryCsv(context, out, rangeStart, rangeEnd);
         else
            result = writeUsageCsv(context, out, rangeStart, rangeEnd);
      }
      catch(Throwable ex)
      {
         mLog.append("Export csv error=").append(ex.toString()).append("\n");
         csvFile.delete();
      }
      finally {
         if(out != null)
            DumpWriter.closeQuietly(out);
         deleteWorkingFile(context);
      }

      //post a notification to notify user that this job is done
      CommonUtils.postNotification(context, "export csv to " + csvFile.getFilePath() + (result ? " success" : " fail"));
      QueuedCommand.sendStart(csvFile);

      return result;
   }

   /**
    * Splits a bit mask into single-type exports. For example, a mask of 5 matches 1 and 4, giving
    * one activity CSV and one daily summary CSV, each with its own call to exportCsv. Every
    * matching type is still tried after a failure. The result is true only if at least one bit
    * matched and every export succeeded; a mask with none of these bits returns false without
    * writing anything.
    */
   public static boolean exportSelected(Context context, int exportType, long rangeStart, long rangeEnd, String appName, long dueTime)
   {
      //figure out which items to export
      final int[] typeIds = new int[] {1, 2, 4, 8, 16, 32, 64};

      boolean result = true, hasError = false;
      for(int i = 0; i < typeIds.length; i++) {
         final int typeId = typeIds[i];
         // A type matches only when all of its bits are set in the mask; since every id is a
         // single bit, this is a plain bit test.
         if((exportType & typeId) == typeId) {
            boolean curResult = exportCsv(context, typeId, rangeStart, rangeEnd, appName, dueTime);
            if(!curResult) {
               // The log is read right after the failing call because the next exportCsv clears
               // it.
               String log = getLog();
               if(log != null)
                  CommonUtils.postNotification(context, log);
               result = false;
            }
            hasError = true;
         }
      }
      return hasError && result;
   }

   /**
    * Writes one snapshot of the UsageSummary built for the given day, with five columns: label,
    * usage time, usage change, check count and check change. Times are in milliseconds and are
    * rounded to the nearest second before formatting: 1499 ms gives 1 s, and 1500 ms gives 2 s.
    * The same start value is passed to writeReportHeader as both ends, so the title shows a single
    * date.
    */
   public static boolean writeDailySummaryCsv(final Context context, final OutputStream outStream, final long rangeStart)
   {
      boolean result = false;
      CsvWriter writer = null;
      try {
         // The CsvWriter wraps a fresh OutputStreamWriter over the caller's stream; it is flushed
         // in finally but not closed, so the caller keeps the stream.
         writer = new CsvWriter(new OutputStreamWriter(outStream), ',');

         UsageSummary summary = new UsageSummary(context, rangeStart);
         StringBuilder timeBuilder = new StringBuilder();

         final DateFormat dateFormat = CacheHolder.getDateFormat(context, true);
         final Date date = new Date();

         // One array is reused for every row, which relies on writeRow consuming the values before
         // the next row overwrites them.
         String[] values = new String[5];
         values[0] = "Summary";
         values[1] = "Usage time";
         values[2] = "";
         values[3] = "Checked phone";
         values[4] = "";
         writer.writeRow(values);

         date.setTime(summary.timestamp);
         values[0] = dateFormat.format(date);
         values[1] = DateHelper.formatElapsedTime(timeBuilder, (summary.dayFirst + 500) / 1000);
         values[2] = summary.formatDayRangeA();
         values[3] = Integer.toString(summary.dayThird);
         values[4] = summary.formatDayRange();
         writer.writeRow(values);

         values[0] = context.getString(R.string.usageActivityTitle_pastDays, 7);
         values[1] = DateHelper.formatElapsedTime(timeBuilder, (summary.weekFirst + 500) / 1000);
         values[2] = summary.formatWeekRangeA();
         values[3] = Integer.toString(summary.weekFifth);
         values[4] = summary.formatWeekRange();
         writer.writeRow(values);

         // The percent rows reuse the seven-day fields: columns 2 and 4 give weekSecond against
         // weekFourth and weekSixth against weekEighth through formatPercent.
         values[0] = context.getString(R.string.usageActivityTitle_pastDays, 7) + " (" + context.getString(R.string.nPercent) + ")";
         values[1] = DateHelper.formatElapsedTime(timeBuilder, (summary.weekSecond + 500) / 1000);
         values[2] = PercentFormat.formatPercent(summary.weekSecond, summary.weekFourth);
         values[3] = Integer.toString(summary.weekSixth);
         values[4] = PercentFormat.formatPercent(summary.weekSixth, summary.weekEighth);
         writer.writeRow(values);

         values[0] = context.getString(R.string.usageActivityTitle_pastDays, 30);
         values[1] = DateHelper.formatElapsedTime(timeBuilder, (summary.monthFirst + 500) / 1000);
         values[2] = summary.formatMonthRange();
         values[3] = Integer.toString(summary.monthFifth);
         values[4] = summary.formatMonthRangeA();
         writer.writeRow(values);

         values[0] = context.getString(R.string.usageActivityTitle_pastDays, 30) + " (" + context.getString(R.string.nPercent) + ")";
         values[1] = DateHelper.formatElapsedTime(timeBuilder, (summary.monthSecond + 500) / 1000);
         values[2] = PercentFormat.formatPercent(summary.monthSecond, summary.monthFourth);
         values[3] = Integer.toString(summary.monthSixth);
         values[4] = PercentFormat.formatPercent(summary.monthSixth, summary.monthSeventh);
         writer.writeRow(values);

         final int count = summary.appCount;
         // The top-apps block, with a blank separator row and its own header, is written only when
         // the summary holds at least one app.
         if(count > 0) {
            values[0] = "Top apps";
            values[1] = "Usage time";
            values[2] = "";
            values[3] = "Access count";
            values[4] = "";
            writeEmptyRow(writer);
            writer.writeRow(values);

            for(int i = 0; i < count; i++) {

               // With i starting at 0, progress is sent at i = 1, 6, 11 and so on, for every fifth
               // app.
               if(1 == (i % 5))
                  QueuedCommand.sendRange(1, 1, count, i);

               values[0] = summary.names[i];
               values[1] = DateHelper.formatElapsedTime(timeBuilder, (summary.usageTimes[i] + 500) / 1000);
               values[2] = summary.usageChangeLabel(i);
               values[3] = Integer.toString(summary.accessCounts[i]);
               values[4] = summary.accessChangeLabel(i);
               writer.writeRow(values);
            }
         }

         // Although named a header, this block is appended after all data, so it ends the file.
         writeReportHeader(context, writer, context.getString(R.string.appUsageSummary), rangeStart, rangeStart);

         result = true;
      }
      catch(Throwable ex) {
         mLog.append("Export daily usage summary csv error=").append(ex.toString()).append("\n");
      }
      finally
      {
         if(writer != null) {
            try
            {
               // Flushing pushes the OutputStreamWriter's buffered characters into the caller's
               // stream; a failure here turns an otherwise complete export into a failed one.
               writer.writer.flush();
            }
            catch(IOException ex) {
               StringUtils2.appendError(mLog, "Export daily usage summary csv error=", ex, "\n");
               result = false;
            }
         }
      }
      return result;
   }

   /**
    * The row holds one empty field and is used as a separator between sections.
    */
   public static void writeEmptyRow(CsvWriter writer)
   {
      writer.writeRow(new String[] {""});
   }

   /**
    * Appends a blank row, a title line with the date or range, and a line naming the app version
    * and creation time. A range is printed from rangeStart to rangeEnd.
    */
   public static void writeReportHeader(Context context, CsvWriter writer, String title, long rangeStart, long rangeEnd)
   {
      writeEmptyRow(writer);

      String appVersion = AppContext2.current().getVersionName();
      // The creation stamp uses the current time, showing weekday, date, year and time.
      String createDate = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
      String[] values = new String[1];
      // Equal ends print one date, as the daily summary does by passing the same value twice.
      if(rangeStart == rangeEnd)
         values[0] = String.format("%s, %s", title, DateUtils.formatDateTime(context, rangeStart, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
      else
         values[0] = String.format("%s, %s - %s", title, DateUtils.formatDateTime(context, rangeStart, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR), DateUtils.formatDateTime(context, rangeEnd, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
      writer.writeRow(values);
      values[0] = String.format("Created by %s on %s", appVersion, createDate);
      writer.writeRow(values);
   }

   /**
    * Lists activity records for every whole day from rangeStart to rangeEnd, with one row per
    * record: name, date, time and duration. The query runs from the start of rangeStart's day to
    * the start of the day after rangeEnd, so a range within one day still covers that entire day.
    */
   public static boolean writeActivityCsv(final Context context, final OutputStream outStream, final long rangeStart, final long rangeEnd)
   {
      boolean result = false;
      CsvWriter writer = null;
      try {
         writer = new CsvWriter(new OutputStreamWriter(outStream), ',');

         //write header row
         String[] values = new String[4];
         values[0] = "App name";
         values[1] = "Date";
         values[2] = "Time";
         values[3] = "Duration";
         writer.writeRow(values);

         //query db
         Cursor cur = CommonUtils.queryRecords(context, DateHelper.startOfDay(rangeStart), DateHelper.startOfNextDay(rangeEnd), true, true, true);
         if(cur != null) {
            final FileInfo file = new FileInfo();

            final Locale locale = LocaleManager.getAppLocale();
            final DateFormat dateFormat = CacheHolder.getDateFormat(context, true);
            final DateFormat timeFormat = CacheHolder.getDateFormat(locale);
            final Date date = new Date();
            final StringBuilder timeBuilder = new StringBuilder();

            // The count includes records that are skipped below, so progress measures records
            // read, not rows written.
            final int count = cur.getCount();
            UsageIgnoredApps uia = UsageIgnoredApps.getInstance(context);
            IgnoredAppsTracker ia = IgnoredAppsTracker.getInstance(context);
            int index = 0;
            // Skipped records use continue, which in a do-while jumps to the moveToNext condition,
            // so the cursor still advances past them.
            do
            {
               index++;

               if(1 == (index % 5))
                  QueuedCommand.sendRange(1, 1, count, index);

               // Each record is read into the reused FileInfo; in this report path holds the name,
               // fileKind the record kind, capacity the timestamp and lastModified the duration in
               // milliseconds.
               CommonUtils.readRecord(cur, file);
               String appName = file.path;
               int activityType = file.fileKind;

               // Kind 7 is dropped when UsageIgnoredApps lists the name, otherwise it is shown
               // under its mimeType label when present, falling back to the raw name.
               if(activityType == 7) {
                  if(uia.isIgnored(appName))
                     continue;

                  if(file.mimeType != null)
                     appName = file.mimeType;
                  values[0] = appName;

               } else if(activityType == 9 ||
                  activityType == 8 ||
                  activityType == 10 ||
                  activityType == 11)
               {
                  continue;

               } else if(activityType == 200) {
                  if(ia.isIgnored(appName))
                     continue;
                  if(file.mimeType != null)
                     appName = file.mimeType;
                  values[0] = String.format(LocaleManager.getAppLocale(), "%s (%s)", context.getString(R.string.labelWebsites), appName);

               } else if(activityType == 201) {
                  continue;

               } else {
                  // Every remaining kind is shown by its type label, which also depends on
                  // accessMode.
                  values[0] = CommonUtils.getRecordTypeLabel(context, activityType, file.accessMode);
               }

               date.setTime(file.capacity);
               values[1] = dateFormat.format(date);
               values[2] = timeFormat.format(date);
               // The duration is rounded to whole seconds; 90400 ms gives 90 s.
               values[3] = DateHelper.formatElapsedTime(timeBuilder, (file.lastModified + 500) / 1000);
               writer.writeRow(values);

            } while(cur.moveToNext());
            cur.close();
         }

         writeReportHeader(context, writer, context.getString(R.string.activities), rangeStart, rangeEnd);

         result = true;
      }
      catch(Throwable ex) {
         mLog.append("Export activity csv error=").append(ex.toString()).append("\n");
      }
      finally
      {
         if(writer != null) {
            try
            {
               writer.writer.flush();
            }
            catch(IOException ex) {
               mLog.append("Export activity csv error=").append(ex.toString()).append("\n");
               result = false;
            }
         }
      }

      return result;
   }

   /**
    * Lists battery level samples whose time lies between the start of rangeStart's day and the end
    * of rangeEnd's day, bounds included. PowerHistory.readData feeds every stored record to the
    * visitor, and the visitor itself drops those outside the range.
    */
   public static boolean writeBatteryCsv(final Context context, final OutputStream outStream, final long rangeStart, final long rangeEnd)
   {
      final long startTime = DateHelper.startOfDay(rangeStart);
      final long endTime = DateHelper.endOfDay(rangeEnd);

      boolean result = false;
      CsvWriter writer = null;
      try {
         // A final local is needed for capture by the anonymous visitor; writer mirrors it so the
         // finally block can flush it.
         final CsvWriter csvWriter = new CsvWriter(new OutputStreamWriter(outStream), ',');
         writer = csvWriter;

         // The header array is written first and then reused for every data row.
         final String[] values = new String[] {
                 "Date",
                 "Time",
                 "Battery(%)",
                 "Note"
         };
         csvWriter.writeRow(values);

         // The total of all stored records, not of those in range, is the progress maximum,
         // because the visitor counts every record it sees.
         final int total = PowerHistory.getDataCount(context);

         //read battery level records
         PowerHistory.RecordVisitor visitor = new PowerHistory.RecordVisitor() {

            public int visited;
            public final DateFormat dateFormat = CacheHolder.getDateFormat(context, true);
            public final DateFormat timeFormat = CacheHolder.getDateFormat(LocaleManager.getAppLocale());
            public final Date date = new Date();
            public final StringBuilder builder = new StringBuilder();

            @Override
            public void visit(final PowerHistory.Record data)
            {
               visited++;
               // Counted before the range test, so out-of-range records still move the progress.
               if(1 == (visited % 5))
                  QueuedCommand.sendRange(1, 1, total, visited);

               if(data.time < startTime || data.time > endTime)
                  return;

               date.setTime(data.time);
               values[0] = dateFormat.format(date);
               values[1] = timeFormat.format(date);
               values[2] = Integer.toString(data.level);
               // The builder is reset first so each Note holds only the flag name of this record.
               builder.setLength(0);
               PowerHistory.appendLevelName(data.flag, builder);
               values[3] = builder.toString();
               csvWriter.writeRow(values);
            }
         };
         PowerHistory.readData(context, visitor);

         writeReportHeader(context, csvWriter, context.getString(R.string.battery), rangeStart, rangeEnd);

         result = true;

      }
      catch(Throwable ex) {
         mLog.append("Export battery csv error=").append(ex.toString()).append("\n");
      }
      finally
      {
         if(writer != null) {
            try
            {
               writer.writer.flush();
            }
            catch(IOException ex) {
               StringUtils2.appendError(mLog, "Export battery csv error=", ex, "\n");
               result = false;
            }
         }
      }

      return result;
   }

   /**
    * Writes one row per day with the check-phone count and screen-on time, for whole days from
    * rangeStart through rangeEnd.
    */
   public static boolean writeCheckPhoneCsv(final Context context, final OutputStream outStream, final long rangeStart, final long rangeEnd)
   {
      boolean result = false;
      CsvWriter writer = null;
      try {
         writer = new CsvWriter(new OutputStreamWriter(outStream), ',');

         String[] values = new String[] {
                 "Date",
                 "Check phone count",
                 "Screen on time"
         };
         writer.writeRow(values);

         Cursor cur = UsageDao.queryCheckyBetween(context, DateHelper.startOfDay(rangeStart), DateHelper.startOfNextDay(rangeEnd));
         if(cur != null) {
            final DateFormat dateFormat = CacheHolder.getDateFormat(context, true);
            final Date date = new Date();
            final StringBuilder timeBuilder = new StringBuilder();

            final int count = cur.getCount();
            int index = 0;
            do {
               index++;
               if(1 == (index % 5))
                  QueuedCommand.sendRange(1, 1, count, index);

               // Column 1 is a day index, turned back into a time by fromDayIndex; column 3 is in
               // milliseconds.
               final long date1 = cur.getLong(1);
               final int checkPhoneCount = cur.getInt(2);
               final long checkPhoneTime = cur.getLong(3);

               date.setTime(DateHelper.fromDayIndex(date1));
               values[0] = dateFormat.format(date);
               values[1] = Integer.toString(checkPhoneCount);
               values[2] = DateHelper.formatElapsedTime(timeBuilder, (checkPhoneTime + 500) / 1000);
               writer.writeRow(values);

            } while(cur.moveToNext());
            cur.close();
         }

         writeReportHeader(context, writer, context.getString(R.string.checkPhoneCount), rangeStart, rangeEnd);

         result = true;
      }
      catch(Throwable ex) {
         mLog.append("Export check phone csv error=").append(ex.toString()).append("\n");
      }
      finally
      {
         if(writer != null) {
            try
            {
               writer.writer.flush();
            }
            catch(IOException ex) {
               StringUtils2.appendError(mLog, "Export check phone csv error=", ex, "\n");
               result = false;
            }
         }
      }
      return result;
   }

   /**
    * Writes two sections: notification counts per app over the range, then, after a blank row,
    * counts per day. Only rows with a positive count are written.
    */
   public static boolean writeNotificationCsv(final Context context, final OutputStream outStream, final long rangeStart, final long rangeEnd)
   {
      boolean result = false;
      CsvWriter writer = null;
      try {
         writer = new CsvWriter(new OutputStreamWriter(outStream), ',');

         //write app notification header row
         String[] values = new String[2];
         values[0] = "App name";
         values[1] = "Count";
         writer.writeRow(values);

         //write app notification records
         Cursor cur = UsageDao.queryUsageRange(context, 10, rangeStart, rangeEnd);
         if(cur != null) {
            final UsageRecord2 record = new UsageRecord2();
            final int count = cur.getCount();
            int index = 0;
            do {
               index++;
               if(1 == (index % 5))
                  QueuedCommand.sendRange(1, 1, count, index);

               // In this query the count is held in record.type, so a type of zero or less means
               // no notifications and no row.
               UsageDao.readRecord(cur, record);
               if(record.type > 0) {
                  values[0] = record.title;
                  values[1] = Integer.toString(record.type);
                  writer.writeRow(values);
               }
            } while(cur.moveToNext());
            cur.close();
         }

         //write dates header row
         values = new String[2];
         values[0] = "Date";
         values[1] = "Count";
         writeEmptyRow(writer);
         writer.writeRow(values);

         //query db
         cur = UsageDao.queryUsageGroupedByTime(context, rangeStart, rangeEnd);
         if(cur != null) {
            final DateFormat dateFormat = CacheHolder.getDateFormat(context, true);
            final Date date = new Date();

            final int count = cur.getCount();
            int index = 0;
            do {
               index++;
               if(1 == (index % 5))
                  QueuedCommand.sendRange(1, 1, count, index);

               // In the grouped-by-time cursor, column 6 is the day index and column 3 the
               // notification count.
               final long date1 = cur.getLong(6);
               cur.getLong(1);
               cur.getInt(2);
               final int notificationCount = cur.getInt(3);

               if(notificationCount > 0) {

                  date.setTime(DateHelper.fromDayIndex(date1));
                  values[0] = dateFormat.format(date);
                  values[1] = Integer.toString(notificationCount);
                  writer.writeRow(values);
               }
            } while(cur.moveToNext());
            cur.close();
         }

         writeReportHeader(context, writer, context.getString(R.string.notification), rangeStart, rangeEnd);

         result = true;
      }
      catch(Throwable ex) {
         mLog.append("Export notification csv error=").append(ex.toString()).append("\n");
      }
      finally
      {
         if(writer != null) {
            try
            {
               writer.writer.flush();
            }
            catch(IOException ex) {
               StringUtils2.appendError(mLog, "Export notification csv error=", ex, "\n");
               result = false;
            }
         }
      }
      return result;
   }

   /**
    * Lists install events between the start of rangeStart's day and the start of the day after
    * rangeEnd, one row per event: name, version, event type, date and time.
    */
   public static boolean writeInstallsCsv(final Context context, final OutputStream outStream, final long rangeStart, final long rangeEnd)
   {
      boolean result = false;
      CsvWriter writer = null;
      try {
         writer = new CsvWriter(new OutputStreamWriter(outStream), ',');

         String[] values = new String[] {
                 "App name",
                 "Version",
                 "Type",
                 "Date",
                 "Time"
         };
         writer.writeRow(values);

         Cursor cur = UsageDao.queryActivityBetween(context, DateHelper.startOfDay(rangeStart), DateHelper.startOfNextDay(rangeEnd));
         if(cur != null) {
            final Locale locale = LocaleManager.getAppLocale();
            final DateFormat dateFormat = CacheHolder.getDateFormat(context, true);
            final DateFormat timeFormat = CacheHolder.getDateFormat(locale);
            final Date date = new Date();

            // Declared outside the loop so each row is built from the fields last read.
            String appName = null, appTitle = null, appVersion = null;
            long timestamp = 0;
            int type = 0;
            final int count = cur.getCount();
            int index = 0;
            do {
               index++;
               if(1 == (index % 5))
                  QueuedCommand.sendRange(1, 1, count, index);

               try
               {
                  cur.getLong(0);
                  cur.getLong(1);
                  appVersion = cur.getString(2);
                  type = cur.getInt(3);
                  timestamp = cur.getLong(4);
                  appName = cur.getString(5);
                  appTitle = cur.getString(6);
               }
               catch(CursorIndexOutOfBoundsException e)
               {
                  // A failed read is logged with the cursor position and count rather than
                  // aborting the export.
                  CommonUtils.logError(AppContext2.current(), "GetRecord: cur pos=" + cur.getPosition() + ", cnt=" + cur.getCount(), e);
               }

               // The title is preferred; the name is used only when no title is stored.
               if(appTitle == null) {
                  values[0] = appName;
               } else {
                  values[0] = appTitle;
               }
               values[1] = appVersion;
               // Types 1, 2 and 3 get fixed labels, and any other value is written with its
               // number, for example "unknown(5)".
               if(type == 1) {
                  values[2] = "newly installed";
               } else if(type == 2) {
                  values[2] = "uninstalled";
               } else if(type == 3) {
                  values[2] = "installed";
               } else {
                  values[2] = "unknown(" + type + ")";
               }

               date.setTime(timestamp);
               values[3] = dateFormat.format(date);
               values[4] = timeFormat.format(date);

               writer.writeRow(values);

            } while(cur.moveToNext());
            cur.close();
         }

         writeReportHeader(context, writer, context.getString(R.string.installedApps), rangeStart, rangeEnd);

         result = true;
      }
      catch(Throwable ex) {
         mLog.append("Export installs csv error=").append(ex.toString()).append("\n");
      }
      finally
      {
         if(writer != null) {
            try
            {
               writer.writer.flush();
            }
            catch(IOException ex) {
               StringUtils2.appendError(mLog, "Export installs csv error=", ex, "\n");
               result = false;
            }
         }
      }
      return result;
   }

   /**
    * Writes two sections: usage time and access count per app over the range, then, after a blank
    * row, usage time per day. Rows with zero time are left out of both.
    */
   public static boolean writeUsageCsv(final Context context, final OutputStream outStream, final long rangeStart, final long rangeEnd)
   {
      boolean result = false;
      CsvWriter writer = null;
      try {
         writer = new CsvWriter(new OutputStreamWriter(outStream), ',');

         //write app usage header row
         String[] values = new String[] {
                 "App name",
                 "Usage time",
                 "Access count"
         };
         writer.writeRow(values);

         //read app usage records
         Cursor cur = UsageDao.queryUsageRange(context, 1, rangeStart, rangeEnd);
         if(cur != null) {
            final UsageRecord2 record = new UsageRecord2();
            final StringBuilder timeBuilder = new StringBuilder();

            final int count = cur.getCount();
            int index = 0;
            do {
               index++;
               if(1 == (index % 5))
                  QueuedCommand.sendRange(1, 1, count, index);

               // In this query the usage time in milliseconds is held in record.rowId, so it is
               // both the filter and the value; 61500 ms is written as 62 s.
               UsageDao.readRecord(cur, record);
               if(record.rowId > 0) {
                  values[0] = record.title;
                  values[1] = DateHelper.formatElapsedTime(timeBuilder, (record.rowId + 500) / 1000);
                  values[2] = Integer.toString(record.count);
                  writer.writeRow(values);
               }
            } while(cur.moveToNext());
            cur.close();
         }

         //write dates usage header row
         values = new String[2];
         values[0] = "Date";
         values[1] = "Usage time";
         writeEmptyRow(writer);
         writer.writeRow(values);

         //query db
         cur = UsageDao.queryUsageGroupedByTime(context, rangeStart, rangeEnd);
         if(cur != null) {
            final DateFormat dateFormat = CacheHolder.getDateFormat(context, true);
            final Date date = new Date();
            final StringBuilder timeBuilder = new StringBuilder();

            final int count = cur.getCount();
            int index = 0;
            do {
               index++;
               if(1 == (index % 5))
                  QueuedCommand.sendRange(1, 1, count, index);

               // Column 6 is the day index and column 1 the day's usage time in milliseconds.
               final long date1 = cur.getLong(6);
               final long usageTime = cur.getLong(1);
               cur.getInt(2);
               cur.getInt(3);

               if(usageTime > 0) {
                  date.setTime(DateHelper.fromDayIndex(date1));
                  values[0] = dateFormat.format(date);
                  values[1] = DateHelper.formatElapsedTime(timeBuilder, (usageTime + 500) / 1000);
                  writer.writeRow(values);
               }
            } while(cur.moveToNext());
            cur.close();
         }

         writeReportHeader(context, writer, context.getString(R.string.appUsage), rangeStart, rangeEnd);

         result = true;
      }
      catch(Throwable ex) {
         mLog.append("Export usage csv error=").append(ex.toString()).append("\n");
      }
      finally
      {
         if(writer != null) {
            try
            {
               writer.writer.flush();
            }
            catch(IOException ex) {
               StringUtils2.appendError(mLog, "Export usage csv error=", ex, "\n");
               result = false;
            }
         }
      }
      return result;

   }

}
