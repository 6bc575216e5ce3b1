/*
 * Keeps an in-memory list of frequently used apps, built in two steps. refreshIfNeeded ranks
 * packages from usage data and stores them in the mua preferences: total, keys a0, a1 and so on,
 * update time lut2 and the sort option. rebuildList reads those keys back into MUAppObj entries,
 * saves the first 15 names to mua_bg, and broadcasts a content-changed intent to this package
 * only. The lock guards apps and loaded, and startLoad runs the refresh on a background task.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.lorsaza.gphone.uninstaller.mua.MUAppObj;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Cache for the most used apps.
 */
public final class MuaCache {
	// Singleton
	public static MuaCache instance;

	/**
	 * Creation is checked again under the class lock, so concurrent first calls build one
	 * instance.
	 */
	public static MuaCache getInstance()
	{
		if( instance == null )
		{
			synchronized(MuaCache.class)
			{
				if( instance == null )
					instance = new MuaCache();
			}
		}
		return instance;
	}

	/**
	 * Java monitors are reentrant, so getAppCount can call getApps, which calls hasApps, all while
	 * holding this lock.
	 */
	public final Object lock = new Object();

	public final ArrayList<MUAppObj> apps = new ArrayList<>();
	public boolean loaded = false;

	public static AbstractPreferencesProvider.PreferenceStore getBgPrefs(Context context) {
		return AbstractPreferencesProvider.getPreferences(context, "mua_bg");
	}

	public final boolean hasApps() {
		synchronized(lock) {
			if( !loaded )
				return false;
			if( 0 == apps.size() )
				return false;
			return true;
		}
	}

	public void updateFlags(final Context context) {
		final boolean enable = PrefWnd.isAppUsageV2(context) & PrefWnd.isMuaNoty(context);
		AutoEmailHelper.handleAutoEmailToggle(context, enable);
	}

	/**
	 * Returns the live list, not a copy, or null when hasApps is false; a later rebuild clears and
	 * refills that same list.
	 */
	public final Collection<MUAppObj> getApps() {
		synchronized(lock) {
			if( !hasApps() )
				return null;
			return apps;
		}
	}

	public final int getAppCount() {
		synchronized(lock) {
			final Collection<MUAppObj> apps = getApps();
			if( null == apps )
				return 0;
			return apps.size();
		}
	}

	public final long getLastUpdate(Context context) {
		return getPrefs(context).getLong("lut2", 0);
	}

	public static AbstractPreferencesProvider.PreferenceStore getPrefs(Context context) {
		return AbstractPreferencesProvider.getPreferences(context, "mua");
	}

	/**
	 * running is a static flag checked before refreshing, so a task started while another is
	 * inside refreshIfNeeded does nothing. Without an app context it also does nothing. params[0]
	 * is the force flag.
	 */
	public static final class LoadTask extends DelegatingTask {
		public static boolean running = false;

		@Override
		public Object doInBackground(Object[] objParams) {
			final Boolean[] params = (Boolean[]) objParams;
			if( !running ) {
				final Context context = AppContext2.getInstance();
				if( context != null ) {
					running = true;
					MuaCache.getInstance().refreshIfNeeded(context, params[0].booleanValue());
					running = false;
				}
			}
			return null;
		}
	}

	public final void startLoad(boolean force) {
		final DelegatingTask task = new LoadTask();
		final Boolean[] params = { force };
		task.delegate.execute(params);
	}

