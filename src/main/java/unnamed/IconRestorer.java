package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies of the app icons, so that apps no longer installed still show theirs: one PNG file per
 * package in the app's files directory, named by the package name (backups store them under
 * "icon/").
 */
public final class IconRestorer {
	public static final int MAX_ICON_SIZE = 192;

	public static File getIconFile(Context context, String packageName) {
		return new File(context.getFilesDir(), packageName);
	}

	/** Draws a drawable into a bitmap of its own size, at most MAX_ICON_SIZE. */
	public static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		w = w <= 0 ? MAX_ICON_SIZE : Math.min(w, MAX_ICON_SIZE);
		h = h <= 0 ? MAX_ICON_SIZE : Math.min(h, MAX_ICON_SIZE);
		final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** Saves the icon of an installed app. */
	public static boolean backupIcon(Context context, String packageName, ApplicationInfo info) {
		OutputStream os = null;
		try {
			final Bitmap bitmap = toBitmap(info.loadIcon(context.getPackageManager()));
			os = new BufferedOutputStream(new FileOutputStream(getIconFile(context, packageName)), 8192);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		} catch (Throwable e) {
			CommonUtils.logError(context, "backup icon of " + packageName, e);
			return false;
		} finally {
			if (os != null) {
				DumpWriter.closeQuietly(os);
			}
		}
	}

	/** The saved icon of a package, or null. */
	public static Drawable restore(Context context, String packageName) {
		final File file = getIconFile(context, packageName);
		if (!file.isFile()) {
			return null;
		}
		final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/** The icon of an installed app as a bitmap drawable, else the saved one, else null. */
	public static Drawable getIcon(Context context, String packageName) {
		try {
			final Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
			return new BitmapDrawable(context.getResources(), toBitmap(icon));
		} catch (PackageManager.NameNotFoundException ignored) {
		} catch (Throwable e) {
			CommonUtils.logError(context, "icon of " + packageName, e);
		}
		return restore(context, packageName);
	}

	/** Writes the icon that the stream is positioned at as the saved icon of a package. */
	public static boolean restoreIcon(Context context, InputStream in, String packageName, StringBuilder errBuf) {
		errBuf.setLength(0);
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(getIconFile(context, packageName)), 8192);
			final byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			errBuf.append("restore icon of ").append(packageName).append(" error=").append(e);
			return false;
		} finally {
			if (os != null) {
				DumpWriter.closeQuietly(os);
			}
		}
	}
}
