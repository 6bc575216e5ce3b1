/*
 * Static helpers that build a plain-text diagnostic report and gather the system facts written
 * into it. Report text goes into a caller's StringBuilder: writeHeader adds a "[title]$" line,
 * writeEntry adds a "key:values$" line, and the storage, mount and misc writers append lines in
 * the same "$\n" format. Most lookups (package info, signatures, system properties, content
 * queries, shell commands) catch failures and return null or a given default, so a report can
 * still be put together on any device. The only mutable shared state is the cached mount listing
 * and the two size-method lookup fields. Further helpers cover streams, preference editors,
 * handler messages, toasts and the system uninstall screen.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.usage.StorageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.os.MessageCompat;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Helpers of the diagnostic report ("key:value$" lines) and the system facts it shows: system
 * properties, storage, the package's signature and build; with small stream, handler and
 * preference-editor helpers.
 */
public final class DumpWriter {
	/**
	 * writeMounts reads this through a "cat" command instead of opening it as a file.
	 */
	public static final String mountsPath = "/proc/mounts";
	public static final String mountsFile = "/system/bin/mount";
	public static final String sourceToken = "/mnt/secure/asec";
	public static final String pathPrefix = "/dev/block/vold/";
	public static final String mountPrefix = "/dev/block/vold/";
	/** PackageManager.getPackageSizeInfo, looked up once by PackageSizeCalculator. */
	public static boolean sizeInfoLookedUp;
	public static Method sizeInfoMethod;
	/**
	 * Holds the lines of the last successful mount read. It stays null after a failed read, so
	 * writeMounts tries again, and resetMountCache sets it back to null to force a fresh read.
	 */
	public static ArrayList<String> mountLines;

	// ---- report lines

	public static void writeHeader(StringBuilder sb, String title) {
		sb.append('[').append(title).append("]$\n");
	}

	/**
	 * Values are appended back to back with no separator, each through
	 * StringBuilder.append(Object). So writeEntry(sb, "a", 1, "b") gives "a:1b$\n", a null array
	 * gives "a:null$\n", and no values give "a:$\n".
	 */
	public static void writeEntry(StringBuilder sb, String key, Object... values) {
		sb.append(key).append(':');
		if (values == null) {
			sb.append("null");
		} else {
			for (Object value : values) {
				sb.append(value);
			}
		}
		sb.append("$\n");
	}

	public static void writeFlag(StringBuilder sb, String key, boolean value) {
		writeEntry(sb, key, Boolean.valueOf(value));
	}

	public static void write(StringBuilder sb, String title) {
		writeHeader(sb, title);
	}

	public static void write(StringBuilder sb, String key, Object... values) {
		writeEntry(sb, key, values);
	}

	public static void append(StringBuilder sb, String title) {
		writeHeader(sb, title);
	}

	public static void append(StringBuilder sb, String key, Object... values) {
		writeEntry(sb, key, values);
	}

