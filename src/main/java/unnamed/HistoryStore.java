package unnamed;

import android.content.Context;
import android.util.AtomicFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The battery history (pwr_history): records of time, flag and battery level in time order, kept
 * in the file history.dat of the app's directory pwr_history. The low byte of a flag is the event
 * that made the record (see appendLevelName), the bits above it the state at that time as the
 * battery chart (ChartLineLayer) reads it: 0x100 charging, 0x4000 screen on. At most MAX_RECORDS
 * are kept, the oldest go first.
 */
public final class HistoryStore {
	public static final int MAX_RECORDS = 5000;
	public static final int FLAG_CHARGING = 0x100;
	public static final int FLAG_SCREEN_ON = 0x4000;

	public static final class Holder {
		public static final HistoryStore instance = new HistoryStore();
	}

	public static HistoryStore getInstance() {
		return Holder.instance;
	}

	public final ArrayList<Long> times = new ArrayList<>();
	public final ArrayList<Integer> flags = new ArrayList<>();
	public final ArrayList<Byte> levels = new ArrayList<>();
	public boolean loaded;

	public static int getCurrentFlag(int event) {
		final Context ctx = AppContext2.getContext();
		int flag = event & 0xFF;
		if (BatteryUtils.isCharging()) {
			flag |= FLAG_CHARGING;
		}
		if (ctx != null && AppUtils.isScreenOn(ctx)) {
			flag |= FLAG_SCREEN_ON;
		}
		return flag;
	}

	/** Names the event of a flag and its charging state, e.g. "screen on, charging". */
	public static void appendLevelName(int flag, StringBuilder dst) {
		final String[] names = {"boot", "shutdown", "start", "stop", "plugged", "unplugged", "screen on", "screen off"};
		final int start = dst.length();
		for (int i = 0; i < names.length; i++) {
			if ((flag & (1 << i)) != 0) {
				if (dst.length() > start) {
					dst.append(", ");
				}
				dst.append(names[i]);
			}
		}
		if ((flag & FLAG_CHARGING) != 0) {
			if (dst.length() > start) {
				dst.append(", ");
			}
			dst.append("charging");
		}
	}

	public File getFile() {
		return new File(AppContext2.getContext().getDir("pwr_history", Context.MODE_PRIVATE), "history.dat");
	}

	public synchronized void ensureLoaded() {
		if (loaded) {
			return;
		}
		loaded = true;
		final File file = getFile();
		if (!file.exists()) {
			return;
		}
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new AtomicFile(file).openRead(), 4096));
			final int count = in.readInt();
			for (int i = 0; i < count; i++) {
				times.add(in.readLong());
				flags.add(in.readInt());
				levels.add(in.readByte());
			}
		} catch (Exception e) {
			AppContext.logError(e, "load power history", true);
		} finally {
			if (in != null) {
				DumpWriter.closeQuietly(in);
			}
		}
	}

	public synchronized void save() {
		while (times.size() > MAX_RECORDS) {
			times.remove(0);
			flags.remove(0);
			levels.remove(0);
		}
		final AtomicFile file = new AtomicFile(getFile());
		FileOutputStream fos = null;
		try {
			fos = file.startWrite();
			final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(fos, 4096));
			out.writeInt(times.size());
			for (int i = 0; i < times.size(); i++) {
				out.writeLong(times.get(i));
				out.writeInt(flags.get(i));
				out.writeByte(levels.get(i));
			}
			out.flush();
			file.finishWrite(fos);
		} catch (Exception e) {
			if (fos != null) {
				file.failWrite(fos);
			}
			AppContext.logError(e, "save power history", true);
		}
	}

	/** Times, flags and levels as Long[], Integer[] and Byte[]. */
	public synchronized Object[] getData() {
		ensureLoaded();
		return new Object[]{times.toArray(new Long[0]), flags.toArray(new Integer[0]), levels.toArray(new Byte[0])};
	}

	public synchronized int getCount() {
		ensureLoaded();
		return times.size();
	}

	public synchronized void loadData(List<Long> times, List<Integer> flags, List<Byte> levels) {
		ensureLoaded();
		times.addAll(this.times);
		flags.addAll(this.flags);
		levels.addAll(this.levels);
	}

	/** Replaces the records with the given ones, which must be in time order. */
	public synchronized void saveData(List<Long> times, List<Integer> flags, List<Byte> levels) {
		ensureLoaded();
		this.times.clear();
		this.flags.clear();
		this.levels.clear();
		this.times.addAll(times);
		this.flags.addAll(flags);
		this.levels.addAll(levels);
		save();
	}

	/** Records the battery level now, with the given event. */
	public synchronized void removeAt(int event) {
		ensureLoaded();
		times.add(System.currentTimeMillis());
		flags.add(getCurrentFlag(event));
		levels.add(BatteryUtils.getBatteryLevelByte());
		save();
	}

	/** Deletes the records before time; returns how many. */
	public synchronized int deleteForTime(long time) {
		ensureLoaded();
		int n = 0;
		while (n < times.size() && times.get(n) < time) {
			n++;
		}
		if (n > 0) {
			times.subList(0, n).clear();
			flags.subList(0, n).clear();
			levels.subList(0, n).clear();
			save();
		}
		return n;
	}

	/** The last records as text, one line each: time, level and events. */
	public synchronized String getLog() {
		ensureLoaded();
		final SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm:ss", Locale.US);
		final StringBuilder sb = new StringBuilder();
		for (int i = Math.max(0, times.size() - 200); i < times.size(); i++) {
			sb.append(format.format(times.get(i))).append(' ').append(levels.get(i)).append("% ");
			appendLevelName(flags.get(i), sb);
			sb.append('\n');
		}
		return sb.toString();
	}
}
