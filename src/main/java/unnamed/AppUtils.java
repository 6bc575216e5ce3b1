/*
 * Static helpers that the UI uses around installed packages. They read screen and keyguard state,
 * look up labels and icons (including a cached grayscale, half-transparent icon), and open outside
 * screens: the store page, the app details settings, a share chooser and the app's launch intent.
 * When nothing can handle an intent they show a dialog, banner or toast instead. Methods taking an
 * Object host treat anything that is not a FragmentActivity as a Fragment and cast it. Other
 * helpers size GridView columns to the screen width and collect package names from activity
 * queries.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class AppUtils {
	public static boolean isScreenOn(Context ctx) {
		// The power manager comes from the shared app singleton. Any exception is logged and
		// reported as screen off.
		PowerManager pm = AppContext2.getInstance().getPowerManager();
		try {
			return pm.isScreenOn();
		} catch (Exception e) {
			CommonUtils.logError(ctx, "IsScreenOn()", e);
		}
		return false;
	}
	
	public static boolean isKeyguardLocked(Context ctx) {
		AppContext2 app = AppContext2.getInstance();
		
		// The keyguard manager is fetched once and kept on the app singleton, so later calls reuse
		// it.
		if (null == app.keyguardManager) {
			app.keyguardManager = 
				(KeyguardManager)app.getSystemService(Context.KEYGUARD_SERVICE);
		}

		return app.keyguardManager.inKeyguardRestrictedInputMode();
	}
	
	public static Bitmap getGrayscaleIcon(Context ctx, String pkg) {
		IconCache iconCache = IconCache.Holder.instance;
		// The cache is keyed by package name. A hit returns the same bitmap object without
		// redrawing it.
		Bitmap bmpGndiIcon = (Bitmap)iconCache.cache.get(pkg);
		if (null == bmpGndiIcon) {
			Drawable drw = IconRestorer.getIcon(ctx, 
					pkg);
			boolean isDefault = false;
			// Only a BitmapDrawable exposes a bitmap to copy, so a missing or non-bitmap icon is
			// replaced by the default icon resource.
			if (null == drw || !(drw instanceof BitmapDrawable)) {
				drw = ContextCompat.getDrawable(ctx, 
						R.drawable.cg_default_icon_b);
				isDefault = true;
			}
			Bitmap bmpSrc = ((BitmapDrawable)drw).getBitmap();
			bmpGndiIcon = 
				Bitmap.createBitmap(bmpSrc.getWidth(), bmpSrc.getHeight(), 
						bmpSrc.getConfig());
			Canvas cvs = new Canvas(bmpGndiIcon);
			Paint pnt = new Paint();
			ColorMatrix cmx = new ColorMatrix();
			// Saturation 0 turns the copy gray, and alpha 128 draws it at about half opacity over
			// the empty target bitmap.
			cmx.setSaturation(0);
			pnt.setColorFilter(new ColorMatrixColorFilter(cmx));
			pnt.setAlpha(128);
			cvs.drawBitmap(bmpSrc, 0, 0, pnt);
			// Detaches the canvas so the cached bitmap is no longer bound to it.
			cvs.setBitmap(null);
			iconCache.cache.put(pkg, bmpGndiIcon);
			// Only a source bitmap that came from IconRestorer is recycled. The default resource's
			// bitmap is left untouched.
			if (!isDefault) bmpSrc.recycle();
		}
		return bmpGndiIcon;
	}
	
	/**
	 * Returns the package name itself when the package is unknown or its info cannot be read.
	 */
	public static String getAppLabel(Context ctx, String pkg) {
		PackageManager pm = ctx.getPackageManager();
		try {
			ApplicationInfo appInfo = 
				pm.getApplicationInfo(pkg, 0);
			return appInfo.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			// Ignore.
		} catch (SecurityException se) {
			// Ignore.
		}
		return pkg;
	}
	
	/**
	 * A requestCode above 0 starts the store page for result, so the host's result callback fires;
	 * 0 or less starts it plainly. Returns true once started. When no app handles the market
	 * scheme, it shows a message dialog and returns false.
	 */
	public static boolean openMarketPage(Object host, 
			String pkg, int requestCode) {
		FragmentActivity act = null;
		Fragment fmt = null;
		if (host instanceof FragmentActivity) {
			act = (FragmentActivity)host;
		} else {
			fmt = (Fragment)host;
		}
		
		Intent it = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("market://details?id="+pkg));
		
		try {
			if (requestCode > 0) {
				if (null != act) {
					act.startActivityForResult(it, 
							requestCode);
				} else {
					fmt.startActivityForResult(it, 
							requestCode);
				}
			} else {
				if (null != act) {
					act.startActivity(it);
				} else {
					fmt.startActivity(it);
				}
			}
			return true;
		} catch (ActivityNotFoundException e) {
			String title, body;
			// A Fragment host uses its activity for string lookup.
			Context ctx = null != act ? act : fmt.getActivity();
			title = ctx.getString(R.string.ab_google_play);
			body = ctx.getString(R.string.ab_browse_google_play);
			
			if (null != act) {
				MessageDialogFragment2.newInstance(act, 
						title, body);
			} else {
				MessageDialogFragment2.newInstance(fmt, 
						title, body);
			}
		}
		
		return false;
	}
	
	public static boolean launchApp(FragmentActivity act, String pkg) {
		if (act instanceof FragmentActivity) {
			// The launch intent comes from AppUtils2. A null intent or any exception falls through
			// to the not-found banner and a false result.
			try {
				Intent it = 
					AppUtils2.getLaunchIntent(act.getPackageManager(), pkg);
				if (null != it) {
					act.startActivity(it);
					return true;
				}
			} catch (Exception e) {
				// Ignore.
			}
			
			ColoredBanner.show(1, act, 
					R.string.bl_app_not_found);
		} else if (act instanceof Context) {
			try {
				Intent it = 
					AppUtils2.getLaunchIntent(act.getPackageManager(), pkg);
				if (null != it) {
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					act.startActivity(it);
					return true;
				}
			} catch (Exception e) {
				// Ignore.
			}
			
			DumpWriter.showToast(act, 
					R.string.bl_app_not_found, 
					Toast.LENGTH_LONG);
		}
		return false;
	}
	
	/**
	 * Any failure to load the package's icon, such as an unknown package, yields the default icon
	 * drawable.
	 */
	public static Drawable getAppIcon(Context ctx, String pkg) {
		PackageManager pm = ctx.getPackageManager();
		Drawable d = null;
		try {
			d = pm.getApplicationIcon(pkg);
		} catch (Exception e) {}
		
		return null != d ? 
				d : 
					ContextCompat.getDrawable(ctx, 
							R.drawable.cg_default_icon_b);
	}
	
	/**
	 * Tries the standard app details settings screen first, then the legacy InstalledAppDetails
	 * activity with the package in a "pkg" extra. Each attempt checks that the intent resolves
	 * before starting it. Returns false when the host has no activity, or when both attempts fail;
	 * in that case the failure is logged and a banner is shown over the content view.
	 */
	public static boolean openAppInfo(Object host, 
			String pkg, int requestCode) {
		FragmentActivity act = null;
		Fragment fmt = null;
		if (host instanceof FragmentActivity) {
			act = (FragmentActivity)host;
		} else {
			fmt = (Fragment)host;
		}
		
		FragmentActivity hostAct = null != act ? act : fmt.getActivity();
		// A Fragment that is not attached has no activity, so nothing is tried.
		if (null == hostAct) {
			return false;
		}
		
		PackageManager pm = hostAct.getPackageManager();
		Intent it;
		
		try {
			it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, 
					Uri.fromParts("package", 
							pkg, 
							null));
			
			// Throwing here sends an unresolvable intent into the legacy fallback below instead of
			// failing at start time.
			if (it.resolveActivityInfo(pm, 0) == null) 
				throw (new Exception());
			
			if (requestCode > 0) {
				if (null != act) {
					act.startActivityForResult(it, 
							requestCode);
				} else {
					fmt.startActivityForResult(it, 
							requestCode);
				}
			} else {
				if (null != act) {
					act.startActivity(it);
				} else {
					fmt.startActivity(it);
				}
			}
		}
		catch (Exception e) {
			try {
				// Fallback for the legacy installed-app details screen.
				it = new Intent(Intent.ACTION_VIEW);
				it.setClassName("com.android.settings", 
						"com.android.settings.InstalledAppDetails");
				String pkgKey = "pkg";
				it.putExtra(pkgKey, 
						pkg);
				if (it.resolveActivityInfo(pm, 0) == null) 
					throw (new Exception());
				if (requestCode > 0) {
					if (null != act) {
						act.startActivityForResult(it, 
								requestCode);
					} else {
						fmt.startActivityForResult(it, 
								requestCode);
					}
				} else {
					if (null != act) {
						act.startActivity(it);
					} else {
						fmt.startActivity(it);
					}
				}
			}
			catch (Exception e2) {
				CommonUtils.logError(hostAct, 
						"OpenAppInfoActivity()", 
						e2);
				String body_s = hostAct.getString(R.string.ab_there_no_com);
				View v = hostAct.findViewById(android.R.id.content);
				if (null != v) {
					new ColoredBanner(hostAct, 1, v, 
							body_s)
					.snackbar.show();
				}
				return false;
			}
		}
		return true;
	}
	
	/**
	 * googlePlayApps holds package names at index 0 and labels at index 1, matched by position, so
	 * the label list must be at least as long as the package list.
	 */
	public static boolean shareApps(Object host, 
			ArrayList<ArrayList<String>> googlePlayApps) {
		FragmentActivity act = null;
		Fragment fmt = null;
		if (host instanceof FragmentActivity) {
			act = (FragmentActivity)host;
		} else {
			fmt = (Fragment)host;
		}
		
		Context ctx = null != act ? act : fmt.getActivity();
		
		/* App name + Google Play link. */
		int i, iCount;
		ArrayList<String> pkgList = googlePlayApps.get(0);
		ArrayList<String> labelList = googlePlayApps.get(1);
		iCount = pkgList.size();
		StringBuilder sb = new StringBuilder(256);
		// Each entry becomes one line: the label, then the store details link for that package in
		// parentheses, then a newline. For example, package x.y labelled Foo gives the line Foo
		// followed by the link ending in id=x.y.
		for (i = 0; iCount > i; ++i) {
			String pkg = pkgList.get(i);

			sb.append(labelList.get(i)).append(" (");
			sb.append("https://play.google.com/store/apps/details?id=").
							append(pkg);sb.append(")\n");
		}
		final String URL = 
			"http://goo.gl/jTacz";
		Intent it = new Intent(Intent.ACTION_SEND);
		String sub = 
			ctx.getString(R.string.share_app_subject);
		// The share text is the bl_recommend_bset format string filled with the built list, the
		// app name and the short link, in that order.
		it.putExtra(Intent.EXTRA_TEXT, 
			ctx.getString(R.string.bl_recommend_bset, 
					sb.toString(), 
					AppContext2.getInstance().getAppName(), 
					URL));

		it.putExtra(Intent.EXTRA_SUBJECT, 
			sub);
		it.setType("text/plain");
		
		try {
			if (null != act) {
				// The chooser lets the user pick the target app. If none can be started, the catch
				// below shows a hint dialog and the method returns false.
				act.startActivity(Intent.createChooser(it, 
						ctx.getString(R.string.share)));
			} else {
				fmt.startActivity(Intent.createChooser(it, 
						ctx.getString(R.string.share)));
			}
			return true;
		} catch (ActivityNotFoundException e) {
			String title, body;
			ctx = null != act ? act : fmt.getActivity();
			title = ctx.getString(R.string.title_dump);
			body = ctx.getString(R.string.hint_recommend);
			
			if (null != act) {
				MessageDialogFragment2.newInstance(act, 
						title, body);
			} else {
				MessageDialogFragment2.newInstance(fmt, 
						title, body);
			}
		}
		return false;
	}
	
	/**
	 * Columns are widthPixels divided by width_dp, with a floor of 1. For example, 1080 / 200
	 * gives 5 columns.
	 */
	public static void setupGridColumns(GridView gv, 
			boolean autoFit, int width_dp) {
		Resources rs = gv.getResources();
		DisplayMetrics dm = rs.getDisplayMetrics();
		int max = dm.widthPixels;
		int columns = max / width_dp;
		if (0 >= columns) columns = 1;

		gv.setNumColumns(columns);
		gv.setVerticalSpacing(0);
		
		int width_px = width_dp;
		// Without autoFit and with several columns, the spacing is the leftover width spread over
		// the gaps: (1080 - 5*200) / 4 = 20. That value is capped at dpToPxInt(8) and floored at
		// 0. A single column or autoFit gives 0.
		int horizontalSpacing = autoFit
				// Auto fit.
				? 0
					// Margin-Horizontal.
					: (1 < columns) ? Math.max(0, 
							Math.min(DisplayUtils.dpToPxInt(8), 
									(max - columns * width_px) / (columns - 1)))
									: 0;
		gv.setHorizontalSpacing(horizontalSpacing);
		// Rows already drawn are rebuilt in the new layout.
		gv.invalidateViews();
	}
	
	/**
	 * True when at least one activity resolves for the HOME category.
	 */
	public static boolean hasHomeActivity(Context ctx) {
		Intent it = 
			new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_HOME);
		
		PackageManager pm = ctx.getPackageManager();
		return null != pm.resolveActivity(it, 
				0);
	}
	
	/**
	 * Adds to the caller's set, and returns that same set, every package with an INFO or LAUNCHER
	 * main activity, plus HOME apps when skipHomeApp is set. excluder must be non-null. Duplicates
	 * collapse in the HashSet. A failing query is swallowed, so packages added by earlier queries
	 * stay in the set.
	 */
	public static HashSet<String> collectLauncherPackages(PackageManager pm, 
			boolean skipHomeApp, HashSet<String> excluder) {
		try {
			Intent it = new Intent(Intent.ACTION_MAIN);
			it.addCategory(Intent.CATEGORY_INFO);
			List<ResolveInfo> list = 
			pm.queryIntentActivities(it, 
					0);
			if (null != list) {
				String pkg;
				for (ResolveInfo ri : list) {
					pkg = ri.activityInfo.packageName;
					excluder.add(pkg);
				}
			}
		} catch (Throwable tr) {}
		
		try {
			Intent it = new Intent(Intent.ACTION_MAIN);
			it.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> list = 
				pm.queryIntentActivities(it, 
						0);
			if (null != list) {
				String pkg; 
				for (ResolveInfo ri : list) {
					pkg = ri.activityInfo.packageName;
					excluder.add(pkg);
				}
			}
		} catch (Throwable tr) {}
		
		if (skipHomeApp) {
			try {
				Intent it = new Intent(Intent.ACTION_MAIN);
				it.addCategory(Intent.CATEGORY_HOME);
				List<ResolveInfo> list = 
					pm.queryIntentActivities(it, 
							0);
				if (null != list) {
					String pkg;
					for (ResolveInfo ri : list) {
						pkg = ri.activityInfo.packageName;
						excluder.add(pkg);
					}
				}
			} catch (Throwable tr) {}
		}
		
		return excluder;
	}
	
	/**
	 * @return { bitmap, whether a new bitmap was created }, or null on failure.
	 */
	public static Object[] toIconBitmap(Drawable d, 
			boolean chkSize) {
		// Uses a 48 dp square as the default target size.
		return toIconBitmap(d, 
				chkSize, 
				48);
	}
	
	@SuppressLint("WrongConstant")
	public static Object[] toIconBitmap(Drawable d, 
			boolean chkSize, 
			int rw_rh_dp) {
		// A BitmapDrawable's own bitmap is returned with flag false when size checking is off or
		// both intrinsic sides already equal the target pixel size. In every other case the
		// drawable is drawn into a new ARGB_8888 square with flag true.
		int rwh = DisplayUtils.dpToPxInt(rw_rh_dp);
		if (d instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable)d;
			if (!chkSize || (rwh == bd.getIntrinsicWidth() && rwh == bd.getIntrinsicHeight())) {
				return new Object[] { bd.getBitmap(), false };
			}
		}	
		
		try {
			Drawable drawable = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 
					d.mutate() : d;
			Bitmap bitmap = 
				Bitmap.createBitmap(rwh, 
						rwh, 
						Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The drawable's bounds are saved and restored after drawing, so the caller's drawable
			// keeps its original layout.
			Rect oldBounds = new Rect(drawable.getBounds());
			drawable.setBounds(0, 
					0, 
					rwh, 
					rwh);
			drawable.draw(canvas);
			// Detaches the canvas from the new bitmap before it is returned.
			canvas.setBitmap(null);
			drawable.setBounds(oldBounds);
			return new Object[] { bitmap, true };
		} catch (Throwable tr) {
		}
		
		return null;
	}
}
