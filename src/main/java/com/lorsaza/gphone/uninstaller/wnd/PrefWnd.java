/*
 * Holds the app's settings and the window that edits them. The static accessors read and write
 * typed values in one PreferenceStore from AbstractPreferencesProvider, with each default written
 * in its getter; list choices go in as text and come back as ints through getChoice. The static
 * openers build an intent with EXTRA_SECTION and start this activity, most of them after
 * UsageDao's unlock step. onCreate inflates the preference tree, fills the language list, wires
 * the listeners and narrows the view to one sub-screen. onResume and onPause bound the time the
 * change listener reacts, and the request codes tie the clicks in onPreferenceClick to the results
 * in onActivityResult.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.TextUtils;

import com.lorsaza.gphone.uninstaller.MyBackupAgent;
import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.bg.BgRecv;
import com.lorsaza.gphone.uninstaller.bg.HighUsageBubbleSrvc;
import com.lorsaza.gphone.uninstaller.high.ui.EditHUAWnd;
import com.lorsaza.gphone.uninstaller.high.ui.EditHUCWnd;
import com.lorsaza.gphone.uninstaller.lock.SetupPinWnd;
import com.lorsaza.gphone.uninstaller.mua.icon.PickMUAIconThemeWnd;
import com.lorsaza.gphone.uninstaller.srvc.MainRecv;

import java.util.Locale;

import unnamed.AbstractPreferencesProvider;
import unnamed.AbstractPreferencesProvider.PreferenceStore;
import unnamed.AdManager;
import unnamed.AdsConsentHelper;
import unnamed.AppContext;
import unnamed.AppContext2;
import unnamed.AppLocaleManager;
import unnamed.AppThemeUtils;
import unnamed.DateHelper;
import unnamed.DocFile;
import unnamed.DumpWriter;
import unnamed.LicenseActivity;
import unnamed.LocaleManager;
import unnamed.MostUsedAppsJob;
import unnamed.MuaCache;
import unnamed.PermissionUtils;
import unnamed.PinLock;
import unnamed.TrackUsageOption;
import unnamed.UsageDao;

/**
 * The settings window. Its static accessors read and write the app's settings in the default
 * preferences (package name + "_preferences"), shared across processes through the preferences
 * provider. The window shows res/xml/pref_wnd.xml, opened at a section's sub-screen
 * ("section_" + EXTRA_SECTION) when one is given.
 */