	public static DateFormat getDateFormat() {
		// Each call returns a new formatter, because SimpleDateFormat keeps mutable state and must
		// not be shared between threads. Locale.US keeps the digits the same whatever the device
		// language.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	}

	// ---- build and package

	public static boolean isDebuggable() {
		AppContext app = AppContext.getInstance();
		// With no application instance yet, the build counts as not debuggable, so every release
		// check below answers true.
		return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isDebugBuild() {
		return isDebuggable();
	}

	public static boolean isReleaseBuild() {
		return !isDebuggable();
	}

	public static boolean isValid() {
		return isReleaseBuild();
	}

	public static boolean isCheckEnabled() {
		return isReleaseBuild();
	}

	public static boolean isDumpEnabled() {
		return isReleaseBuild();
	}

	public static boolean canDump() {
		return isReleaseBuild();
	}

	public static PackageInfo getPackageInfo(Context context, String pkg) {
		try {
			// Flags 0 reads only the basic fields. An unknown package or a package manager failure
			// gives null.
			return context.getPackageManager().getPackageInfo(pkg, 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static PackageInfo getPackageInfoOrNull(Context context, String pkg) {
		return getPackageInfo(context, pkg);
	}

	public static long getFirstInstallTime(Context context) {
		PackageInfo info = getPackageInfo(context, context.getPackageName());
		// 0 means the install time is unknown, because the app's own package info could not be
		// read.
		return info == null ? 0L : info.firstInstallTime;
	}

	public static long getFirstLaunchTime(Context context) {
		return getFirstInstallTime(context);
	}

	/** The installer and the version: "installer/version". */
	public static String getBuildTag(Context context) {
		String installer = null;
		try {
			installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		} catch (Exception e) {
			// unknown installer
		}
		// String concatenation turns an absent or unknown installer into the text "null", so
		// version 2.1 then reads "null/2.1".
		return installer + "/" + AppContext2.getInstance().versionName;
	}

	public static String getBuildSummary(Context context, String versionCode) {
		// Gives, for example, "com.example.app(42),33": the package name, the given version code
		// in parentheses, then the API level.
		return context.getPackageName() + "(" + versionCode + ")," + Build.VERSION.SDK_INT;
	}

	public static String getDumpName(Context context) {
		return context.getPackageName();
	}

	/** Signing certificates read with GET_SIGNING_CERTIFICATES (API 28 on). */
	public static boolean usesModernSignature() {
		return Build.VERSION.SDK_INT >= 28;
	}

	@SuppressLint("PackageManagerGetSignatures")
	public static Signature[] getSignatures(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			// From API 28 the certificates come from signingInfo and getApkContentsSigners. A
			// missing signingInfo gives null and does not fall back to the older flag.
			if (usesModernSignature()) {
				PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
				if (info.signingInfo != null) {
					return info.signingInfo.getApkContentsSigners();
				}
				return null;
			}
			// Before API 28 only GET_SIGNATURES is available. Any lookup failure, such as an
			// unknown package, ends in the catch and gives null.
			return pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
		} catch (Exception e) {
			return null;
		}
	}

	/** The package's first signing certificate, or null. */
	public static Signature getSignature(Context context) {
		Signature[] signatures = getSignatures(context);
		// A null array and an empty array both give null, so callers check a single result.
		return signatures == null || signatures.length == 0 ? null : signatures[0];
	}

	@SuppressLint("PackageManagerGetSignatures")
	public static Signature getLegacySignature(Context context) {
		try {
			// Unlike getSignatures, this always asks with GET_SIGNATURES, whatever the API level.
			Signature[] signatures = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			return signatures == null || signatures.length == 0 ? null : signatures[0];
		} catch (Exception e) {
			return null;
		}
	}

	public static Signature getSignatureHash(Context context) {
		return getSignature(context);
	}

	public static Signature getDigest(Context context) {
		return getSignature(context);
	}

	public static byte[] getSignatureBytes(Context context) {
		Signature signature = getSignature(context);
		return signature == null ? null : signature.toByteArray();
	}

	public static String getSignatureText(Context context) {
		Signature signature = getSignature(context);
		return signature == null ? null : signature.toCharsString();
	}

	/** A plain-text template from res/raw. */
	public static StringBuilder loadTemplate(Context context, int rawId) {
		StringBuilder sb = new StringBuilder();
		// Decodes the raw resource as UTF-8 in chunks of 4096 chars, and try-with-resources closes
		// the reader on both the normal and the error path.
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(context.getResources().openRawResource(rawId), "UTF-8"))) {
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
		} catch (Exception e) {
			// On failure, whatever was read before the error stays in the builder, so the caller
			// gets a partial or empty template, never null.
			CommonUtils.logError(context, "load template", e);
		}
		return sb;
	}

	// ---- system properties

	public static String getSystemProp(String key, String defValue) {
		try {
			// SystemProperties is not in the public SDK, so it is reached by reflection. Catching
			// Throwable also covers a missing class, a missing method and refused access, and each
			// of these yields defValue.
			Class<?> c = Class.forName("android.os.SystemProperties");
			return (String) c.getMethod("get", String.class, String.class).invoke(null, key, defValue);
		} catch (Throwable e) {
			return defValue;
		}
	}

	public static String getSystemProp(String key) {
		// Passes "" as the default, while getSystemProperty(key) passes null.
		return getSystemProp(key, "");
	}

	public static String getSystemProperty(String key, String defValue) {
		return getSystemProp(key, defValue);
	}

	public static String getSystemProperty(String key) {
		return getSystemProp(key, null);
	}

	public static boolean getSystemPropBool(String key, boolean defValue) {
		String value = getSystemProp(key, null);
		// A missing or empty property keeps defValue. Any other value is true only when it is "1"
		// or, ignoring case, "true", "y", "yes" or "on", so "0" or "off" give false even when
		// defValue is true.
		if (TextUtils.isEmpty(value)) {
			return defValue;
		}
		return "1".equals(value) || "true".equalsIgnoreCase(value) || "y".equalsIgnoreCase(value)
				|| "yes".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value);
	}

	public static int getSystemPropInt(String key, int defValue) {
		try {
			// An unset property comes back as "", which parseInt rejects, so it falls to defValue
			// just as non-numeric text such as "12a" does; "12" gives 12.
			return Integer.parseInt(getSystemProp(key, ""));
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static String getMiuiName() {
		return getSystemProp("ro.miui.ui.version.name", "");
	}

	public static int getMiuiVersion() {
		return getSystemPropInt("ro.miui.ui.version.code", 0);
	}

	public static int getLineageVersion() {
		return getSystemPropInt("ro.lineage.build.version.plat.sdk", 0);
	}

	/** The hidden API policy for apps targeting before P (preP) or from P on. */
	public static String checkHiddenApi(Context context, boolean preP) {
		// Settings.Global.getString returns null when the setting was never written.
		return Settings.Global.getString(context.getContentResolver(),
				preP ? "hidden_api_policy_pre_p_apps" : "hidden_api_policy_p_apps");
	}

	/** Platform workarounds by API level. */
	public static boolean isDismissFixNeeded() {
		return Build.VERSION.SDK_INT < 21;
	}

	public static boolean isEnabled() {
		return isDismissFixNeeded();
	}

	/** Reflection on non-SDK fields is allowed before API 28. */
	public static boolean isReflectionAllowed() {
		return Build.VERSION.SDK_INT < 28;
	}

	/** The account picker needs no GET_ACCOUNTS permission from API 26 on. */
	public static boolean isAccountPickerSupported(Context context) {
		// context is not read; the answer depends only on the API level.
		return Build.VERSION.SDK_INT >= 26;
	}

	// ---- storage

	public static File getExternalStorageFile() {
		return Environment.getExternalStorageDirectory();
	}

	public static boolean isStorageEmulated() {
		return Environment.isExternalStorageEmulated();
	}

	public static File[] getExternalFilesDirs(Context context, String type) {
		return context.getExternalFilesDirs(type);
	}

	public static File getDefaultDir() {
		return getExternalStorageFile();
	}

	public static File[] listStorageDirs(Context context, String type) {
		// The array can hold null entries for storage that is not available at the moment, and
		// those entries stay null in the result.
		File[] dirs = context.getExternalFilesDirs(type);
		if (dirs == null) {
			return null;
		}
		// from ".../Android/data/<pkg>/files" up to the storage's root
		File[] roots = new File[dirs.length];
		for (int i = 0; i < dirs.length; i++) {
			File dir = dirs[i];
			// Four steps up from "/storage/emulated/0/Android/data/p/files" pass through p, data
			// and Android and end at "/storage/emulated/0". A path with fewer ancestors runs out
			// and ends as null.
			for (int up = 0; dir != null && up < 4; up++) {
				dir = dir.getParentFile();
			}
			roots[i] = dir;
		}
		return roots;
	}

	/** The last folder chosen (the export folder), or else the default one when withDefault. */
	public static String getSavedDirPath(boolean withDefault) {
		AppContext app = AppContext.getInstance();
		// The export path preference is read only when the application instance exists. When
		// nothing was chosen and withDefault is set, the external storage root's absolute path is
		// returned instead.
		String path = app == null ? null : com.lorsaza.gphone.uninstaller.wnd.PrefWnd.getExportPath(app);
		if (path == null && withDefault) {
			File dir = getDefaultDir();
			path = dir == null ? null : dir.getAbsolutePath();
		}
		return path;
	}

	public static String[] getSecondaryStorages() {
		String value = System.getenv("SECONDARY_STORAGE");
		// The variable holds colon-separated paths. The result is null when the variable is unset
		// or empty.
		return TextUtils.isEmpty(value) ? null : value.split(":");
	}

	public static long getTotalBytes(StatFs statFs) {
		// Both factors are long, so the product holds large sizes: 1,000,000 blocks of 4096 bytes
		// give 4,096,000,000.
		return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
	}

	public static long getFreeBytes(StatFs statFs) {
		return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
	}

	/** The data partition's total (true) or free (false) bytes. */
	public static long getBaseStorage(boolean total) {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		// The data directory is the internal data partition, so total=true gives its whole size
		// and false gives the blocks available to apps.
		return total ? getTotalBytes(statFs) : getFreeBytes(statFs);
	}

	public static StorageStatsManager getStorageStatsManager(Context context) {
		// StorageStatsManager exists from API 26. Lower levels get null, which callers have to
		// check for.
		return Build.VERSION.SDK_INT >= 26 ? context.getSystemService(StorageStatsManager.class) : null;
	}

	public static void writeFileInfo(Context context, StringBuilder sb, File file) {
		if (file == null) {
			sb.append("null");
			return;
		}
		sb.append(file.getPath());
		// Flags are appended only when true, so "/x,r,w" is readable and writable. A missing file
		// shows "/x,missing", because canRead and canWrite are false for it.
		sb.append(file.exists() ? "" : ",missing");
		sb.append(file.canRead() ? ",r" : "");
		sb.append(file.canWrite() ? ",w" : "");
	}

	public static void writeFileDetail(Context context, boolean internal, StringBuilder sb, File file) {
		sb.append(internal ? "internal files:" : "external files:");
		writeFileInfo(context, sb, file);
		// Free and total sizes are added only for an existing file; for a missing one the line
		// ends after its flags.
		if (file != null && file.exists()) {
			sb.append(',').append(CommonUtils.formatByteSizeWithUnit(file.getFreeSpace(), 1));
			sb.append('/').append(CommonUtils.formatByteSizeWithUnit(file.getTotalSpace(), 1));
		}
		sb.append("$\n");
	}

	public static void writeStorageEntry(Context context, String path, String label, boolean withSizes, StringBuilder sb) {
		sb.append(label).append(':');
		writeFileInfo(context, sb, new File(path));
		if (withSizes) {
			try {
				// StatFs throws for a path it cannot read, and the entry then ends in ",?" instead
				// of sizes.
				StatFs statFs = new StatFs(path);
				sb.append(',').append(CommonUtils.formatByteSizeWithUnit(getFreeBytes(statFs), 1));
				sb.append('/').append(CommonUtils.formatByteSizeWithUnit(getTotalBytes(statFs), 1));
			} catch (Exception e) {
				sb.append(",?");
			}
		}
		sb.append("$\n");
	}

	public static void writeStorageDetails(Context context, StringBuilder sb) {
		// Each File is appended through its toString, so a null external cache dir, as happens
		// when external storage is unavailable, prints as "null".
		writeEntry(sb, "cache dir", context.getCacheDir());
		writeEntry(sb, "external cache dir", context.getExternalCacheDir());
		writeEntry(sb, "data total", CommonUtils.formatByteSizeWithUnit(getBaseStorage(true), 1));
		writeEntry(sb, "data free", CommonUtils.formatByteSizeWithUnit(getBaseStorage(false), 1));
	}

	public static void resetMountCache() {
		mountLines = null;
	}

	public static void writeMounts(Context context, StringBuilder sb) {
		// The listing is read once and reused across reports until resetMountCache clears it.
		if (mountLines == null) {
			mountLines = readLines(new String[] {"cat", mountsPath});
		}
		writeHeader(sb, "mounts");
		if (mountLines == null) {
			sb.append("*none$\n");
			return;
		}
		for (String line : mountLines) {
			// Only lines that start with /dev/ or mention /storage or /mnt are kept, so kernel
			// pseudo-filesystem lines without those are dropped.
			if (line.startsWith("/dev/") || line.contains("/storage") || line.contains("/mnt")) {
				sb.append(line).append("$\n");
			}
		}
	}

	public static void writeMiscInfo(Context context, StringBuilder sb) {
		writeHeader(sb, "misc");
		writeEntry(sb, "fingerprint", Build.FINGERPRINT);
		// The ABIs are joined with commas, for example "arm64-v8a,armeabi-v7a".
		writeEntry(sb, "abis", TextUtils.join(",", Build.SUPPORTED_ABIS));
		writeEntry(sb, "processors", Integer.valueOf(Runtime.getRuntime().availableProcessors()));
		writeEntry(sb, "heap max", CommonUtils.formatByteSizeWithUnit(Runtime.getRuntime().maxMemory(), 1));
	}

	/** Runs the command and returns its output lines, or null when it cannot run. */
	public static ArrayList<String> readLines(String[] command) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(command);
			ArrayList<String> lines = new ArrayList<>();
			// All output is read to its end before waitFor, so the process cannot block on a full
			// output pipe while this thread waits for it to exit.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					lines.add(line);
				}
			}
			process.waitFor();
			return lines;
		} catch (Exception e) {
			// Any failure to start, read or wait, including an interrupted wait, gives null rather
			// than a partial list.
			return null;
		} finally {
			if (process != null) {
				// Runs on every path, including after an error, so no process is left running.
				process.destroy();
			}
		}
	}

	// ---- content

	public static String queryString(Context context, Uri uri, String column, String defValue) {
		// A null cursor is skipped by try-with-resources. No row, a null value or a provider
		// exception all give defValue.
		try (Cursor cursor = context.getContentResolver().query(uri, new String[] {column}, null, null, null)) {
			if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			// the provider refused: the default
		}
		return defValue;
	}

	/** A file path for the uri: the file's own, or the display name of a content uri. */
	public static String resolvePath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			// A file uri already holds the path. For other schemes only the display name, such as
			// "report.txt", is known.
			return uri.getPath();
		}
		return queryString(context, uri, OpenableColumns.DISPLAY_NAME, null);
	}

	public static boolean isFilePath(String path) {
		return path != null && path.startsWith("/");
	}

	public static boolean copyTo(InputStream in, File file) {
		try (OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop. in stays the caller's
			// to close, while the try closes out.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			// A null closeable throws NullPointerException here, and the catch swallows it like
			// any failure to close.
			closeable.close();
		} catch (Exception e) {
			// closing anyway
		}
	}

	public static void flushQuietly(Flushable flushable) {
		try {
			flushable.flush();
		} catch (Exception e) {
			// flushing anyway
		}
	}

	// ---- small values

	public static int compareLongs(long a, long b) {
		return Long.compare(a, b);
	}

	public static boolean containsEntry(String[] array, String value) {
		if (array != null) {
			for (String item : array) {
				// TextUtils.equals treats two nulls as equal, so a null value is found when the
				// array holds a null item. A null array contains nothing.
				if (TextUtils.equals(item, value)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean unbox(Boolean value) {
		return value != null && value;
	}

	public static boolean isTrue(Boolean value) {
		return unbox(value);
	}

	// ---- preferences

	public static void applyEditor(SharedPreferences.Editor editor) {
		// apply writes to disk in the background and returns at once. commitEditor and commit
		// write synchronously and return whether the write succeeded.
		editor.apply();
	}

	public static boolean commitEditor(SharedPreferences.Editor editor) {
		return editor.commit();
	}

	public static boolean commit(SharedPreferences.Editor editor) {
		return editor.commit();
	}

	// ---- handlers

	/** Sends msg, asynchronous (not held by sync barriers) when async, after delay ms. */
	public static boolean sendHandlerMessage(Handler handler, Message msg, boolean async, long delay) {
		if (async) {
			// An asynchronous message is not held back by a sync barrier, and the flag has to be
			// set before the message is sent.
			MessageCompat.setAsynchronous(msg, true);
		}
		return handler.sendMessageDelayed(msg, delay);
	}

	public static boolean sendMessage(Handler handler, Message msg, boolean async, long delay) {
		return sendHandlerMessage(handler, msg, async, delay);
	}

	public static boolean postMessage(Handler handler, int what, boolean async, long delay) {
		// obtainMessage takes a message from the pool, targets handler and sets only what.
		return sendHandlerMessage(handler, handler.obtainMessage(what), async, delay);
	}

	/** Posts command to the provider's handler: it receives argument on the handler's thread. */
	public static <T> boolean post(Provider provider, Consumer<T> command, T argument, long delay) {
		Handler handler = provider.getSource();
		// Message.obtain makes the handler the target and command the message's callback, and obj
		// carries the argument.
		Message msg = Message.obtain(handler, command);
		msg.obj = argument;
		return handler.sendMessageDelayed(msg, delay);
	}

	public static <T> boolean postAlarm(Provider provider, Consumer<T> command, T argument, long delay) {
		return post(provider, command, argument, delay);
	}

	// ---- user

	public static void showToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	public static void showToastMessage(Context context, int resId, int duration) {
		showToast(context, resId, duration);
	}

	/** Logs a failure of the consent form with the reason. */
	public static void writeDump(Context context, String message, int kind) {
		// The text reads like "dump(3): reason", with the kind number first, and goes to
		// CommonUtils.postNotification.
		CommonUtils.postNotification(context, "dump(" + kind + "): " + message);
	}

	/** Opens the system uninstaller for pkg from an activity or a fragment. */
	public static void startUninstallActivity(Object host, String pkg, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg));
		// EXTRA_RETURN_RESULT asks the uninstaller to send its outcome back to onActivityResult
		// under requestCode.
		intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
		// Any host that is not an Activity is cast to Fragment, so host must be one or the other.
		if (host instanceof Activity) {
			((Activity) host).startActivityForResult(intent, requestCode);
		} else {
			((Fragment) host).startActivityForResult(intent, requestCode);
		}
	}

	public static void startUninstall(Object host, String pkg, int requestCode) {
		startUninstallActivity(host, pkg, requestCode);
	}
}