	/**
	 * Reads keys a0 to a(total-1) from the mua preferences, skipping empty, excluded, ignored and
	 * uninstalled packages. For example, total 3 with a1 excluded yields a0 and a2. apps is
	 * cleared first, so packages dropped since the last refresh disappear.
	 */
	public final void rebuildList(final Context context) {
		HashSet<String> excludedApp = ExcludedApps.getAll(context);
		if( excludedApp == null )
			excludedApp = new HashSet<>();
		HashSet<String> ignoredApps = UsageIgnoredApps.getInstance(context).getIgnoredApps();
		if( ignoredApps == null )
			ignoredApps = new HashSet<>();
		final PackageManager pm = context.getPackageManager();
		final AbstractPreferencesProvider.PreferenceStore prefs = getPrefs(context);
		final StringBuilder builder = new StringBuilder(64);
		final int count = prefs.getInt("total", 0);
		String pkgName;
		final ArrayList<String> activeApps = new ArrayList<>();
		this.apps.clear();
		for(int i = 0; i < count; i++) {
			builder.setLength(0);
			builder.append('a').append(i);
			pkgName = prefs.getString(builder.toString(), null);
			if( TextUtils.isEmpty(pkgName) || excludedApp.contains(pkgName) || ignoredApps.contains(pkgName) ||
			!AppUtils2.exists(pm, pkgName) )
				continue;
			this.apps.add(new MUAppObj(context, pkgName));
			if( activeApps.size() < 15 )
				activeApps.add(pkgName);
		}
		this.loaded = true;

		// keep the first 15 apps in the background prefs
		final AbstractPreferencesProvider.PreferenceStore.PreferenceEditor editor = getBgPrefs(context).edit2();
		editor.clear();
		editor.putStringSet("al", activeApps);
		editor.putLong("lut2", System.currentTimeMillis());
		editor.apply();

		// notify app list is updated
		final long ut = prefs.getLong("lut2", 0);
		final Intent intent = new Intent("com.lorsaza.gphone.uninstaller.ActionMUAContentChanged");
		intent.setPackage(context.getPackageName());
		intent.putExtra("ut", ut);
		PermissionUtils.sendBroadcastSafely(context, intent);
	}

	/**
	 * Returns true when the list was reloaded or rebuilt from preferences, and false only when it
	 * was already loaded and still fresh.
	 */
	public final boolean refreshIfNeeded(Context context, boolean force)
	{
		synchronized(lock) {
			// Forcing only clears loaded: a fresh cache still skips the usage queries but is
			// rebuilt from preferences below.
			if( force ) {
				loaded = false;
				CommonUtils.log(context, "force to load MUA");
			}
			// 1800000 ms is 30 minutes, and Math.abs also triggers a reload when the clock moved
			// back by that much. After a clear, lut2 reads 0, so the difference is the whole
			// current time and a reload always follows. A missing sort key reads -1.
			final long lastUpdate = getLastUpdate(context);
			// reload after 30 minutes or when the sort option changed
			final boolean needsReload = Math.abs(System.currentTimeMillis() - lastUpdate) >= 1800000L ||
			(getPrefs(context).getInt("sort", -1) != PrefWnd.getMuaSortOpt(context));
			if( needsReload ) {
				// Old keys are cleared first so a shorter list leaves no stale a<i> entries past
				// the new total.
				final AbstractPreferencesProvider.PreferenceStore.PreferenceEditor clearEditor = getPrefs(context).edit2();
				clearEditor.clear();
				clearEditor.apply();
				int sorting = PrefWnd.getMuaSortOpt(context);

				// now is taken before the queries and stored as lut2, so the next 30-minute window
				// counts from the start of this refresh.
				final long now = System.currentTimeMillis();
				final AbstractPreferencesProvider.PreferenceStore.PreferenceEditor editor = getPrefs(context).edit2();
				final PackageManager pm = context.getPackageManager();
				final StringBuilder builder = new StringBuilder(64);
				final ArraySet<String> insertedApp = new ArraySet<>(0);

				// look at the first 16 top used apps
				final ArrayList<String> appList = UsageDao.getUsualApps(context, now, sorting);
				if( null != appList ) {
					// checked counts every entry looked at, accepted or not, so at most 16 usual
					// apps are considered.
					int checked = 0;
					for(final String pkgName : appList) {
						addPackage(editor, pm, pkgName, insertedApp, builder);
						if( ++checked >= 16 )
							break;
					}
				}
				// not enough, try the usage of the last day
				if( insertedApp.size() < 360 ) {
					// Depth 3 here, 7 for three days and Integer.MAX_VALUE for thirty days cap how
					// many packages each query may add; rows that addPackage rejects do not count.
					Cursor c = UsageDao.queryUsageDays(context, sorting, System.currentTimeMillis(), 1);
					// add packages from query result
					if( c != null ) {
						addFromCursor(editor, pm, c, 3, insertedApp, builder);
						try {
							c.close();
						} catch(Exception e) {
						}
					}
				}
				// still not enough, try the last 3 days
				if( insertedApp.size() < 360 ) {
					Cursor c = UsageDao.queryUsageDays(context, sorting, System.currentTimeMillis(), 3);
					// add packages from query result
					if( c != null ) {
						addFromCursor(editor, pm, c, 7, insertedApp, builder);
						try {
							c.close();
						} catch(Exception e) {
						}
					}
				}
				// last try with the last 30 days
				if( insertedApp.size() < 360 ) {
					Cursor c = UsageDao.queryUsageDays(context, sorting, System.currentTimeMillis(), 30);
					// add packages from query result
					if( c != null ) {
						addFromCursor(editor, pm, c, Integer.MAX_VALUE, insertedApp, builder);
						try {
							c.close();
						} catch(Exception e) {
						}
					}
				}
				// Add our package to ensure no empty item
				if( 0 == insertedApp.size() )
					addPackage(editor, pm, context.getPackageName(), insertedApp, builder);

				editor.putInt("total", insertedApp.size());
				editor.putLong("lut2", now);
				editor.putInt("sort", sorting);
				editor.apply();

				rebuildList(context);
				return true;
			}
			// A fresh but unloaded cache, such as after a force or on first use in this process,
			// is rebuilt from the stored keys without new queries.
			if( !loaded )
				rebuildList(context);
			else
				return false;
		}
		return true;
	}

