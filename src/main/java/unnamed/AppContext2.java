package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorsaza.gphone.uninstaller.pro.MainWnd;

import java.text.Collator;
import java.util.Random;

/**
 * The app's Application (the manifest names it): the process-wide instance, with the app's name,
 * version and launcher window.
 */
public class AppContext2 extends BaseApplication {
	public static final Random random = new Random();

	/** The launcher window: notifications and shortcuts open the app through it. */
	public final Class<?> launchActivityClass = MainWnd.class;
	public final Class<?> launchClass = MainWnd.class;
	public final Class<?> mainActivityClass = MainWnd.class;
	public final Class<?> mainWndClass = MainWnd.class;
	public final Class<?> installLogActivity = MainWnd.class;
	/** Alarms go to AlarmManager rather than to in-process callbacks. */
	public final boolean exactAlarms = true;
	/** Usage data is read in this process, not over IPC from the background one. */
	public final boolean useIpc = false;
	public final boolean ipcEnabled = false;
	/** Before Android O a receiver may start the background service directly. */
	public final boolean bgStartAllowed = Build.VERSION.SDK_INT < 26;
	public boolean debuggable;
	public String versionName;
	public int versionCode;
	public String versionLogTag;
	public String marketPackageName;
	public String mainProcessName;
	public String secondaryProcessName;
	public boolean ready;
	/** Fetched once by AppUtils.isKeyguardLocked. */
	public android.app.KeyguardManager keyguardManager;
	/** Set once PkgChangedRecv's runtime receiver of package changes is registered. */
	public boolean receiverRegistered;
	/** The licence check that the widget settings windows start (a RateController). */
	public final BaseController controller = new RateController();

	public static AppContext2 getInstance() {
		return (AppContext2) AppContext.getInstance();
	}

	public static AppContext2 getContext() {
		return getInstance();
	}

	public static AppContext2 getAppContext() {
		return getInstance();
	}

	public static AppContext2 get() {
		return getInstance();
	}

	public static AppContext2 getApp() {
		return getInstance();
	}

	public static AppContext2 current() {
		return getInstance();
	}

	public static Random getRandom() {
		return random;
	}

	public static Random random() {
		return random;
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		String pkg = getPackageName();
		marketPackageName = pkg;
		mainProcessName = pkg;
		secondaryProcessName = pkg + ":bg";
		debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(pkg, 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (Exception e) {
			versionName = "";
		}
		versionLogTag = versionName + "(" + versionCode + ")";
		// the app log: this process's file, and the background process's
		CommonUtils.initHandlers(new MainLogHelper(), new BgLogSetup());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ready = created.get();
		// applies the language chosen in the settings
		new AppLocaleManager(this);
		// the PRO licence: billing in the main process, the stored orders elsewhere
		if (ProcessHelper.isMainProcess(this)) {
			BillingHelper.init(this, null, null);
		} else {
			BillingHelper.initOnAppCreate(this);
		}
		// an icon theme picked for the most-used-apps bar posts the bar again
		LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				MuaCache.getInstance().updateFlags(context);
			}
		}, new IntentFilter(IconStyleFragment.ACTION_CHANGED));
	}

	/** This edition offers the ad-free time for a rewarded video (AdFreeRewardedVideoWnd). */
	public boolean isAdFreeOfferEnabled() {
		return true;
	}

	/** This edition shows the paid-app tip at startup (StartupActivity.NoticeDialogFragment). */
	public boolean isStartupPromptEnabled() {
		return true;
	}

	public boolean isReady() {
		return created.get();
	}

	/** Whether the PRO licence is on (kept in ProcessGuard by LicenseActivity). */
	public boolean isEnabled() {
		return ProcessGuard.getInstance().isEnabled;
	}

	public String getAppName() {
		return getString(R.string.app_name);
	}

	public String getDisplayName() {
		return getAppName();
	}

	public String getLabel() {
		return getAppName();
	}

	public String getUserLabel() {
		return getAppName();
	}

	public String getAppTitle(boolean withEdition) {
		return getAppName();
	}

	public String getAppTitleDefault() {
		return getAppName();
	}

	public String getVersionName() {
		return versionName;
	}

	public String getVersion() {
		return versionName;
	}

	public Collator getCollator() {
		return Collator.getInstance();
	}

	public PowerManager getPowerManager() {
		return (PowerManager) getSystemService(Context.POWER_SERVICE);
	}

	public void playUri(Uri uri) {
		Ringtone ringtone = uri == null ? null : RingtoneManager.getRingtone(this, uri);
		if (ringtone != null) {
			ringtone.play();
		}
	}

	/** Consent is asked of the consent service (StartupActivity's step 4). */
	@Override
	public boolean shouldReport() {
		return false;
	}

	@Override
	public void handleError(Throwable error) {
		FirebaseCrashlytics.getInstance().recordException(error);
	}
}