public class PrefWnd extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	/** The settings section to open, as an int (openWndStep*). */
	public static final String EXTRA_SECTION = PrefWnd.class.getName() + ".step";

	/**
	 * Holds the same kind of lookup as prefs(context), but uses AppContext.getInstance() for the
	 * context, so callers without a Context can reach the store.
	 */
	public static final class PrefWndFragment {
		public static PreferenceStore getPrefs() {
			return AbstractPreferencesProvider.getDefaultPreferences(AppContext.getInstance());
		}
	}

	/**
	 * Every typed accessor below reads and writes through this store. It is looked up with the
	 * application context, not the caller's own context.
	 */
	public static PreferenceStore prefs(Context context) {
		return AbstractPreferencesProvider.getDefaultPreferences(context.getApplicationContext());
	}

	/**
	 * Returns defValue when the key is absent. The same holds for getInt and getLong below.
	 */
	public static boolean getBool(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static long getLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	/** A list choice: stored as text by the settings screen, read as an int. */
	public static int getChoice(Context context, String key, int defValue) {
		// A ListPreference keeps its entry value as a String, so a stored "90" parses to 90. A
		// missing key falls back to defValue, and so does text that is not a number, such as "" or
		// "abc".
		String value = prefs(context).getString(key, null);
		if (value != null) {
			try {
				// parseInt accepts a sign, so a stored "-1" reads as -1 and not as the default.
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				// not a number: the default
			}
		}
		return defValue;
	}

	public static void putBool(Context context, String key, boolean value) {
		// Each put opens its own edit and applies it alone, so two puts in a row are two separate
		// writes and not one batch.
		prefs(context).edit2().putBoolean(key, value).apply();
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit2().putInt(key, value).apply();
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit2().putLong(key, value).apply();
	}

	public static void putChoice(Context context, String key, int value) {
		// Stores the int as decimal text, so 7 becomes "7". getChoice and the list preferences on
		// the screen both expect text for these keys.
		prefs(context).edit2().putString(key, Integer.toString(value)).apply();
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit2().putString(key, value).apply();
	}

	public static Uri getSound(Context context, String key) {
		// An absent key yields the system's default notification sound. A stored empty string
		// yields null, which means no sound.
		String value = prefs(context).getString(key, Settings.System.DEFAULT_NOTIFICATION_URI.toString());
		return TextUtils.isEmpty(value) ? null : Uri.parse(value);
	}

	/**
	 * Pair each call with unregisterPrefListener, passing the same listener object.
	 */
	public static void registerPrefListener(Context context, PreferenceStore.KeyChangeListener listener) {
		prefs(context).registerListener(listener);
	}

	public static void unregisterPrefListener(Context context, PreferenceStore.KeyChangeListener listener) {
		prefs(context).unregisterListener(listener);
	}

	// ---- app

	public static boolean isAndroidQOrLater() {
		// API level 29 is Android 10.
		return Build.VERSION.SDK_INT >= 29;
	}

	/** Starts counted so far; the first start counts once the privacy policy is accepted. */
	public static int getAppUseCount(Context context) {
		return getInt(context, "app_use_count", 0);
	}

	/**
	 * True when the version that last showed what's new is older than this one. On the first start
	 * there is nothing new: this version is recorded and false returned.
	 */
	public static boolean needsVersionUpdate(Context context) {
		// On the first start the key is absent. Without the contains check, the default of 0 would
		// make every fresh install look like an update.
		int current = AppContext2.getInstance().versionCode;
		PreferenceStore prefs = prefs(context);
		if (!prefs.contains("last_version_code")) {
			prefs.edit2().putInt("last_version_code", current).apply();
			return false;
		}
		// Example: a stored 40 with a current code of 42 gives true. It keeps giving true until
		// saveLastVersion writes 42.
		return prefs.getInt("last_version_code", 0) < current;
	}

	public static void saveLastVersion(Context context) {
		// Call this after the what's-new content has been shown. Until then needsVersionUpdate
		// keeps returning true.
		putInt(context, "last_version_code", AppContext2.getInstance().versionCode);
	}

	/** 0 light, 1 dark, 2 light by day and dark by night, 3 following the system's night mode. */
	public static int getAppTheme(Context context) {
		return getChoice(context, "app_theme", 0);
	}

	/** 0 dashboard, 1 daily usage, 2 phone checks, 3 installs, 4 notifications, 5 battery, else apps. */
	public static int getDefaultWndIndex(Context context) {
		return getChoice(context, "default_wnd", 0);
	}

	/** A Calendar day (1 Sunday .. 7 Saturday), or 0 for the locale's. */
	public static int getWeekStart(Context context) {
		return getChoice(context, "week_start", 0);
	}

	public static boolean isSwipeStrikethrough(Context context) {
		return getBool(context, "swipe_strikethrough", true);
	}

	public static boolean isRootUninstaller(Context context) {
		return getBool(context, "root_uninstaller", false);
	}

	// ---- package table (0 built, 1 to build, 2 building)

	public static int getPkgDbInitState(Context context) {
		// The key holds a time and not a flag. Absent gives the Long.MIN_VALUE default and state
		// 1, to build. A stored 0 gives state 0, built. Any other value, such as a timestamp from
		// markPkgTableInit, gives state 2, building. A build that stops before 0 is written
		// therefore stays at 2.
		long time = getLong(context, "init_pkg_db_time", Long.MIN_VALUE);
		return time == 0L ? 0 : time == Long.MIN_VALUE ? 1 : 2;
	}

	/** True while the package table is still to be built (or its build did not finish). */
	public static boolean isInitPkgDbPending(Context context) {
		// Both state 1 and state 2 count as pending.
		return getPkgDbInitState(context) != 0;
	}

	/** Long.MIN_VALUE: to build; 0: built. */
	public static void setInitPkgDbTime(Context context, long time) {
		// Writing Long.MIN_VALUE gives the same state as an absent key. Write 0 when the build has
		// finished.
		putLong(context, "init_pkg_db_time", time);
	}

	/** Marks the build as running, from now. */
	public static void markPkgTableInit(Context context) {
		// The current time is neither 0 nor Long.MIN_VALUE, so getPkgDbInitState reads 2 until 0
		// is written.
		setInitPkgDbTime(context, System.currentTimeMillis());
	}

	public static boolean isInitActDb(Context context) {
		return getBool(context, "init_act_db", false);
	}

	public static boolean isReqUsagePmsDlgShown(Context context) {
		return getBool(context, "req_usage_pms_dlg_shown", false);
	}

	public static void setUsagePermDialogShown(Context context) {
		putBool(context, "req_usage_pms_dlg_shown", true);
	}

	// ---- usage tracking

	public static boolean isAppUsageV2(Context context) {
		// Defaults to true, so tracking is on until it is switched off.
		return getBool(context, "app_usage_v2", true);
	}

	public static boolean isAppUsageEnabled(Context context) {
		// Reads the same key as isAppUsageV2, and so does isTrackUsageEnabled below.
		return isAppUsageV2(context);
	}

	public static boolean isTrackUsageEnabled(Context context) {
		return isAppUsageV2(context);
	}

	/** Turns usage tracking on or off, with the background service, and tells the 1x1 widget. */
	public static void applyUsageEnabled(Context context, boolean enabled, boolean fromUser) {
		// The key is written first. BgRecv then starts or stops the background service, and
		// TrackUsageOption is notified last. The fromUser argument is not read here.
		putBool(context, "app_usage_v2", enabled);
		BgRecv.toggleBgSrvc(context, enabled);
		TrackUsageOption.notifyOptionChanged();
	}

	public static boolean hasUsageAccess(Context context) {
		// Usage-stats access is an app-op that the user grants in system settings, so it is
		// checked through AppOpsManager. Only MODE_ALLOWED counts: MODE_DEFAULT, MODE_IGNORED and
		// a missing service all return false.
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
				Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
	}

	public static boolean isUseProcPid(Context context) {
		return getBool(context, "use_proc_pid", false);
	}

	/** Days of usage history kept. */
	public static int getAppUsageDuration(Context context) {
		return getChoice(context, "app_usage_duration", 90);
	}

	/** Days of usage shown in the app list. */
	public static int getAppListUsageDuration(Context context) {
		return getChoice(context, "app_list_usage_duration", 7);
	}

	public static void setAppListUsageDuration(Context context, int days) {
		// Stored as text through putChoice, so getAppListUsageDuration parses it back with
		// getChoice.
		putChoice(context, "app_list_usage_duration", days);
	}

	public static int getUsagePeriod(Context context) {
		// Reads the same key as getAppListUsageDuration.
		return getAppListUsageDuration(context);
	}

	public static boolean isCheckyOnScreenOn(Context context) {
		return getBool(context, "checky_on_screen_on", false);
	}

	public static boolean isNotyEnabled(Context context) {
		return getBool(context, "noty_enabled", true);
	}

	public static boolean isNotyLogEnabled(Context context) {
		return getBool(context, "noty_log", false);
	}

	public static boolean isNotyCountMsgEnabled(Context context) {
		return getBool(context, "noty_count_msg", true);
	}

	public static boolean isLogPkg(Context context) {
		return getBool(context, "log_pkg", true);
	}

	// ---- timelines

	public static boolean isAppUsageTimeline(Context context) {
		return getBool(context, "timeline_app_usage", true);
	}

	public static void setAppUsageEnabled(Context context, boolean show) {
		putBool(context, "timeline_app_usage", show);
	}

	public static boolean isScrUsageTimeline(Context context) {
		return getBool(context, "timeline_scr_usage", true);
	}

	public static void setScrUsageEnabled(Context context, boolean show) {
		putBool(context, "timeline_scr_usage", show);
	}

	public static boolean isNotyUsageTimeline(Context context) {
		return getBool(context, "timeline_noty_usage", true);
	}

	public static void setNotyUsageEnabled(Context context, boolean show) {
		putBool(context, "timeline_noty_usage", show);
	}

	/** Usage at least this long (ms) is highlighted in the timeline. */
	public static long getHighlightUsageTimeTimeline(Context context) {
		// The default is 30 minutes, which is 1,800,000 ms.
		return getLong(context, "highlight_usage_time", 30 * 60 * 1000L);
	}

	public static void setHighUsageThreshold(Context context, int minutes) {
		// Converts minutes to ms, so 45 becomes 2,700,000. minutes * 60 is computed as an int
		// before the multiply by a long.
		putLong(context, "highlight_usage_time", minutes * 60 * 1000L);
	}

	public static boolean isTimeOffsetEnabled(Context context) {
		return getBool(context, "time_offset_enabled", false);
	}

	/** Start of the day, in ms after midnight. */
	public static long getTimeOffset(Context context) {
		// A stored offset is kept while the option is off but reads as 0. For example, a stored
		// 14,400,000 (4 h) returns 0 when disabled.
		return isTimeOffsetEnabled(context) ? getLong(context, "time_offset", 0L) : 0L;
	}

	// ---- list views: column widths, sorts and view types

	public static int getColW(Context context) {
		// Each list below keeps its own column, sort and view-type keys, stored as plain ints and
		// not as list choices.
		return getInt(context, "al_col_w", 1);
	}

	public static void setColW(Context context, int value) {
		putInt(context, "al_col_w", value);
	}

	public static int getSortV3(Context context) {
		return getInt(context, "al_sort_v3", 0);
	}

	public static void setSortV3(Context context, int value) {
		putInt(context, "al_sort_v3", value);
	}

	public static void setSortMode(Context context, int value) {
		// Writes al_col_w, the same key that getColW reads and setColW writes.
		setColW(context, value);
	}

	public static int toColumnMode(int colW) {
		// Returns its argument unchanged, and so does getAutoEmailSubjectIndex.
		return colW;
	}

	public static int getAutoEmailSubjectIndex(int mode) {
		return mode;
	}

	/** The app list's order is reversed. */
	public static boolean isAlRvsSort(Context context) {
		return getBool(context, "al_rvs_sort", false);
	}

	public static void setAlRvsSort(Context context, boolean value) {
		putBool(context, "al_rvs_sort", value);
	}

	public static boolean isFindAppName(Context context) {
		return getBool(context, "find_app_name", true);
	}

	public static void setFindAppName(Context context, boolean value) {
		putBool(context, "find_app_name", value);
	}

	public static boolean isFindPkgName(Context context) {
		return getBool(context, "find_pkg_name", false);
	}

	public static void setFindPkgName(Context context, boolean value) {
		putBool(context, "find_pkg_name", value);
	}

	public static boolean isFindAppLabel(Context context) {
		return getBool(context, "find_app_label", true);
	}

	public static void setFindAppLabel(Context context, boolean value) {
		putBool(context, "find_app_label", value);
	}

	public static boolean isFindExtraLabel(Context context) {
		// Reads the same key as isFindAppLabel.
		return isFindAppLabel(context);
	}

	public static boolean isFindNote(Context context) {
		return getBool(context, "find_note", true);
	}

	public static int getIlColW(Context context) {
		return getInt(context, "il_col_w", 1);
	}

	/**
	 * Writes il_col_w, which getIlColW reads.
	 */
	public static void setViewMode(Context context, int value) {
		putInt(context, "il_col_w", value);
	}

	public static int getIlSort(Context context) {
		return getInt(context, "il_sort", 0);
	}

	/** The install log's begin and end; Long.MIN_VALUE where open. */
	public static long[] getIlTimeRange(Context context) {
		// Index 0 is the begin time and index 1 the end time. An unset bound is returned as
		// Long.MIN_VALUE.
		return new long[] {getLong(context, "il_begin_time", Long.MIN_VALUE),
				getLong(context, "il_end_time", Long.MIN_VALUE)};
	}

	public static int getUlColW(Context context) {
		return getInt(context, "ul_col_w", 1);
	}

	public static void setUlColW(Context context, int value) {
		putInt(context, "ul_col_w", value);
	}

	public static int getUlSort(Context context) {
		return getInt(context, "ul_sort", 0);
	}

	public static void setUlSort(Context context, int value) {
		putInt(context, "ul_sort", value);
	}

	public static int getUaSort(Context context) {
		return getInt(context, "ua_sort", 0);
	}

	public static void setUaSort(Context context, int value) {
		putInt(context, "ua_sort", value);
	}

	public static void setNclColW(Context context, int value) {
		putInt(context, "ncl_col_w", value);
	}

	public static int getNclSort(Context context) {
		return getInt(context, "ncl_sort", 0);
	}

	public static void setNclSort(Context context, int value) {
		putInt(context, "ncl_sort", value);
	}

	public static int getUlVt(Context context) {
		return getInt(context, "ul_vt", 0);
	}

	/**
	 * Writes ul_vt, which getUlVt reads.
	 */
	public static void setLastTabIndex(Context context, int value) {
		putInt(context, "ul_vt", value);
	}

	public static int getUlMlVt(Context context) {
		return getInt(context, "ul_ml_vt", 0);
	}

	public static void setUlMlVt(Context context, int value) {
		putInt(context, "ul_ml_vt", value);
	}

	public static int getUloaVt(Context context) {
		return getInt(context, "uloa_vt", 0);
	}

	public static void setUloaVt(Context context, int value) {
		putInt(context, "uloa_vt", value);
	}

	public static int getUlodVt(Context context) {
		return getInt(context, "ulod_vt", 0);
	}

	public static void setUlodVt(Context context, int value) {
		putInt(context, "ulod_vt", value);
	}

	public static int getUlodoaVt(Context context) {
		return getInt(context, "ulodoa_vt", 0);
	}

	public static void setUlodoaVt(Context context, int value) {
		putInt(context, "ulodoa_vt", value);
	}

	public static int getUlotrVt(Context context) {
		return getInt(context, "ulotr_vt", 0);
	}

	public static void setUlotrVt(Context context, int value) {
		putInt(context, "ulotr_vt", value);
	}

	public static int getPclVt(Context context) {
		return getInt(context, "pcl_vt", 0);
	}

	public static void setPclVt(Context context, int value) {
		putInt(context, "pcl_vt", value);
	}

	public static int getNclVt(Context context) {
		return getInt(context, "ncl_vt", 0);
	}

	public static void setNclVt(Context context, int value) {
		putInt(context, "ncl_vt", value);
	}

	public static int getNcloaVt(Context context) {
		return getInt(context, "ncloa_vt", 0);
	}

	/**
	 * Writes ncloa_vt, which getNcloaVt reads.
	 */
	public static void setNotyCountLogTab(Context context, int value) {
		putInt(context, "ncloa_vt", value);
	}

	public static int getNclodVt(Context context) {
		return getInt(context, "nclod_vt", 0);
	}

	public static void setNclodVt(Context context, int value) {
		putInt(context, "nclod_vt", value);
	}

	public static void setSelectedComponent(Context context, String component) {
		putString(context, "selected_component", component);
	}

	// ---- limits and reminders

	public static boolean isHighUsageReminder(Context context) {
		return getBool(context, "high_usage_reminder", false);
	}

	public static boolean isHighAppUsageEnabled(Context context) {
		return getBool(context, "high_app_usage_enable", true);
	}

	public static boolean isHighCatUsageEnabled(Context context) {
		return getBool(context, "high_category_usage_enable", true);
	}

	/** The default daily limit for an app, in ms. */
	public static long getHighUsageTime(Context context) {
		// The default is 1 hour, which is 3,600,000 ms.
		return getLong(context, "high_usage_time", 60 * 60 * 1000L);
	}

	/** The default daily limit for a category, in ms. */
	public static long getHighCatUsageTime(Context context) {
		// The default is 2 hours, which is 7,200,000 ms.
		return getLong(context, "high_cat_usage_time", 2 * 60 * 60 * 1000L);
	}

	/** How long a dismissed reminder stays quiet, in ms. */
	public static long getHighUsageDontRemindTime(Context context) {
		// The default is 15 minutes, which is 900,000 ms.
		return getLong(context, "high_usage_dont_remind_time", 15 * 60 * 1000L);
	}

	public static void setHighUsageDontRemindTime(Context context, long millis) {
		putLong(context, "high_usage_dont_remind_time", millis);
	}

	public static long getHUReminderInterval(Context context) {
		// The default is 5 minutes, which is 300,000 ms.
		return getLong(context, "hu_reminder_interval", 5 * 60 * 1000L);
	}

	public static void setHUReminderInterval(Context context, long millis) {
		putLong(context, "hu_reminder_interval", millis);
	}

	/** 0 dialog, 1 notification, 2 message over the screen. */
	public static int getHighUsageNotyType(Context context) {
		return getChoice(context, "high_usage_noty_type", 0);
	}

	public static Uri getHighUsageNotySound(Context context) {
		return getSound(context, "high_usage_noty_sound");
	}

	public static boolean isHighUsageNotyVibrate(Context context) {
		return getBool(context, "high_usage_noty_vibrate", true);
	}

	public static boolean isHighUsageQuoteEnabled(Context context) {
		return getBool(context, "high_usage_quote", false);
	}

	public static String getHighUsageQuoteText(Context context) {
		// Returns "" when nothing has been stored.
		return prefs(context).getString("high_usage_quote_text", "");
	}

	public static boolean isShowDontRemindToday(Context context) {
		return getBool(context, "show_dont_remind_today", true);
	}

	public static boolean isHighTotalUsageEnabled(Context context) {
		return getBool(context, "high_total_usage", false);
	}

	public static void setTotalUsageRemindEnabled(Context context, boolean value) {
		putBool(context, "high_total_usage", value);
	}

	public static long getHighTotalUsageTime(Context context) {
		// The default is 4 hours, which is 14,400,000 ms.
		return getLong(context, "high_total_usage_time", 4 * 60 * 60 * 1000L);
	}

	public static long getLastHighTotalUsageRemindTime(Context context) {
		// Returns 0 when no total-usage reminder has been recorded.
		return getLong(context, "last_high_total_usage_remind_time", 0L);
	}

	public static void setTotalUsageRemindTime(Context context, long time) {
		putLong(context, "last_high_total_usage_remind_time", time);
	}

	public static boolean isHighPhoneCheckEnabled(Context context) {
		return getBool(context, "high_phone_check", false);
	}

	public static int getHighPhoneCheckCount(Context context) {
		return getInt(context, "high_phone_check_count", 30);
	}

	public static void setCheckPending(Context context, boolean value) {
		putBool(context, "check_pending", value);
	}

	public static void setLastCheckTime(Context context, long time) {
		putLong(context, "last_check_time", time);
	}

	public static boolean isBubbleEnabled(Context context) {
		return getBool(context, "bubble", false);
	}

	public static boolean isMuaBubbleEnabled(Context context) {
		// Reads the same "bubble" key as isBubbleEnabled.
		return isBubbleEnabled(context);
	}

	public static int getBubbleShowWhen(Context context) {
		return getChoice(context, "bubble_show_when", 0);
	}

	// ---- notifications

	public static boolean isMuaNoty(Context context) {
		return getBool(context, "mua_noty", false);
	}

	public static boolean isMuaNotificationEnabled(Context context) {
		// Reads the same key as isMuaNoty.
		return isMuaNoty(context);
	}

	public static int getMuaNotyPriority(Context context) {
		return getChoice(context, "mua_noty_priority", 0);
	}

	public static int getMuaNotyBgColor(Context context) {
		return getInt(context, "mua_noty_bg_color", 1052688);
	}

	/** Stored as an int by its seek-bar preference. */
	public static int getMuaNotyMaxApps(Context context) {
		return getInt(context, "mua_noty_max_apps", 8);
	}

	public static int getMuaSortOpt(Context context) {
		return getChoice(context, "mua_sort", 0);
	}

	public static String getMuaNotyIconTheme(Context context) {
		return prefs(context).getString("mua_noty_icon_theme", "");
	}

	public static void setMuaNotyIconTheme(Context context, String theme) {
		putString(context, "mua_noty_icon_theme", theme);
	}

	public static boolean isMuaIconThemeEmpty(Context context) {
		// Returns true when nothing has been stored, since the getter defaults to "".
		return TextUtils.isEmpty(getMuaNotyIconTheme(context));
	}

	public static boolean canShowTodayUsageReminder(Context context) {
		return getBool(context, "today_usage_noty", false);
	}

	public static int getTodayUsageNotyPriority(Context context) {
		return getChoice(context, "today_usage_noty_priority", 0);
	}

	public static boolean isDailyUsageReminder(Context context) {
		return getBool(context, "daily_usage_noty", true);
	}

	public static boolean isDailyUsageNotyVibrate(Context context) {
		return getBool(context, "daily_usage_noty_vibrate", false);
	}

	public static boolean getDailyUsageNotyVibration(Context context) {
		// Reads the same key as isDailyUsageNotyVibrate. getDailyUsageNotyLed below does the same
		// with isDailyUsageNotyLight.
		return isDailyUsageNotyVibrate(context);
	}

	public static boolean isDailyUsageNotyLight(Context context) {
		return getBool(context, "daily_usage_noty_light", false);
	}

	public static boolean getDailyUsageNotyLed(Context context) {
		return isDailyUsageNotyLight(context);
	}

	public static Uri getDailyUsageNotySound(Context context) {
		return getSound(context, "daily_usage_noty_sound");
	}

	public static boolean isNotyAppInstall(Context context) {
		return getBool(context, "noty_app_install", true);
	}

	public static boolean isNotyDailyInstall(Context context) {
		return getBool(context, "noty_daily_install", false);
	}

	public static boolean isNotyVibrate(Context context) {
		return getBool(context, "noty_vibrate", false);
	}

	public static boolean isNotyLight(Context context) {
		return getBool(context, "noty_light", false);
	}

	public static Uri getNotyRingtone(Context context) {
		return getSound(context, "noty_ringtone");
	}

	// ---- export and backup

	public static String getExportPath(Context context) {
		// Returns null until a folder has been chosen in onActivityResult.
		return prefs(context).getString("export_path", null);
	}

	public static DocFile getExportDir(Context context) {
		String path = getExportPath(context);
		// A null path returns null without calling DocFile. The same pattern is used for the
		// backup folder below.
		return path == null ? null : DocFile.fromPath(context, path);
	}

	public static DocFile onActivityResultForExportFolder2(Context context) {
		// Returns the same as getExportDir.
		return getExportDir(context);
	}

	public static boolean isAutoExportEnabled(Context context) {
		return getBool(context, "auto_export", false);
	}

	/** Bits: 1 activity, 2 usage, 4 daily digest, 8 phone checks, 16 installs, 32 notifications, 64 battery. */
	public static int getAutoExportTypesBits(Context context) {
		// Combine the bits with OR. The default 2 is usage only, and 2 | 16 = 18 selects usage and
		// installs.
		return getInt(context, "auto_export_types", 2);
	}

	public static int getAutoExportMax(Context context) {
		return getChoice(context, "auto_export_max", 7);
	}

	public static long getAutoExportLastSent(Context context) {
		// Returns 0 when nothing has been sent.
		return getLong(context, "auto_export_last", 0L);
	}

	public static void setAutoExportLastSent(Context context, long time) {
		putLong(context, "auto_export_last", time);
	}

	public static String getBackupRestorePath(Context context) {
		return prefs(context).getString("backup_restore_path", null);
	}

	public static DocFile getBackupRestoreFolder(Context context) {
		String path = getBackupRestorePath(context);
		return path == null ? null : DocFile.fromPath(context, path);
	}

	public static DocFile onActivityResultForBackupRestoreFolder2(Context context) {
		return getBackupRestoreFolder(context);
	}

	public static boolean isAutoBackupEnabled(Context context) {
		return getBool(context, "auto_backup", false);
	}

	public static int getAutoBackupMax(Context context) {
		return getChoice(context, "auto_backup_max", 7);
	}

	public static long getAutoBackupLastSent(Context context) {
		return getLong(context, "auto_backup_last", 0L);
	}

	public static void setAutoBackupLastSent(Context context, long time) {
		putLong(context, "auto_backup_last", time);
	}

	public static boolean isAutoEmailEnabled(Context context) {
		return getBool(context, "auto_email", false);
	}

	public static void setAutoEmailLastCreatedWeekly(Context context, long time) {
		putLong(context, "auto_email_last_weekly", time);
	}

	// ---- opening this window

	/** Opens the settings at a section, after the PIN where the lock puts the settings behind it. */
	public static void openWndStep(final Context context, int section) {
		// The intent is built before the unlock so that the Runnable can capture it. The activity
		// starts from inside the Runnable that UsageDao.runAfterUnlock is given.
		final Intent intent = new Intent(context, PrefWnd.class);
		intent.putExtra(EXTRA_SECTION, section);
		// Starting an activity from a context that is not an activity, such as a service or the
		// application, requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		UsageDao.runAfterUnlock(context, new Runnable() {
			@Override
			public void run() {
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Each number selects the sub-screen key "section_" + n, so 5 opens "section_5". onCreate
	 * shows the whole tree when that key is not a PreferenceScreen.
	 */
	public static void openWndStep1(Context context) {
		openWndStep(context, 1);
	}

	public static void openWndStep3(Context context) {
		openWndStep(context, 3);
	}

	public static void openWndStep5(Context context) {
		openWndStep(context, 5);
	}

	public static void openWndStep7(Context context) {
		openWndStep(context, 7);
	}

	public static void openWndStep10(Context context) {
		openWndStep(context, 10);
	}

	/** The side menu's help: About's help page. */
	public static void openPrefPage(Activity activity) {
		// Opens AboutWnd's FAQ page for a result, passing -1 as the third argument.
		AboutWnd.startForResult(activity, AboutWnd.PAGE_FAQ, -1);
	}

	/** The side menu's notification settings: the notification bar's section. */
	public static void openPrefPanel(Context context) {
		openWndStep5(context);
	}

	public static void openPrefScreen(Context context) {
		// Looks up "section_0". When that is not a PreferenceScreen, the full tree is shown.
		openWndStep(context, 0);
	}

	/** The side menu's more apps. */
	public static void openPrefSection(Context context) {
		showMoreApps(context);
	}

	/** Its caller (ExportToCsvWnd's preview) has asked for the PIN already. */
	public static void openBackupWnd(Context context) {
		// Adds no FLAG_ACTIVITY_NEW_TASK and no unlock step, so the context must be an activity.
		// Section 8 is opened.
		context.startActivity(new Intent(context, PrefWnd.class).putExtra(EXTRA_SECTION, 8));
	}

	/** Opens the app's store page, where the store lists the publisher's other apps. */
	public static void showMoreApps(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + AppContext2.getInstance().marketPackageName));
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// When no app handles the intent, the ActivityNotFoundException is swallowed and nothing
		// opens.
		try {
			context.startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			// no store app
		}
	}

	// ---- the screen

	/** The languages offered besides the system's: their locale tags. */
	public static final String[] LANGUAGE_TAGS = {"en", "da", "de", "es", "fa", "fr", "hu", "it", "nl", "pl",
			"pt_BR", "ru", "sv", "tr", "zh_CN", "zh_TW"};

	/**
	 * Shared by onPreferenceClick, the permission request and onActivityResult, so the values must
	 * stay distinct. Each folder kind has a picker code and an access code. The two "now" codes
	 * make a backup run once the folder is picked.
	 */
	public static final int REQUEST_SETUP_PIN = 1;
	public static final int REQUEST_EXPORT_DIR = 2;
	public static final int REQUEST_BACKUP_DIR = 3;
	public static final int REQUEST_EXPORT_ACCESS = 4;
	public static final int REQUEST_BACKUP_ACCESS = 5;
	public static final int REQUEST_BACKUP_NOW_DIR = 6;
	public static final int REQUEST_BACKUP_NOW_ACCESS = 7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so that the window and the inflated
		// preference views use it.
		setTheme(AppThemeUtils.getThemeStyleRes(this));
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_wnd);
		final PreferenceScreen root = getPreferenceScreen();

		final ListPreference lang = (ListPreference) root.findPreference("app_lang");
		// Both arrays have one extra slot. Slot 0 is the system entry with the value "", and the
		// tags fill slots 1 to n, so "pt_BR" lands in values[11].
		final CharSequence[] labels = new CharSequence[LANGUAGE_TAGS.length + 1];
		final CharSequence[] values = new CharSequence[LANGUAGE_TAGS.length + 1];
		labels[0] = getString(R.string.pref_lang_system);
		values[0] = "";
		for (int i = 0; i < LANGUAGE_TAGS.length; ++i) {
			values[i + 1] = LANGUAGE_TAGS[i];
			labels[i + 1] = LocaleManager.getDisplayNameFor(toLocale(LANGUAGE_TAGS[i]));
		}
		lang.setEntries(labels);
		lang.setEntryValues(values);
		final LocaleManager locales = LocaleManager.instance;
		// With no LocaleManager instance, the list shows the system entry.
		lang.setValue(locales == null ? "" : locales.getSavedLocaleTag(this));
		lang.setOnPreferenceChangeListener(this);

		// onPreferenceChange always returns false for this key, so the checkbox changes only
		// through explicit setChecked calls.
		root.findPreference("lock_with_pin").setOnPreferenceChangeListener(this);
		root.findPreference("usage_access").setOnPreferenceClickListener(this);
		// Every key listed here must exist in pref_wnd.xml. A missing one makes findPreference
		// return null and onCreate throw.
		for (String key : new String[] {"edit_high_app_usage", "edit_high_cat_usage", "mua_noty_icon_theme",
				"export_folder", "backup_folder", "backup_now", "manage_backups"}) {
			root.findPreference(key).setOnPreferenceClickListener(this);
		}
		final Preference consent = root.findPreference("ads_consent");
		consent.setOnPreferenceClickListener(this);
		// Consent is asked only where ads are shown and the stored consent is not "not needed".
		final int consentCode = AdsConsentHelper.getConsentCode(this);
		// removePreference acts only on direct children, so it is called on "section_1", the
		// consent entry's parent.
		if (!AdManager.isAdsEnabled(this) || consentCode == 0) {
			((PreferenceScreen) root.findPreference("section_1")).removePreference(consent);
		} else {
			AdsConsentHelper.updateSummary(consent, consentCode);
		}

		// A missing extra gives "section_0", and EXTRA_SECTION 8 gives "section_8". A null result
		// or a plain preference leaves the root screen in place.
		final Preference section = root.findPreference("section_" + getIntent().getIntExtra(EXTRA_SECTION, 0));
		if (section instanceof PreferenceScreen) {
			setPreferenceScreen((PreferenceScreen) section);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listens on the screen's own SharedPreferences. Changes made while the window is paused
		// are not handled here.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		final Preference access = findPreference("usage_access");
		if (access != null) {
			// Refreshed on every resume, since access is granted in system settings and the user
			// then returns here.
			access.setSummary(hasUsageAccess(this) ? R.string.yes : R.string.no);
		}
	}

	@Override
	public void onPause() {
		// The listener is removed before super.onPause, balancing the registration in onResume.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	/** A tag as LocaleManager writes them: "pt_BR" or "de". */
	public static Locale toLocale(String tag) {
		// A tag of five or more characters splits around its third character: "pt_BR" becomes
		// language "pt" and country "BR", and "zh_TW" becomes "zh" and "TW". A shorter tag such as
		// "de" is a language only. A tag of three or four characters is passed whole to the
		// one-argument constructor.
		return tag.length() >= 5 ? new Locale(tag.substring(0, 2), tag.substring(3)) : new Locale(tag);
	}

	/**
	 * Every change is offered to the settings backup; tracking on or off starts or stops the
	 * background service; the usage bubble on or off starts or stops it, with its launcher's list
	 * of most used apps; a new theme is shown at once; a new week start reaches the next calendar;
	 * the daily install digest's alarm is set or cancelled; the notification bar's choices take
	 * effect at once (the most-used-apps list and its job, the usage service's notification).
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Runs for every key, including the ones handled below and keys not handled at all.
		MyBackupAgent.notifyDataChanged(this);
		if ("app_usage_v2".equals(key)) {
			// The default of true matches isAppUsageV2's default.
			applyUsageEnabled(this, sharedPreferences.getBoolean(key, true), true);
		} else if ("bubble".equals(key)) {
			if (sharedPreferences.getBoolean(key, false)) {
				HighUsageBubbleSrvc.startBubble(this);
			} else {
				HighUsageBubbleSrvc.stopBubble(this);
			}
			// Runs in both directions, after the bubble is started or stopped.
			MostUsedAppsJob.updateSchedule(this);
		} else if ("app_theme".equals(key)) {
			// recreate reruns onCreate, and that call to setTheme applies the new theme.
			recreate();
		} else if ("week_start".equals(key)) {
			// Clears DateHelper's cache so that its next use is computed with the new week start.
			DateHelper.clearCache(this);
		} else if ("noty_daily_install".equals(key)) {
			MainRecv.scheduleDailyInstallCheck(this);
		} else if ("mua_noty".equals(key) || "today_usage_noty".equals(key)) {
			// The notification bar's two keys share this path: the job schedule, MuaCache's flags,
			// then a request to show today's usage.
			MostUsedAppsJob.updateSchedule(this);
			MuaCache.getInstance().updateFlags(this);
			MainRecv.sendShowTodayUsage(this, true);
		}
	}

	@Override
	public boolean onPreferenceChange(final Preference preference, Object newValue) {
		// An empty tag is the system entry and maps to LocaleManager.getSystemLocale(). Both the
		// Locale and the raw tag go to persistLocale. Returning true lets the list store the tag
		// as well.
		if ("app_lang".equals(preference.getKey())) {
			final String tag = (String) newValue;
			LocaleManager locales = LocaleManager.instance;
			// With no shared instance, an AppLocaleManager for the application context is created
			// for this one call.
			if (locales == null) {
				locales = new AppLocaleManager(getApplicationContext());
			}
			locales.persistLocale(this, TextUtils.isEmpty(tag) ? LocaleManager.getSystemLocale() : toLocale(tag), tag);
			return true;
		}
		if ("lock_with_pin".equals(preference.getKey())) {
			// Both branches defer the checkbox update. Turning the lock on waits for
			// REQUEST_SETUP_PIN in onActivityResult, and turning it off waits for the unlock
			// Runnable, which clears the PIN and unchecks the box.
			if (Boolean.TRUE.equals(newValue)) {
				// Turned on once a PIN is set (onActivityResult).
				startActivityForResult(SetupPinWnd.IntentFactory.createIntent(this, SetupPinWnd.MODE_SETUP_PASS),
						REQUEST_SETUP_PIN);
			} else {
				// Turning the lock off needs the PIN.
				PinLock.runAfterUnlock(this, true, new Runnable() {
					@Override
					public void run() {
						PinLock.setPin(PrefWnd.this, null);
						((CheckBoxPreference) preference).setChecked(false);
					}
				});
			}
			// Returning false keeps the old value, so a cancelled PIN setup or unlock leaves the
			// checkbox as it was.
			return false;
		}
		// Every other preference keeps the new value.
		return true;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		if ("usage_access".equals(preference.getKey())) {
			PermissionUtils.openUsageAccessSettings(this);
			return true;
		}
		// The two limit editors sit behind PinLock.runAfterLimitsUnlock. appLimits is final so the
		// Runnable can pick the editor.
		final boolean appLimits = "edit_high_app_usage".equals(preference.getKey());
		if (appLimits || "edit_high_cat_usage".equals(preference.getKey())) {
			PinLock.runAfterLimitsUnlock(this, new Runnable() {
				@Override
				public void run() {
					if (appLimits) {
						EditHUAWnd.launch(PrefWnd.this);
					} else {
						EditHUCWnd.launch(PrefWnd.this);
					}
				}
			});
			return true;
		}
		// Back up now with no backup folder yet asks for the folder as its entry does, and backs up once it is chosen.
		final boolean now = "backup_now".equals(preference.getKey()) && getBackupRestorePath(this) == null;
		if ("export_folder".equals(preference.getKey()) || "backup_folder".equals(preference.getKey()) || now) {
			// The folder picker answers with the chosen path (onActivityResult). It opens only with
			// storage access: without it the permissions window asks for it, and the picker opens
			// once it is granted.
			final boolean export = "export_folder".equals(preference.getKey());
			// Starts the picker at the stored folder, or at DumpWriter.getSavedDirPath(true) when
			// none is stored.
			final String cur = export ? getExportPath(this) : getBackupRestorePath(this);
			// The picker code is 2 for export, 6 for back up now and 3 for the backup folder. When
			// MySelectDirWnd.start returns false, the matching access code is requested instead:
			// 4, 7 or 5.
			if (!MySelectDirWnd.start(this, export ? REQUEST_EXPORT_DIR : now ? REQUEST_BACKUP_NOW_DIR : REQUEST_BACKUP_DIR,
					cur != null ? cur : DumpWriter.getSavedDirPath(true), null)) {
				RuntimePermissionsWnd.requestStoragePermissions(this,
						export ? REQUEST_EXPORT_ACCESS : now ? REQUEST_BACKUP_NOW_ACCESS : REQUEST_BACKUP_ACCESS);
			}
			// The click counts as handled whether the picker or the permission request opened.
			return true;
		}
		if ("mua_noty_icon_theme".equals(preference.getKey())) {
			PickMUAIconThemeWnd.start(this);
			return true;
		}
		if ("backup_now".equals(preference.getKey())) {
			BackupAppDataWnd.start(this);
			return true;
		}
		if ("manage_backups".equals(preference.getKey())) {
			ManageBackupFilesWnd.start(this);
			return true;
		}
		if ("ads_consent".equals(preference.getKey())) {
			// The callback writes the result into the consent entry's summary. When prefer is true
			// it opens LicenseActivity.
			final AdsConsentHelper.PreferenceConsentCallback callback = new AdsConsentHelper.PreferenceConsentCallback(this) {
				@Override
				public void onConsentResult(Activity act, int result, boolean prefer) {
					AdsConsentHelper.updateSummary(preference, result);
					if (prefer) {
						LicenseActivity.launchLicense(act);
					}
				}
			};
			// An empty anonymous subclass of AdsConsentHelper is created to show the form.
			new AdsConsentHelper() {
			}.showConsentForm(this, callback);
			return true;
		}
		// Unhandled keys return false, so the preference's default click handling still runs.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The PIN is stored only on RESULT_OK with data present. The checkbox is then set, which
		// onPreferenceChange held back.
		if (requestCode == REQUEST_SETUP_PIN && resultCode == RESULT_OK && data != null) {
			PinLock.setPin(this, data.getStringExtra(SetupPinWnd.extraPin));
			final Preference lock = findPreference("lock_with_pin");
			if (lock instanceof CheckBoxPreference) {
				((CheckBoxPreference) lock).setChecked(true);
			}
		} else if ((requestCode == REQUEST_EXPORT_DIR || requestCode == REQUEST_BACKUP_DIR || requestCode == REQUEST_BACKUP_NOW_DIR)
				&& resultCode == 1 && data != null && data.getStringExtra("selected_dir") != null) {
			// The picker reports success with result code 1 and the path in "selected_dir". Export
			// goes to export_path, and both backup codes go to backup_restore_path.
			putString(this, requestCode == REQUEST_EXPORT_DIR ? "export_path" : "backup_restore_path",
					data.getStringExtra("selected_dir"));
			// With a folder now stored, the backup requested by back up now starts right away.
			if (requestCode == REQUEST_BACKUP_NOW_DIR) {
				BackupAppDataWnd.start(this);
			}
		} else if ((requestCode == REQUEST_EXPORT_ACCESS || requestCode == REQUEST_BACKUP_ACCESS
				|| requestCode == REQUEST_BACKUP_NOW_ACCESS) && resultCode == RESULT_OK) {
			// Repeats the original click with the permission granted, so MySelectDirWnd.start is
			// tried again. For back up now, the no-folder check is made again too.
			onPreferenceClick(findPreference(requestCode == REQUEST_EXPORT_ACCESS ? "export_folder"
					: requestCode == REQUEST_BACKUP_ACCESS ? "backup_folder" : "backup_now"));
		}
	}
}