	/**
	 * Stores pkgName under "a" plus the current set size, so keys stay contiguous from a0. Empty,
	 * duplicate, unlaunchable and home-screen packages are rejected, and a lookup exception counts as
	 * unresolvable. Returns true only when the package is stored.
	 */
	public final boolean addPackage(AbstractPreferencesProvider.PreferenceStore.PreferenceEditor editor, PackageManager pm,
	String pkgName, Set<String> insertedApp, StringBuilder builder) {
		// Example: with a0 to a2 stored, an accepted package is written as a3 and the set grows to
		// 4.
		final int index = insertedApp.size();
		// ignore empty package and already inserted one
		if( TextUtils.isEmpty(pkgName) || insertedApp.contains(pkgName) )
			return false;

		boolean normal = false;
		try {
			normal = AppUtils2.getLaunchIntent(pm, pkgName) != null;
		} catch(Exception e) {
		}

		// only supported package
		if( normal && !AppUtils2.isHomeApp(pm, pkgName) ) {
			builder.setLength(0);
			builder.append('a').append(index);
			editor.putString(builder.toString(), pkgName);
			insertedApp.add(pkgName);
			return true;
		}
		return false;
	}

	public final void addFromCursor(AbstractPreferencesProvider.PreferenceStore.PreferenceEditor editor, PackageManager pm,
		Cursor cursor, int depth, Set<String> ins, StringBuilder builder)
	{
		// Reads column 4 of the current row before advancing, so the cursor must already be on a
		// row. Rejected rows just move on. Each accepted row increments indexLimit, and the loop
		// ends when indexLimit reaches depth, 360 are stored, or rows run out. With depth 3,
		// accepts give 1, 2, then 3, which stops the loop.
		int indexLimit = 0;
		while( !addPackage(editor, pm, cursor.getString(4), ins, builder) ||
				(ins.size() < 360 && (++indexLimit) < depth) ) {
			if( !cursor.moveToNext() )
				break;
		}
	}
}
