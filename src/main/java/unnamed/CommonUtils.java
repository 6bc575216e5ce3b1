/*
 * Static helpers for the rest of the app. They do four jobs: write and query activity rows in the
 * ActContract provider, route log and report text to one of two PermissionHelper2 handlers, format
 * sizes and text for the app locale, and do small view, window and package lookups. Records enter
 * through insertRecord and its wrappers, which pack a kind into the low byte of type and on/off or
 * plugged flags into higher bits. insertRecordQueued either posts them to NonUiHandler as what-10
 * messages or writes them at once through recordWithShutdownFlag, and the query builders and
 * readRecord read that same layout. Messages reach a handler only once primaryHandler is set,
 * which initHandlers does, and isBillingReady passes; the fallback takes them while isPurchased is
 * false. Several static fields are caches filled on first use and only assigned while still null,
 * and they are read and written without locking.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.RemoteViews;

import androidx.appcompat.R;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicCompat;
import androidx.core.text.TextUtilsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.uninstaller.bg.BgRecv;
import com.lorsaza.gphone.uninstaller.util.SimpleStatusBarNotification;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.lorsaza.gphone.uninstaller.wnd.RootUninstallProxyWnd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.io.File;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class CommonUtils {
   /**
    * Stored only by the initHandlers call that also stores primaryHandler; when non-null and
    * isPurchased is false, postNotification and logErrorDetailed send to it instead of the primary
    * handler.
    */
   public static PermissionHelper2 fallbackHandler;
   /**
    * Three states: null until applyColorFilter first probes RemoteViews by reflection, then TRUE
    * or FALSE for the rest of the process.
    */
   public static Boolean drawableParamsSupported;
   /**
    * Built on first use by equalsIgnoreCase with the app locale of that moment; a later locale
    * change does not rebuild it.
    */
   public static Collator caseInsensitiveCollator;
   /**
    * Set by the same probe; stays null when getMethod throws, and is only invoked while
    * drawableParamsSupported is TRUE.
    */
   public static Method setDrawableParametersMethod;
   /**
    * Set once by initHandlers; while it is null isBillingReady returns false, so no message or
    * error is delivered.
    */
   public static PermissionHelper2 primaryHandler;
   public static Collator sortCollator;
   /**
    * This one and the whole-number and two-decimal formats below are created lazily by
    * formatNumber, one per decimals setting, and reused by every later call.
    */
   public static DecimalFormat oneDecimalFormat;
   public static DecimalFormat wholeNumberFormat;
   /**
    * Caches the answer of getCustomTabsPackage: null means not computed yet, and an empty string
    * means no Custom Tabs browser was found, so the package queries run at most once per process.
    */
   public static String customTabsPackage;
   public static Object cachedMeta;
   public static DecimalFormat twoDecimalFormat;

   // TYPE_APPLICATION_OVERLAY (2038) for apps targeting O and later, else TYPE_SYSTEM_ALERT (2003)
   public static int getOverlayWindowType(Context context) {
      // Both the device and the app's target SDK must be 26 or higher; a device on SDK 30 running
      // an app that targets 25 still gets 2003.
      if (Build.VERSION.SDK_INT >= 26 && AppInfoUtil.getTargetSdkVersion(context) >= 26) {
         int sdk = Build.VERSION.SDK_INT;
         // True on SDK 30 and up, and on a preview build of SDK 29; false on SDK 26–28 and on
         // release SDK 29, where DumpWriter.isEnabled() chooses the value.
         boolean newerThanQ = !(sdk <= 29 && (sdk != 29 || Build.VERSION.PREVIEW_SDK_INT == 0));
         if (newerThanQ) {
            return 2038;
         }
         // Reached only on SDK 26 to 28 and on release SDK 29.
         return DumpWriter.isEnabled() ? 2037 : 2038;
      }
      return 2003;
   }

   /**
    * Exact string match of this app's package against the set of enabled listener packages; an
    * empty set gives false.
    */
   public static boolean isNotificationListenerEnabled(Context context) {
      Set<String> packages = NotificationManagerCompat.getEnabledListenerPackages(context);
      String packageName = context.getPackageName();
      for (String enabledPackage : packages) {
         if (packageName.equals(enabledPackage)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Code 0 is the one getResponseCodeName labels OK; every other code, negative ones included,
    * counts as a failure.
    */
   public static boolean isResponseOk(FilterSpec result) {
      return result.responseCode == 0;
   }

   /**
    * Starts at 1, ConnectionResult.SERVICE_MISSING, so if the Play services call throws for any
    * reason the caller sees "missing" instead of the exception; 0 is SUCCESS.
    */
   public static int getPlayServicesAvailability(Context context) {
      int availability = 1;
      try {
         availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context,
               GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
      } catch (Throwable e) {
      }
      return availability;
   }

   /**
    * Orientation 2 is Configuration.ORIENTATION_LANDSCAPE and 1 is ORIENTATION_PORTRAIT; an
    * undefined orientation makes both isLandscape and isPortrait return false.
    */
   public static boolean isLandscape(Context context) {
      return context.getResources().getConfiguration().orientation == 2;
   }

   public static boolean isPlayServicesAvailable(Context context) {
      return getPlayServicesAvailability(context) == 0;
   }

   /**
    * Writes a type-9 record stamped now with zero duration through insertRecordNow and returns
    * whether it was queued or written; insertSearchRecord, insertRecordWithFlags and
    * insertRecordWithOptions call it and ignore the result.
    */
   public static boolean isCategoryNineAllowed(Context context) {
      return insertRecordNow(context, 9);
   }

   public static String getPlayServicesErrorString(int code) {
      return GoogleApiAvailability.getInstance().getErrorString(code);
   }

   public static boolean isPortrait(Context context) {
      return context.getResources().getConfiguration().orientation == 1;
   }

   /**
    * Null or empty input gives null. Otherwise the result is 40 uppercase hex characters from
    * toHexString.
    */
   public static String sha1Hex(byte[] data) {
      String hex;
      if (data != null && data.length > 0) {
         try {
            hex = toHexString(MessageDigest.getInstance("SHA-1").digest(data));
         } catch (Exception e) {
            // If SHA-1 is unavailable, the int from Arrays.hashCode is printed in hex and
            // zero-padded to 40 characters, so the length stays the same but the value is not a
            // digest.
            hex = String.format(Locale.US, "%040X", Arrays.hashCode(data));
         }
      } else {
         hex = null;
      }
      return hex;
   }

   /**
    * The bytes come from String.getBytes() in the platform default charset; an empty string gives
    * null, like null.
    */
   public static String md5HexOfString(String text) {
      return text != null && text.length() > 0 ? md5Hex(text.getBytes()) : null;
   }

   /**
    * Returns the name of the response code, not a digest; for example code 7 gives
    * "ITEM_ALREADY_OWNED".
    */
   public static String getPayloadDigest(FilterSpec result) {
      return getResponseCodeName(result.responseCode);
   }

   public static final void setAdjustResize(Window window) {
      if (window != null) {
         window.setSoftInputMode(5);
      }
   }

   /**
    * Throws NullPointerException both when root is null and when no view has the id. The cast is
    * unchecked, so a view of the wrong type fails later with ClassCastException where the caller
    * assigns it.
    */
   public static <E extends View> E findRequiredView(View root, int id) {
      View view = findViewByIdSafe(root, id);
      if (view == null) {
         throw new NullPointerException();
      }
      return (E) view;
   }

   public static <E extends View> E findViewByIdSafe(View root, int id) {
      if (root == null) {
         return null;
      }
      return root.findViewById(id);
   }

   /**
    * host must be an Activity or a Fragment; for any other object, or for a Fragment not attached
    * to an activity, toContext returns null and nothing starts.
    */
   public static void startUninstallActivity(Object host, String pkg, int requestCode) {
      Context context = toContext(host);
      if (context == null) {
         return;
      }
      // In root mode the removal goes through RootUninstallProxyWnd with the package as an extra;
      // otherwise DumpWriter.startUninstall receives the host as is.
      if (PrefWnd.isRootUninstaller(context)) {
         Context hostContext = toContext(host);
         if (hostContext != null) {
            Intent intent = new Intent(hostContext, RootUninstallProxyWnd.class);
            intent.putExtra(RootUninstallProxyWnd.EXTRA_PACKAGE, pkg);
            // The activity is used only for logging a launch failure; a Fragment's activity can be
            // null, and then logError delivers nothing because its context is null.
            Activity activity;
            if (host instanceof Activity) {
               activity = (Activity) host;
            } else {
               if (!(host instanceof Fragment)) {
                  return;
               }
               activity = ((Fragment) host).getActivity();
            }
            try {
               // A requestCode of 0 or below starts the screen without asking for a result.
               if (requestCode > 0) {
                  if (host instanceof Activity) {
                     ((Activity) host).startActivityForResult(intent, requestCode);
                  } else {
                     ((Fragment) host).startActivityForResult(intent, requestCode);
                  }
               } else if (host instanceof Activity) {
                  ((Activity) host).startActivity(intent);
               } else {
                  ((Fragment) host).startActivity(intent);
               }
            } catch (Exception e) {
               logError(activity, "start uninstaller err", e);
            }
         }
      } else if (host instanceof Activity) {
         DumpWriter.startUninstall((Object) (Activity) host, pkg, requestCode);
      } else if (host instanceof Fragment) {
         DumpWriter.startUninstall((Fragment) host, pkg, requestCode);
      }
   }

   /**
    * Picks the package for Custom Tabs. It lists the activities that open a plain web VIEW intent
    * and keeps those that also offer the Custom Tabs service. If exactly one remains, that one is
    * chosen. If several remain, the default handler is preferred, then known Chrome packages in a
    * fixed order. The answer, even an empty one, is cached in customTabsPackage.
    */
   public static String getCustomTabsPackage(Context context) {
      String cached = customTabsPackage;
      if (cached != null) {
         return cached;
      }
      PackageManager packageManager = context.getPackageManager();
      // The URL is only a probe used to find the activities that handle a generic web link.
      Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.example.com"));
      boolean hasSpecializedHandler = false;
      ResolveInfo defaultInfo = packageManager.resolveActivity(viewIntent, 0);
      String defaultPackage = null;
      if (defaultInfo != null) {
         defaultPackage = defaultInfo.activityInfo.packageName;
      }
      // A default activity may exist without any browser listed here, which leaves the supporting
      // list empty and the answer empty.
      List<ResolveInfo> browsers = packageManager.queryIntentActivities(viewIntent, 0);
      ArrayList<String> supporting = new ArrayList<>();
      if (browsers != null) {
         // A browser counts only when resolveService finds the Custom Tabs service action inside
         // that same package.
         for (ResolveInfo browser : browsers) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(browser.activityInfo.packageName);
            if (packageManager.resolveService(serviceIntent, 0) != null) {
               supporting.add(browser.activityInfo.packageName);
            }
         }
      }
      if (supporting.isEmpty()) {
         customTabsPackage = "";
      } else if (supporting.size() == 1) {
         customTabsPackage = supporting.get(0);
      } else {
         // This branch runs only with two or more supporting browsers; with exactly one, the
         // default handler is never consulted.
         if (!TextUtils.isEmpty(defaultPackage)) {
            // an app with a filter for specific hosts/paths means the default may not be a browser
            try {
               // Flag 64 is PackageManager.GET_RESOLVED_FILTER, which fills in ResolveInfo.filter
               // so the loop below can inspect the matched filter.
               List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(viewIntent, 64);
               if (handlers != null && handlers.size() != 0) {
                  for (ResolveInfo handler : handlers) {
                     IntentFilter filter = handler.filter;
                     // A handler is treated as specialized only when its filter names both data
                     // authorities and data paths and it has activityInfo; one such handler is
                     // enough to skip the default.
                     if (filter == null || filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0
                           || handler.activityInfo == null) {
                        continue;
                     }
                     hasSpecializedHandler = true;
                     break;
                  }
               }
            } catch (RuntimeException e) {
            }
            // Example: supporting is [A, B], the default is A and no specialized handler exists,
            // so A is cached and returned. If the default were C, the Chrome list below decides.
            if (!hasSpecializedHandler && supporting.contains(defaultPackage)) {
               customTabsPackage = defaultPackage;
               return customTabsPackage;
            }
         }
         // If none of these four packages supports Custom Tabs, the result is the empty string,
         // even though other supporting browsers exist.
         if (supporting.contains("com.android.chrome")) {
            customTabsPackage = "com.android.chrome";
         } else if (supporting.contains("com.chrome.beta")) {
            customTabsPackage = "com.chrome.beta";
         } else if (supporting.contains("com.chrome.dev")) {
            customTabsPackage = "com.chrome.dev";
         } else if (supporting.contains("com.google.android.apps.chrome")) {
            customTabsPackage = "com.google.android.apps.chrome";
         } else {
            customTabsPackage = "";
         }
      }
      return customTabsPackage;
   }

   /**
    * Null or empty input gives "". Each byte becomes two uppercase digits, high nibble first.
    */
   public static String toHexString(byte[] data) {
      if (data == null) {
         return "";
      }
      char[] digits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
      int length = data.length;
      if (length > 0) {
         StringBuilder builder = new StringBuilder(length * 2);
         for (byte b : data) {
            // Masking with 0xf0 before the shift keeps the index between 0 and 15 even for
            // negative bytes; for example byte -1 (0xFF) gives 240 >> 4 = 15 and 15, so "FF".
            builder.append(digits[(byte) ((b & 0xf0) >> 4)]);
            builder.append(digits[(byte) (b & 0xf)]);
         }
         return builder.toString();
      }
      return "";
   }

   /**
    * Decodes the text with ByteDecoder, XORs each decoded byte with the key bytes, repeating the
    * key, and builds a String with the default charset. Only a ValidationException from decoding
    * returns null.
    */
   public static String xorWithKey(String encoded, String key) {
      byte[] decoded;
      byte[] keyBytes;
      byte[] result;
      try {
         byte[] encodedBytes = encoded.getBytes();
         decoded = ByteDecoder.decode(encodedBytes, 0, encodedBytes.length, ByteDecoder.DEFAULT_FLAGS);
         keyBytes = key.getBytes();
         result = new byte[decoded.length];
      } catch (ValidationException e) {
         return null;
      }

      for (int i = 0; i < decoded.length; ++i) {
         // The key repeats: with a 3-byte key, decoded byte 4 is XORed with key byte 1. An empty
         // key with non-empty data makes the modulo throw ArithmeticException.
         result[i] = (byte) (decoded[i] ^ keyBytes[i % keyBytes.length]);
      }

      return new String(result);
   }

   /**
    * Writes one row straight to ActContract.ACT_URI through BatchedContentOps, with no queueing or
    * shutdown check; true means the insert returned a non-null URI.
    */
   public static boolean insertRecordDirect(Context context, int type, String pkg, long time, long dur) {
      Uri uri = ActContract.ACT_URI;
      ContentValues values = new ContentValues(4);
      values.put("type", Integer.valueOf(type));
      values.put("time", Long.valueOf(time));
      values.put("dur", Long.valueOf(dur));
      // A null package leaves the pkg column out of the values, so the row gets whatever the
      // provider stores for a missing column.
      if (pkg != null) {
         values.put("pkg", pkg);
      }
      return BatchedContentOps.insert(context, uri, values) != null;
   }

   /**
    * On SDK 27 and up a low-RAM device gives false. Below 27 that check is skipped, so for example
    * a low-RAM SDK 26 device gives true, and anything below 21 gives false.
    */
   public static boolean isNotLowRamDevice() {
      if (Build.VERSION.SDK_INT >= 27) {
         ActivityManager activityManager = AppContext2.getContext().getSystemService(ActivityManager.class);
         if (activityManager != null && activityManager.isLowRamDevice()) {
            return false;
         }
      }

      return Build.VERSION.SDK_INT >= 21;
   }

   /**
    * Type 11 with zero duration, no package, and routed through the queue like every other
    * non-type-1 record.
    */
   public static boolean insertRecordOfType11(Context context, long time) {
      return insertRecord(context, 11, time, 0L);
   }

   public static boolean removeGlobalLayoutListener(ViewTreeObserver observer,
         ViewTreeObserver.OnGlobalLayoutListener listener) {
      // A dead observer throws IllegalStateException on removal. False tells the caller the
      // listener was not removed from this observer.
      if (!observer.isAlive()) {
         return false;
      }
      observer.removeOnGlobalLayoutListener(listener);
      return true;
   }

   /**
    * The result is AppContext's debugMode flag; synchronized on the class like initHandlers and
    * isBillingReady, so the three see one consistent state.
    */
   public static synchronized boolean isPurchased() {
      return AppContext.getInstance().debugMode;
   }

   /**
    * Only the first call with a non-null primary has any effect; every later call returns at once,
    * so a fallback passed later is ignored.
    */
   public static synchronized void initHandlers(PermissionHelper2 primary, PermissionHelper2 fallback) {
      if (primaryHandler != null) {
         return;
      }
      // A null primary leaves both handlers unset, even when a fallback is given.
      if (primary == null) {
         return;
      }
      primaryHandler = primary;
      // reset() runs on the fallback only at the moment it is stored, which happens at most once.
      if (fallback != null) {
         if (fallbackHandler != null) {
            return;
         }
         fallbackHandler = fallback;
         fallback.reset();
      }
   }

   /**
    * Turns tabs, CR and LF into spaces, squeezes runs of spaces to one and trims; "a\t\n b "
    * becomes "a   b " then "a b " then "a b". A null argument throws.
    */
   public static String collapseWhitespace(String text) {
      return text.replaceAll("[\\t\\n\\r]", " ").replaceAll("[ ]+", " ").trim();
   }

   /**
    * A Fragment not attached to an activity gives null, the same as any host that is neither an
    * Activity nor a Fragment.
    */
   public static Context toContext(Object host) {
      if (host instanceof Activity) {
         return (Activity) host;
      } else {
         return host instanceof Fragment ? ((Fragment) host).getActivity() : null;
      }
   }

   public static String getResponseCodeName(int code) {
      switch (code) {
      case -3:
         return "SERVICE_TIMEOUT";
      case -2:
         return "FEATURE_NOT_SUPPORTED";
      case -1:
         return "SERVICE_DISCONNECTED";
      case 0:
         return "OK";
      case 1:
         return "USER_CANCELED";
      case 2:
         return "SERVICE_UNAVAILABLE";
      case 3:
         return "BILLING_UNAVAILABLE";
      case 4:
         return "ITEM_UNAVAILABLE";
      case 5:
         return "DEVELOPER_ERROR";
      case 6:
         return "ERROR";
      case 7:
         return "ITEM_ALREADY_OWNED";
      case 8:
         return "ITEM_NOT_OWNED";
      default:
         // Codes outside -3 to 8 get a label built with StringUtils2.concat, with the code inside
         // "UNKNOWN(" and ")".
         return StringUtils2.concat("UNKNOWN(", code, ")");
      }
   }

   /**
    * Uses the locale from LocaleManager.getAppLocale instead of the system default, so case rules
    * follow the app's language setting.
    */
   public static String capitalizeDefault(String text) {
      return capitalizeFirst(text, LocaleManager.getAppLocale());
   }

   /**
    * Checks run in order: a primary handler, an AppContext instance, the main or background
    * process, then either the purchased flag or a fallback handler.
    */
   public static synchronized boolean isBillingReady() {
      if (primaryHandler == null) {
         return false;
      }
      AppContext app = AppContext.getInstance();
      if (app == null) {
         return false;
      }
      if (!ProcessHelper.isMainOrBgProcess(app)) {
         return false;
      }
      // A purchased state alone is enough here. Without it, readiness depends only on a fallback
      // existing, so the primary handler receives messages only while isPurchased is true.
      if (isPurchased()) {
         return true;
      }
      return fallbackHandler != null;
   }

   /**
    * Builds a FilterSpec holding the code and debug message. A non-zero code with report set also
    * posts text such as "IAB: error response code: BILLING_UNAVAILABLE, x" for code 3 and message
    * "x".
    */
   public static FilterSpec buildResult(Context context, int code, String message, boolean report) {
      if (code != 0 && report) {
         postNotification(context, StringUtils2.builderOf("IAB: error response code: ").append(getResponseCodeName(code)).append(", ").append(message).toString());
      }

      FilterSpec.FilterSpecBuilder builder = FilterSpec.builder();
      builder.responseCode = code;
      builder.debugMessage = message;
      return builder.build();
   }

   /**
    * Same rules as sha1Hex with MD5: null for null or empty input, 32 hex characters, and an
    * Arrays.hashCode value padded to 32 if MD5 is unavailable.
    */
   public static String md5Hex(byte[] data) {
      String hex;
      if (data != null && data.length > 0) {
         try {
            hex = toHexString(MessageDigest.getInstance("MD5").digest(data));
         } catch (Exception e) {
            hex = String.format(Locale.US, "%032X", Arrays.hashCode(data));
         }
      } else {
         hex = null;
      }
      return hex;
   }

   public static boolean equalsIgnoreCase(String first, String second) {
      // Exactly one null argument gives false and two nulls give true; only two non-null strings
      // reach the collator.
      if ((first != null || second == null) && (first == null || second != null)) {
         if (first == null && second == null) {
            return true;
         } else {
            Locale locale = LocaleManager.getAppLocale();
            if (caseInsensitiveCollator == null) {
               // Strength 0 is Collator.PRIMARY, which ignores case and accents, so "resume" and
               // "RÉSUMÉ" compare equal.
               caseInsensitiveCollator = Collator.getInstance(LocaleManager.getAppLocale());
               caseInsensitiveCollator.setStrength(0);
            }

            // Both strings are uppercased with the current app locale, while the collator keeps
            // the locale it was created with.
            return caseInsensitiveCollator.equals(first.toUpperCase(locale), second.toUpperCase(locale));
         }
      } else {
         return false;
      }
   }

   /**
    * The group itself is not tested. All direct children are checked first, then each child group
    * is searched in order, so a direct child always wins over a deeper match. isAssignableFrom
    * also accepts subclasses of viewClass.
    */
   public static <E extends View> E findChildByClass(ViewGroup group, Class<E> viewClass) {
      int childCount = group.getChildCount();

      int i;
      View child;
      for (i = 0; i < childCount; ++i) {
         child = group.getChildAt(i);
         if (child != null && viewClass.isAssignableFrom(child.getClass())) {
            return (E) child;
         }
      }

      for (i = 0; i < childCount; ++i) {
         child = group.getChildAt(i);
         if (child instanceof ViewGroup) {
            E found = findChildByClass((ViewGroup) child, viewClass);
            if (found != null) {
               return found;
            }
         }
      }

      return null;
   }

   // records the time of an earlier shutdown, if its flag file is still there, before the new record
   public static boolean recordWithShutdownFlag(Context ctx, int type, String pkg, long time, long dur) {
      // Records whose low byte is 1 skip the shutdown check and are written as given.
      if ((type & 255) != 1) {
         long shutdownTime;
         // BgRecv.started is a process-wide flag: only the first qualifying record in a process
         // looks at the flag file, and every later one skips it.
         if (!BgRecv.started) {
            BgRecv.started = true;
            final File cacheDir = ContextCompat.getNoBackupFilesDir(ctx);
            if (cacheDir != null) {
               final File flagFile = new File(cacheDir, "shutdown_flag");
               try {
                  // The flag file is read only outside the main process. Its modification time
                  // becomes the time of the extra type-1 record, and deleting it keeps that time
                  // from being recorded twice. Any exception gives 0 and no extra record.
                  if (flagFile.exists() && !ProcessHelper.isMainProcess(ctx)) {
                     shutdownTime = flagFile.lastModified();
                     flagFile.delete();
                  } else {
                     shutdownTime = 0L;
                  }
               } catch (final Exception ex) {
                  shutdownTime = 0L;
               }
            } else {
               shutdownTime = 0L;
            }
         } else {
            shutdownTime = 0L;
         }
         // The recovered shutdown record is inserted before the caller's record, and its result is
         // not part of the return value.
         if (shutdownTime != 0L) {
            insertRecordDirect(ctx, 1, null, shutdownTime, 0L);
         }
      }
      return insertRecordDirect(ctx, type, pkg, time, dur);
   }

   /**
    * Finds appcompat's search text field inside the SearchView; if it is missing or not an
    * AutoCompleteTextView, nothing changes. The threshold is the number of typed characters before
    * suggestions show.
    */
   public static void setSearchThreshold(SearchView searchView, int threshold) {
      View textView = findViewByIdSafe(searchView, R.id.search_src_text);
      AutoCompleteTextView autoComplete;
      if (textView instanceof AutoCompleteTextView) {
         autoComplete = (AutoCompleteTextView) textView;
      } else {
         autoComplete = null;
      }

      if (autoComplete != null) {
         autoComplete.setThreshold(threshold);
      }
   }

   /**
    * Null or empty package gives false without writing anything.
    */
   public static boolean insertSearchRecord(Context context, String pkg, long time, long dur, boolean keepDuration) {
      if (pkg == null) {
         return false;
      }
      // Without keepDuration a type-9 record is written first and the search record's duration is
      // forced to 1, whatever dur was passed.
      if (!keepDuration) {
         isCategoryNineAllowed(context);
      }
      long recordDur = !keepDuration ? 1L : dur;
      return !TextUtils.isEmpty(pkg) ? insertRecordQueued(context, 7, pkg, time, recordDur) : false;
   }

   /**
    * The first call probes RemoteViews for the six-argument setDrawableParameters and caches the
    * outcome in drawableParamsSupported and setDrawableParametersMethod. Later calls use that
    * method when it exists, or fall back to setInt calls.
    */
   public static void applyColorFilter(RemoteViews views, int viewId, int color, PorterDuff.Mode mode) {
      Boolean supported = drawableParamsSupported;
      Boolean noBackground = false;
      if (supported == null) {
         try {
            drawableParamsSupported = (setDrawableParametersMethod = RemoteViews.class.getMethod(
                  "setDrawableParameters", int.class, boolean.class, int.class, int.class,
                  PorterDuff.Mode.class, int.class)) != null;
         } catch (Exception e) {
            drawableParamsSupported = noBackground;
         }
      }

      // noBackground is Boolean false, and it is also passed as the second argument; any exception
      // from the call is dropped and the fallback path is not tried.
      if (drawableParamsSupported) {
         try {
            // -1 means "no color filter" to setDrawableParameters, so white is passed as a near-white
            int filterColor = mode != null && color == -1 ? -16777217 : color;
            setDrawableParametersMethod.invoke(views, viewId, noBackground, -1, filterColor, mode, -1);
         } catch (Throwable e) {
         }
         return;
      }
      // Alpha is taken from the original color, for example 0x80FF0000 gives 128. The color itself
      // goes through ColorHelper.ensureColor, and a result of -1 is sent as -2.
      int alpha = Color.alpha(color);
      int filterColor = ColorHelper.ensureColor(color);
      views.setInt(viewId, "setColorFilter", filterColor == -1 ? -2 : filterColor);
      views.setInt(viewId, "setImageAlpha", alpha);
   }

   /**
    * Column 2 holds the packed type.
    */
   public static void readRecordFlags(Cursor cursor, FileInfo record) {
      int type = cursor.getInt(2);
      // Low byte is the kind, and the second byte stays in place, not shifted; for example 261
      // (256|5) gives fileKind 5 and accessMode 256.
      record.fileKind = type & 0xff;
      record.accessMode = type & 0xff00;
   }

   /**
    * Deletes every row whose time is before the start of the day containing time, so rows from
    * that day are kept; the return value is the count from BatchedContentOps.delete.
    */
   public static int deleteRecordsBefore(Context context, long time) {
      // Uses the same what value 10 that insertRecordQueued posts before the delete runs.
      NonUiHandler.waitForMessage(10);
      String[] args = new String[]{Long.toString(DateHelper.startOfDay(time))};
      return BatchedContentOps.delete(context, ActContract.ACT_TIME_URI, "time<?", args);
   }

   /**
    * A null context, or isBillingReady returning false, gives false without delivery; otherwise
    * the return value is the handler delegate's write result.
    */
   public static boolean postNotification(Context context, String message) {
      if (context != null && isBillingReady()) {
         // With both handlers set and no purchase, the fallback gets the message; once purchased,
         // the primary does.
         if (fallbackHandler != null && !isPurchased()) {
            return fallbackHandler.delegate.write(context, message);
         }
         return primaryHandler.delegate.write(context, message);
      }
      return false;
   }

   /**
    * The dp value is converted to pixels once and used for all four sides of the
    * TouchAreaExpander, which the parent runs 1800 ms later.
    */
   public static void delayedLayoutUpdate(View view, int dp) {
      int padding = DisplayUtils.dpToPxInt(dp);
      ViewParent viewParent = view.getParent();
      // Nothing is posted when the view has no parent or its parent is not a View.
      if (viewParent != null && View.class.isInstance(viewParent)) {
         View parent = (View) viewParent;
         parent.postDelayed(new TouchAreaExpander(view, padding, padding, padding, padding, parent), 1800L);
      }
   }

   public static boolean logError(Context context, String message, Throwable error) {
      return logErrorDetailed(context, message, error, false);
   }

   /**
    * Returns false without trying on devices where isNotLowRamDevice is false. True means only
    * that the settings activity was started, not that access was granted.
    */
   public static boolean openNotificationAccessSettings(Object host, int requestCode) {
      if (!isNotLowRamDevice()) {
         return false;
      }
      try {
         Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
         if (host instanceof FragmentActivity) {
            ((FragmentActivity) host).startActivityForResult(intent, requestCode);
         } else {
            ((Fragment) host).startActivityForResult(intent, requestCode);
         }
         return true;
      } catch (Exception e) {
         // The context for logging and the message comes from the FragmentActivity itself or from
         // the Fragment's getContext.
         Context context;
         if (host instanceof FragmentActivity) {
            context = (FragmentActivity) host;
         } else {
            context = ((Fragment) host).getContext();
         }
         logError(context, "failed to launch notification access settings!", e);
         // A string resource text is handed to MessageDialogFragment2.newInstance after the
         // failure is logged.
         MessageDialogFragment2.newInstance(context, null, context.getString(2131820689));
         return false;
      }
   }

   /**
    * Stamps the record with the current wall-clock time and zero duration, with no package.
    */
   public static boolean insertRecordNow(Context context, int type) {
      return insertRecord(context, type, System.currentTimeMillis(), 0L);
   }

   /**
    * Long unit labels such as "MB"; the short form is never chosen here.
    */
   public static String formatByteSize(long bytes, int decimals, boolean withUnit) {
      return formatByteSizeFull(bytes, decimals, withUnit, false);
   }

   /**
    * Same routing and readiness rules as postNotification, passing the method name, the throwable
    * and the silent flag to the handler's logException.
    */
   public static boolean logErrorDetailed(Context ctx, String method, Throwable err, boolean silent) {
      if (ctx != null && isBillingReady()) {
         if (fallbackHandler != null && !isPurchased()) {
            return fallbackHandler.delegate.logException(ctx, method, err, silent);
         }
         return primaryHandler.delegate.logException(ctx, method, err, silent);
      }
      return false;
   }

   public static String formatByteSizeWithUnit(long bytes, int decimals) {
      return formatByteSizeFull(bytes, decimals, true, false);
   }

   /**
    * No package; the record still passes through insertRecordQueued's queue or direct-write
    * choice.
    */
   public static boolean insertRecord(Context context, int type, long time, long dur) {
      return insertRecordQueued(context, type, null, time, dur);
   }

   /**
    * Divides step by step until the value drops below one unit, stopping at tera. Example on SDK
    * 26 and up: 1,500,000 bytes gives 1500 kB, then 1.5, so "1.5 MB". The same bytes below 26 give
    * 1464.8 KB, then 1.43, so "1.4 MB" with one decimal.
    */
   public static String formatByteSizeFull(long bytes, int decimals, boolean withUnit, boolean shortUnit) {
      float size = bytes;
      String tera = "T";
      String giga = "G";
      String mega = "M";
      String unit = "B";
      // SDK 26 and up uses steps of 1000 with "kB"/"k"; older versions use steps of 1024 with
      // "KB"/"K". The other unit letters are the same on both paths.
      if (Build.VERSION.SDK_INT >= 26) {
         // decimal (1000-based) units
         if (size < 1000.0F) {
            if (shortUnit) {
               unit = null;
            }
         } else {
            unit = shortUnit ? "k" : "kB";
            size = (float) ((double) size / 1000.0);
            if (size >= 1000.0F) {
               if (!shortUnit) {
                  mega = "MB";
               }
               size = (float) ((double) size / 1000.0);
               if (size < 1000.0F) {
                  unit = mega;
               } else {
                  if (!shortUnit) {
                     giga = "GB";
                  }
                  size = (float) ((double) size / 1000.0);
                  if (size < 1000.0F) {
                     unit = giga;
                  } else {
                     if (!shortUnit) {
                        tera = "TB";
                     }
                     unit = tera;
                     size = (float) ((double) size / 1000.0);
                  }
               }
            }
         }
      } else if (size < 1024.0F) {
         // Below one step, shortUnit drops the unit entirely and the long form keeps "B", so 512
         // gives "512" or "512 B".
         if (shortUnit) {
            unit = null;
         }
      } else {
         // binary (1024-based) units
         unit = shortUnit ? "K" : "KB";
         size = (float) ((double) size / 1024.0);
         if (size >= 1024.0F) {
            if (!shortUnit) {
               mega = "MB";
            }
            size = (float) ((double) size / 1024.0);
            if (size < 1024.0F) {
               unit = mega;
            } else {
               if (!shortUnit) {
                  giga = "GB";
               }
               size = (float) ((double) size / 1024.0);
               if (size < 1024.0F) {
                  unit = giga;
               } else {
                  if (!shortUnit) {
                     tera = "TB";
                  }
                  unit = tera;
                  size = (float) ((double) size / 1024.0);
               }
            }
         }
      }

      // The unit is added only when withUnit is set and a unit survived; size values at or above
      // 1000 TB stay in T, for example "1500 TB".
      String text = formatNumber(size, decimals);
      if (withUnit && unit != null) {
         text = StringUtils2.concat(text, " ", unit);
      }

      // right-to-left locale
      if (TextUtilsCompat.getLayoutDirectionFromLocale(LocaleManager.getAppLocale()) == 1) {
         // The RTL-context BidiFormatter wraps the text in direction marks so the number and unit
         // keep their order inside right-to-left text.
         BidiFormatter formatter = BidiFormatter.getInstance(true);
         return text != null ? formatter.unicodeWrap(text) : null;
      }
      return text;
   }

   /**
    * Writes nothing and returns false unless the PrefWnd notification option is on; when it is on,
    * the record is stamped now with zero duration and a type-9 record is written first.
    */
   public static boolean insertRecordIfEnabled(Context context, boolean on, boolean plugged) {
      return PrefWnd.isNotyEnabled(context) ? insertRecordWithFlags(context, on, plugged, System.currentTimeMillis(), 0L, false) : false;
   }

   /**
    * Rewrites rect into a size summary instead of bounds: left is the visible width, top the
    * visible height, right and bottom the full size. For example a 100 by 200 view with half its
    * width visible gives (50, 200, 100, 200); when nothing is visible left and top are 0.
    */
   public static boolean getVisibleRect(View view, Rect rect) {
      int width = view.getWidth();
      int height = view.getHeight();
      boolean visible = view.getGlobalVisibleRect(rect);
      int visibleWidth;
      if (visible) {
         visibleWidth = rect.width();
      } else {
         visibleWidth = 0;
      }

      int visibleHeight;
      if (visible) {
         visibleHeight = rect.height();
      } else {
         visibleHeight = 0;
      }

      rect.left = visibleWidth;
      rect.right = width;
      rect.top = visibleHeight;
      rect.bottom = height;
      return visible;
   }

   /**
    * Packs a screen record. The kind is 5, bit 256 means on and 512 off, and 1024 means plugged
    * and 2048 unplugged. For example on and plugged gives 256|5|1024 = 1285. A type-9 record comes
    * first unless skipMarker is set.
    */
   public static boolean insertRecordWithFlags(Context context, boolean on, boolean plugged, long time, long dur, boolean skipMarker) {
      if (!skipMarker) {
         isCategoryNineAllowed(context);
      }

      return insertRecord(context, (on ? 256 : 512) | 5 | (plugged ? 1024 : 2048), time, dur);
   }

   /**
    * Decimals 2 uses "0.##", 0 uses "0", and any other value uses "0.#"; trailing zeros are
    * dropped, so 1.50 with 2 gives "1.5". The formats use DecimalFormat's default HALF_EVEN
    * rounding.
    */
   public static String formatNumber(double value, int decimals) {
      DecimalFormat format;
      if (decimals == 2) {
         if (twoDecimalFormat == null) {
            twoDecimalFormat = new DecimalFormat("0.##");
         }

         format = twoDecimalFormat;
      } else if (decimals == 0) {
         if (wholeNumberFormat == null) {
            wholeNumberFormat = new DecimalFormat("0");
         }

         format = wholeNumberFormat;
      } else {
         if (oneDecimalFormat == null) {
            oneDecimalFormat = new DecimalFormat("0.#");
         }

         format = oneDecimalFormat;
      }

      try {
         format.setGroupingSize(3);
      } catch (Exception e) {
      }

      return format.format(value);
   }

   /**
    * Same gate as insertRecordIfEnabled, for the kind-6 record without a plugged flag.
    */
   public static boolean insertRecordNowIfEnabled(Context context, boolean on) {
      return PrefWnd.isNotyEnabled(context) ? insertRecordWithOptions(context, on, System.currentTimeMillis(), 0L, false) : false;
   }

   public static boolean insertRecordWithOptions(Context context, boolean on, long time, long dur, boolean skipMarker) {
      if (!skipMarker) {
         isCategoryNineAllowed(context);
      }

      // Kind 6 with bit 256 for on and 512 for off, so 262 or 518; getRecordTypeLabel reads only
      // bit 256 for this kind.
      return insertRecord(context, (on ? 256 : 512) | 6, time, dur);
   }

   /**
    * Null or empty text is returned as is. Only the first char is uppercased with the given
    * locale, so Turkish turns "istanbul" into "İstanbul".
    */
   public static String capitalizeFirst(String text, Locale locale) {
      if (TextUtils.isEmpty(text)) {
         return text;
      } else {
         return new StringBuilder().append(text.substring(0, 1).toUpperCase(locale)).append(text.length() > 1 ? text.substring(1) : "").toString();
      }
   }

   /**
    * Rect ends up as view's bounds in group's coordinates, from the difference of their window
    * positions. For example a 50 by 40 view at (120, 300) inside a group at (20, 100) gives (100,
    * 200, 150, 240).
    */
   public static void computeRelativeRect(ViewGroup group, View view, Rect rect) {
      view.getDrawingRect(rect);
      int[] viewLocation = new int[2];
      view.getLocationInWindow(viewLocation);
      int[] groupLocation = new int[2];
      group.getLocationInWindow(groupLocation);
      rect.left = viewLocation[0] - groupLocation[0];
      rect.top = viewLocation[1] - groupLocation[1];
      rect.right = rect.left + view.getWidth();
      rect.bottom = rect.top + view.getHeight();
   }

   /**
    * Lowercases only the first char with the app locale; when the app locale tag starts with "de"
    * the text is returned unchanged, as are null and empty text.
    */
   public static String decapitalizeFirst(String text) {
      Locale locale = LocaleManager.getAppLocale();
      return !TextUtils.isEmpty(text) && !LocaleManager.toLocaleTag(locale).startsWith("de") ? new StringBuilder().append(text.substring(0, 1).toLowerCase(locale)).append(text.length() > 1 ? text.substring(1) : "").toString() : text;
   }

   /**
    * Returns the Play services package's versionName, or the string "null" when it has none,
    * followed by its int versionCode boxed as Integer. Returns null when the package is not
    * installed.
    */
   public static Object[] getPlayServicesVersion(Context context) {
      try {
         PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
         if (packageInfo != null) {
            return new Object[]{packageInfo.versionName == null ? "null" : packageInfo.versionName, packageInfo.versionCode};
         }
      } catch (PackageManager.NameNotFoundException e) {
      }

      return null;
   }

   /**
    * The view and the runnable are handed to a PreDrawListener registered on the view's current
    * observer.
    */
   public static void runOnNextPreDraw(View view, Runnable runnable) {
      view.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(view, runnable));
   }

   /**
    * Both null gives true and exactly one null gives false; otherwise String.equals decides, so
    * case matters.
    */
   public static boolean equalsNullSafe(String first, String second) {
      return first == null && second != null || first != null && second == null ? false : (first == null && second == null ? true : first.equals(second));
   }

   /**
    * Covers the whole day containing time, including search and screen records and leaving out
    * kinds 200 to 203. The cursor is null or positioned on its first row.
    */
   public static Cursor queryRecordsAtTime(Context context, long time) {
      return queryRecords(context, DateHelper.startOfDay(time), DateHelper.startOfNextDay(time), true, true, false);
   }

   /**
    * Widens time to its day, then builds the loader with loadMode 1.
    */
   public static AppUsageCursorLoader createDayRecordQuery(Context context, int mode, long time, boolean withSearch, boolean withScreen, boolean withOther) {
      return createRangeRecordQueryDefault(context, mode, DateHelper.startOfDay(time), DateHelper.startOfNextDay(time), withSearch, withScreen, withOther);
   }

   /**
    * A null package queries all packages for the day; otherwise the package filter is added.
    */
   public static AppUsageCursorLoader createDayPackageRecordQuery(Context context, int mode, String pkg, long time, boolean withSearch, boolean withScreen, boolean withOther) {
      long start = DateHelper.startOfDay(time);
      long end = DateHelper.startOfNextDay(time);
      return pkg == null ? createRangeRecordQueryDefault(context, mode, start, end, withSearch, withScreen, withOther) : createPackageRecordQuery(context, mode, pkg, start, end, withSearch, withScreen, withOther);
   }

   /**
    * Null gives "". Any maxLength of 1 or less is treated as 2, and a longer text keeps limit-1
    * chars plus "…", so "abcdef" with 4 gives "abc…".
    */
   public static String ellipsize(String text, int maxLength) {
      if (text == null) {
         return "";
      }
      int limit = maxLength;
      if (maxLength <= 1) {
         limit = 2;
      }

      if (text.length() <= limit) {
         return text;
      }
      return text.substring(0, limit - 1) + "…";
   }

   /**
    * loadMode only matters for modes 4 and 5, as createRangeRecordQuery shows.
    */
   public static AppUsageCursorLoader createRangeRecordQueryForMode(Context context, int mode, long start, long end, int loadMode, boolean withSearch, boolean withScreen, boolean withOther) {
      return createRangeRecordQuery(context, mode, start, end, withSearch, withScreen, withOther, loadMode);
   }

   /**
    * Adds to the padding already set, so negative values shrink it and repeated calls add up.
    */
   public static void addPadding(View view, int left, int top, int right, int bottom) {
      view.setPadding(view.getPaddingLeft() + left, view.getPaddingTop() + top, view.getPaddingRight() + right, view.getPaddingBottom() + bottom);
   }

   /**
    * Covers the number of calendar days set in PrefWnd, ending with today. For example 7 days runs
    * from the start of the day six days ago to the start of tomorrow. A setting of 0 makes start
    * equal end, so the range is empty.
    */
   public static AppUsageCursorLoader createRecentRecordQuery(Context context, int mode, String pkg, boolean withSearch, boolean withScreen, boolean withOther) {
      int days = PrefWnd.getAppUsageDuration(context);
      long now = System.currentTimeMillis();
      long end = DateHelper.startOfNextDay(now);
      long start = DateHelper.startOfDay(now - (long) (days - 1) * 86400000L);
      return pkg == null ? createRangeRecordQueryDefault(context, mode, start, end, withSearch, withScreen, withOther) : createPackageRecordQuery(context, mode, pkg, start, end, withSearch, withScreen, withOther);
   }

   /**
    * loadMode 1 means the final loader flag is false even for modes 4 and 5.
    */
   public static AppUsageCursorLoader createRangeRecordQueryDefault(Context context, int mode, long start, long end, boolean withSearch, boolean withScreen, boolean withOther) {
      return createRangeRecordQuery(context, mode, start, end, withSearch, withScreen, withOther, 1);
   }

   /**
    * The two arguments fill the two ? of buildTimeWhereClause; start is also written into the
    * clause as a literal.
    */
   public static AppUsageCursorLoader createRangeRecordQuery(Context context, int mode, long start, long end, boolean withSearch, boolean withScreen, boolean withOther, int loadMode) {
      String[] args = new String[]{Long.toString(start), Long.toString(end)};
      // Modes 4 and 5 use PROJECTION_FULL, which lets readRecord also read displayName and
      // createdTime. Their last flag is true only when loadMode is 0.
      return mode != 4 && mode != 5 ? new AppUsageCursorLoader(context, mode, start, end, ActContract.ACT_URI, ActContract.PROJECTION_WITH_PKG, buildTimeWhereClause(start, withSearch, withScreen, withOther), args, "a.time DESC", null, false) : new AppUsageCursorLoader(context, mode, start, end, ActContract.ACT_URI, ActContract.PROJECTION_FULL, buildTimeWhereClause(start, withSearch, withScreen, withOther), args, "a.time DESC", null, loadMode == 0);
   }

   public static AppUsageCursorLoader createPackageRecordQuery(Context context, int mode, String pkg, long start, long end, boolean withSearch, boolean withScreen, boolean withOther) {
      // The package comes first in args because "(p.pkg=?)" comes before the time placeholders in
      // the clause. Package queries use PROJECTION_WITH_PKG for every mode.
      String[] args = new String[]{pkg, Long.toString(start), Long.toString(end)};
      return new AppUsageCursorLoader(context, mode, start, end, ActContract.ACT_URI, ActContract.PROJECTION_WITH_PKG, StringUtils2.builderOf("(p.pkg=?) AND ").append(buildTimeWhereClause(start, withSearch, withScreen, withOther)).toString(), args, "a.time DESC", pkg, false);
   }

   // records inside the range, plus those that started before it and are still running at its start
   public static String buildTimeWhereClause(long start, boolean withSearch, boolean withScreen, boolean withOther) {
      // start is inlined because the overlap test uses it twice while args carry only start and
      // end. A row that began before start and has end_time after start is included.
      String where = "((a.time>=? AND a.time<?) OR (a.time<__time AND end_time>__time))".replace("__time", Long.toString(start));
      // Kind 7 (search) is removed by its low byte, whatever flag bits it carries.
      if (!withSearch) {
         where = "(" + where + " AND ((a.type&255)!=7))";
      }

      // Kinds 5 and 6 are the screen records written by insertRecordWithFlags and
      // insertRecordWithOptions.
      if (!withScreen) {
         where = "(" + where + " AND (((a.type&255)!=5) AND ((a.type&255)!=6)))";
      }

      // Kinds 200 to 203 are excluded; with all three switches off the clause is wrapped three
      // times, each wrapper ANDing one more filter.
      return !withOther ? "(" + where + " AND (((a.type&255)<200) OR ((a.type&255)>203)))" : where;
   }

   /**
    * Returns a cursor already on its first row that the caller must close, or null when there are
    * no rows or the query fails. A failure is logged through logError with an empty message.
    */
   public static Cursor queryRecords(Context context, long start, long end, boolean withSearch, boolean withScreen, boolean withOther) {
      String[] args = new String[]{Long.toString(start), Long.toString(end)};

      try {
         Cursor cursor = context.getContentResolver().query(ActContract.ACT_URI, ActContract.PROJECTION_WITH_PKG, buildTimeWhereClause(start, withSearch, withScreen, withOther), args, "a.time DESC");
         if (cursor != null) {
            if (cursor.moveToFirst()) {
               return cursor;
            }

            cursor.close();
         }
      } catch (Exception e) {
         logError(context, "", e);
      }

      return null;
   }

   public static void saveActiveNotifications(Context context, SimpleStatusBarNotification[] notifications) {
      PrefStore.PrefEditor editor = PrefsCache.getPrefs(context, "last_active_notys").edit();
      // Clearing first means a shorter or empty array leaves no keys from an earlier save.
      editor.clear();
      boolean empty = notifications == null || notifications.length == 0;

      if (!empty) {
         // Null or empty input just clears the store; otherwise "n" holds the count and "i0", "i1"
         // and so on hold each notification marshalled from a Parcel and encoded with ByteDecoder.
         editor.putInt("n", notifications.length);
         int index = 0;

         for (SimpleStatusBarNotification notification : notifications) {
            String key = StringUtils2.concat("i", index);

            try {
               Parcel parcel = Parcel.obtain();
               notification.writeToParcel(parcel, 0);
               parcel.setDataPosition(0);
               String encoded = ByteDecoder.encode(parcel.marshall());
               parcel.recycle();
               editor.putString(key, encoded);
            } catch (Exception e) {
               // A notification that fails to encode is logged and its key is left out, but index
               // still advances, so every other key keeps its array position.
               logError(AppContext2.getContext(), "save saved notification err", e);
            }
            index++;
         }
      }

      editor.apply();
   }

   /**
    * Finds kind-7 (search) rows whose time falls in any range of ranges and in none of
    * excludedRanges. An empty ranges list gives null without a query; a null excludedRanges means
    * none.
    */
   public static Cursor queryRecordsInRanges(Context context, ArrayList<Pair<Long, Long>> ranges, ArrayList<Pair<Long, Long>> excludedRanges) {
      int rangeCount = ranges.size();
      if (rangeCount == 0) {
         return null;
      }
      int excludedCount;
      if (excludedRanges == null) {
         excludedCount = 0;
      } else {
         excludedCount = excludedRanges.size();
      }

      // Two values per range, included ranges first and then excluded ones, matching the order of
      // the ? in the clause built below.
      String[] args = new String[excludedCount * 2 + rangeCount * 2];
      int argIndex = 0;
      for (Pair<Long, Long> range : ranges) {
         args[argIndex++] = Long.toString(range.first.longValue());
         args[argIndex++] = Long.toString(range.second.longValue());
      }

      if (excludedCount > 0) {
         for (Pair<Long, Long> range : excludedRanges) {
            args[argIndex++] = Long.toString(range.first.longValue());
            args[argIndex++] = Long.toString(range.second.longValue());
         }
      }

      StringBuilder included = StringUtils2.builderOf("(");
      for (int i = 0; i < rangeCount; ++i) {
         if (i != 0) {
            included.append(" OR ");
         }

         included.append("(a.time>=? AND a.time<?)");
      }
      included.append(")");

      StringBuilder excluded;
      if (excludedCount > 0) {
         excluded = StringUtils2.builderOf("(NOT (");

         for (int i = 0; i < excludedCount; ++i) {
            if (i != 0) {
               excluded.append(" OR ");
            }

            excluded.append("(a.time>=? AND a.time<?)");
         }

         excluded.append("))");
      } else {
         excluded = null;
      }

      // For two ranges and one exclusion the clause is "((a.time>=? AND a.time<?) OR (a.time>=?
      // AND a.time<?)) AND (NOT ((a.time>=? AND a.time<?))) AND ((a.type&255)==7)" with six args.
      StringBuilder where = new StringBuilder();
      where.append(included);
      where.append(" AND ");
      if (excluded != null) {
         where.append(excluded);
         where.append(" AND ");
      }
      where.append("((a.type&255)==7)");

      try {
         Cursor cursor = context.getContentResolver().query(ActContract.ACT_URI, ActContract.PROJECTION_WITH_PKG, where.toString(), args, "a.time DESC");
         if (cursor != null) {
            if (cursor.moveToFirst()) {
               return cursor;
            }

            cursor.close();
         }
      } catch (Exception e) {
         logError(context, "", e);
      }

      return null;
   }

   /**
    * Reads fixed column positions of the ActContract projections: 1, 2 and 4 for every row, 3, 6
    * and 7 only for kinds 7, 200 and 201, and 8 and 9 only when the cursor has PROJECTION_FULL's
    * column count.
    */
   public static void readRecord(Cursor cursor, FileInfo record) {
      record.capacity = cursor.getLong(1);
      readRecordFlags(cursor, record);
      record.lastModified = cursor.getLong(4);
      int kind = record.fileKind;
      // Other kinds get size -1 and null path and mimeType, so an earlier row's values never
      // linger in a reused record.
      if (kind != 7 && kind != 200 && kind != 201) {
         record.size = -1L;
         record.path = null;
         record.mimeType = null;
      } else {
         record.size = cursor.getLong(3);
         record.path = cursor.getString(6);
         record.mimeType = cursor.getString(7);
      }

      if (cursor.getColumnCount() == ActContract.PROJECTION_FULL.length) {
         record.displayName = cursor.getString(8);
         record.createdTime = cursor.getLong(9);
      }
   }

   /**
    * type is the low-byte kind and flags the full packed value. Kinds 7 to 11 and 201 give null,
    * and unlisted kinds give "unknown type " followed by the number.
    */
   public static String getRecordTypeLabel(Context context, int type, int flags) {
      String label = null;
      switch (type) {
      case 1:
         label = context.getString(2131820792);
         break;
      case 2:
         label = context.getString(2131820791);
         break;
      case 3:
         label = context.getString(2131820573);
         break;
      case 4:
         label = context.getString(2131820572);
         break;
      case 5:
         // Bit 256 is checked before 512, so for example 1285 (on, plugged) picks the first label;
         // a value with neither bit gets the third.
         label = (flags & 256) == 256 ? context.getString(2131821321)
               : (flags & 512) == 512 ? context.getString(2131821323) : context.getString(2131821320);
         break;
      case 6:
         label = (flags & 256) == 256 ? context.getString(2131821318) : context.getString(2131821317);
         break;
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
         break;
      default:
         switch (type) {
         case 200:
            label = context.getString(2131821093);
            break;
         case 201:
            break;
         case 202:
            label = context.getString(2131821082);
            break;
         case 203:
            label = context.getString(2131821081);
            break;
         default:
            label = StringUtils2.concat("unknown type ", type);
            break;
         }
         break;
      }
      return label;
   }

   /**
    * Kind 1 waits for queued what-10 messages and then writes at once; during a batch the record
    * is also written at once. Otherwise it is posted to NonUiHandler and true is returned before
    * any write happens.
    */
   public static boolean insertRecordQueued(Context context, int type, String pkg, long time, long dur) {
      if ((type & 255) == 1) {
         NonUiHandler.waitForMessage(10);
         return recordWithShutdownFlag(context, type, pkg, time, dur);
      }
      if (!BatchedContentOps.isBatching()) {
         // throw null raises a NullPointerException, so this path requires a PostMessageHandler
         // instance.
         if (PostMessageHandler.getInstance() == null) {
            throw null;
         }
         // The record fields travel in MessageData with what 10, the value that
         // deleteRecordsBefore and the kind-1 path wait on.
         PostMessageHandler.MessageData data = new PostMessageHandler.MessageData(type, pkg, time, dur);
         Message message = Message.obtain();
         message.what = 10;
         message.obj = data;
         NonUiHandler.post(message);
         return true;
      }
      return recordWithShutdownFlag(context, type, pkg, time, dur);
   }

   /**
    * Rounds half away from zero: 2.5 gives 3, -2.5 gives -3 and -2.4 gives -2. Values beyond the
    * int range saturate at Integer.MAX_VALUE or MIN_VALUE through the cast.
    */
   public static int roundHalfAway(double value) {
      return (int) (value >= 0.0D ? value + 0.5D : value - 0.5D);
   }

   // ---- the same helpers under the names some callers use

   public static FilterSpec buildFilterSpec(Context context, int code, String message, boolean report) {
      return buildResult(context, code, message, report);
   }

   public static String capitalize(String text) {
      return capitalizeDefault(text);
   }

   public static <E extends View> E findView(View root, int id) {
      return findViewByIdSafe(root, id);
   }

   public static <E extends View> E findChildView(View root, int id) {
      return findViewByIdSafe(root, id);
   }

   public static <E extends View> E requireViewById(View root, int id) {
      return findRequiredView(root, id);
   }

   /**
    * The touch area grows by dp on every side, and only after the 1800 ms delay in
    * delayedLayoutUpdate.
    */
   public static void expandTouchArea(View view, int dp) {
      delayedLayoutUpdate(view, dp);
   }

   public static boolean removeOnGlobalLayoutListener(ViewTreeObserver observer,
         ViewTreeObserver.OnGlobalLayoutListener listener) {
      return removeGlobalLayoutListener(observer, listener);
   }

   public static boolean isNotificationAccessGranted(Context context) {
      return isNotificationListenerEnabled(context);
   }

   public static boolean isNotificationListenerSupported() {
      return isNotLowRamDevice();
   }

   public static boolean openNotificationListenerSettings(Object host, int requestCode) {
      return openNotificationAccessSettings(host, requestCode);
   }

   public static Cursor queryActivities(Context context, ArrayList<Pair<Long, Long>> ranges, ArrayList<Pair<Long, Long>> excludedRanges) {
      return queryRecordsInRanges(context, ranges, excludedRanges);
   }

   public static void readActivityRecord(Cursor cursor, FileInfo record) {
      readRecord(cursor, record);
   }

   /**
    * All three of these send the text through postNotification unchanged, with no level or tag
    * added.
    */
   public static boolean log(Context context, String message) {
      return postNotification(context, message);
   }

   public static boolean logMessage(Context context, String message) {
      return postNotification(context, message);
   }

   public static boolean logWarning(Context context, String message) {
      return postNotification(context, message);
   }

   // ---- digests of the signing certificate (DumpWriter.getSignatureText gives its hex text)

   /** SHA-1 hex of the certificate. */
   public static String digest(android.content.pm.Signature signature) {
      // A null signature gives null, and so does an empty byte array through sha1Hex.
      return signature == null ? null : sha1Hex(signature.toByteArray());
   }

   /** SHA-1 hex of the certificate given as hex text. */
   public static String computeDigest(String hexText) {
      // The hex text is parsed by the Signature constructor, so text it cannot parse throws here
      // instead of returning null.
      return hexText == null ? null : sha1Hex(new android.content.pm.Signature(hexText).toByteArray());
   }

   /** MD5 hex of the certificate given as hex text. */
   public static String computeChecksum(String hexText) {
      return hexText == null ? null : md5Hex(new android.content.pm.Signature(hexText).toByteArray());
   }
}
