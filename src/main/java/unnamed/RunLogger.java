/*
 * Writes timestamped lines for a log and exports them to a text file. Every write goes through
 * writeLog, which stamps the current time, adds the event time when one is given, and passes the
 * line to isContextReady; in this class that only checks that ctx is non-null. The muted flag
 * silences writes, and the exception methods bypass it for a single call. The date formats follow
 * the default time zone and are rebuilt when it changes. Nearly every method is synchronized,
 * because the formats, calendars and buffer are shared.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public abstract class RunLogger {
	public int maxFiles = 200;
	public String fileName = "_run.log";
	public String textFileName = fileName + ".txt";
	public boolean useYear = true;
	public boolean stopped;
	public boolean muted;
	public SimpleDateFormat fullDateFormat, yearDateFormat, shortDateFormat,
			timeFormat;
	public Calendar nowCalendar, eventCalendar;
	/**
	 * Shared by formatError and writeLog; formatError returns a String copy before writeLog clears
	 * the buffer.
	 */
	public final StringBuilder buffer = new StringBuilder(256);
	public TimeZone timeZone;

	public final synchronized void disable() {
		stopped = true;
	}

	public synchronized void configure(String fileName, int maxFiles, boolean useYear) {
		this.fileName = fileName;
		// A name that already ends in ".txt" gets an "ext_" prefix for its export so the two names
		// differ: "a.txt" exports as "ext_a.txt", and "run" exports as "run.txt".
		if (fileName.endsWith(".txt"))
			this.textFileName = "ext_" + fileName;
		else
			this.textFileName = fileName + ".txt";
		this.maxFiles = maxFiles;
		this.useYear = useYear;
		updateFormats();
	}

	public synchronized void clearLog(Context ctx, boolean deleteOnly) {
	}
	
	public synchronized boolean writeIfEnabled(final Context ctx,
			final String txt, final long timestamp) {
		if (muted)
			return true;
		else
			return writeLog(ctx, txt, timestamp);
	}

	public final boolean write(Context ctx, String txt) {
		return writeLog(ctx, txt, 0);
	}

	public final synchronized boolean logException(final Context ctx, final String tag,
			final Throwable e, final boolean onlyMsg) {
		if (e == null)
			return writeIfEnabled(ctx, tag, 0);
		// Unmutes only for this write and then restores the flag; it returns true whatever the
		// write returns.
		final boolean muteState = muted;
		muted = false;
		writeIfEnabled(ctx, formatError(tag, e, onlyMsg), 0);
		muted = muteState;
		return true;
	}
	
	public final synchronized boolean writeException(final Context ctx, final String tag,
			final Throwable e, final boolean onlyMsg) {
		if (e == null)
			return writeLog(ctx, tag, 0);
		final boolean muteState = muted;
		muted = false;
		writeLog(ctx, formatError(tag, e, onlyMsg), 0);
		muted = muteState;
		return true;
	}
	
	public final synchronized String readContent(Context ctx) {
		final StringBuilder sb = new StringBuilder();
		// An empty string comes back when logExists is false.
		if (!logExists(ctx, new PermissionHelper2.Listener() {
			@Override
			public void consume(String text) {
				sb.append(text).append('\n');
			}
		}))
			return "";
		return sb.toString();
	}

	public final synchronized File saveToFile(final Context ctx) {
		final File f = getLogDir(ctx, textFileName);
		if (f == null)
			return null;
		BufferedOutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(f), 2048);
			os.write(readContent(ctx).getBytes());
			// A separator line follows the content; on any failure the stream is closed and null
			// is returned.
			os.write("==============================".getBytes());
			DumpWriter.flushQuietly(os);
		} catch (Throwable e) {
			if (os != null)
				DumpWriter.closeQuietly(os);
			return null;
		}
		DumpWriter.closeQuietly(os);
		return f;
	}

	/**
	 * Resolves the log name under its parent directory, falling back to the key-value store root when
	 * there is no parent.
	 */
	public synchronized boolean logExists(Context ctx, PermissionHelper2.Listener listener) {
		final File logFile = getLogDir(ctx, fileName);
		if (logFile == null)
			return false;
		final String fname = logFile.getName();
		String dir = logFile.getParent();
		if (dir == null)
			dir = MmkvManager.getRootDir(ctx);
		String f = MmkvManager.resolveFilePath(ctx, fname, dir);
		File frm = new File(dir, f);
		return frm.exists();
	}

	public final synchronized boolean writeLog(final Context ctx, final String txt,
			final long timeMills) {
		if (muted)
			return true;
		// Rebuilds the formats on the first write and whenever the default time zone changes.
		if (timeZone == null || !TimeZone.getDefault().equals(timeZone))
			updateFormats();
		final long nowTM = System.currentTimeMillis();
		final String nowStr = fullDateFormat.format(nowTM);
		String evtStr = null;
		if (timeMills != 0) {
			if (nowCalendar == null) {
				nowCalendar = Calendar.getInstance();
			}
			if (eventCalendar == null) {
				eventCalendar = Calendar.getInstance();
			}
			nowCalendar.setTimeInMillis(nowTM);
			eventCalendar.setTimeInMillis(timeMills);
			// The event time is shown with the shortest fitting format: year, month and day when
			// the year differs; month and day when only the day differs; time alone on the same
			// day.
			if (nowCalendar.get(Calendar.YEAR) != eventCalendar
					.get(Calendar.YEAR))
				evtStr = yearDateFormat.format(timeMills);
			else if (nowCalendar.get(Calendar.DAY_OF_YEAR) != eventCalendar
					.get(Calendar.DAY_OF_YEAR))
				evtStr = shortDateFormat.format(timeMills);
			else
				evtStr = timeFormat.format(timeMills);
		}
		buffer.setLength(0);
		buffer.append(nowStr).append(" ").append(txt);
		if (evtStr != null) {
			buffer.append("-").append(evtStr);
		}
		return isContextReady(ctx, buffer.toString());
	}

	public synchronized boolean isContextReady(Context ctx, String s) {
		return ctx != null;
	}

	public synchronized void updateFormats() {
		timeZone = TimeZone.getDefault();
		if (useYear)
			fullDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss",
					Locale.US);
		else
			fullDateFormat = new SimpleDateFormat("MM/dd HH:mm:ss", Locale.US);
		yearDateFormat = new SimpleDateFormat("yy/M/d H:mm:ss", Locale.US);
		shortDateFormat = new SimpleDateFormat("M/d H:mm:ss", Locale.US);
		timeFormat = new SimpleDateFormat("H:mm:ss", Locale.US);
		// Only calendars that already exist are replaced, so they pick up the new default time
		// zone.
		if (nowCalendar != null) {
			nowCalendar = Calendar.getInstance();
		}
		if (eventCalendar != null) {
			eventCalendar = Calendar.getInstance();
		}
	}

	public final synchronized File getLogDir(Context ctx, String fname) {
		// local storages (inaccessible from outside)
		File dir = ctx.getDir("log", Context.MODE_PRIVATE);
		if (dir == null)
			return null;
		// An unwritable directory returns null, so callers treat the log as missing.
		if (!dir.canWrite()) {
			dir.getAbsolutePath();
			return null;
		}
		return new File(dir, fname);
	}

	public final String formatError(String tag, Throwable e, boolean onlyMsg) {
		buffer.setLength(0);
		buffer.append(tag).append(", e=").append(e.toString());
		// For a reflective call the target exception is reported as well, and the stack trace
		// comes from it.
		if (e instanceof InvocationTargetException) {
			final Throwable targetE = ((InvocationTargetException) e)
					.getTargetException();
			if (targetE != null) {
				e = targetE;
				buffer.append("\n---\n").append("target e=")
						.append(e.toString());
			}
		}
		if (onlyMsg) {
			buffer.append("\n---\n");
			// no stack trace when any cause is an UnknownHostException
			Throwable cause = e;
			// The stack trace is left out when the cause chain holds an UnknownHostException.
			while (cause != null) {
				if (cause instanceof UnknownHostException)
					break;
				cause = cause.getCause();
			}
			String se;
			if (cause == null) {
				final StringWriter sw = new StringWriter();
				final PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				se = sw.toString();
			} else
				se = "";
			buffer.append(se);
		}
		return buffer.toString();
	}
}
