/*
 * Finds the services that answer a fixed add-on intent action, keeps the valid ones sorted and
 * grouped by package, and refreshes that list when installed packages change. The constructor
 * loads the list at once and then registers a package receiver. Each package broadcast goes
 * through queuePackage, which replaces any pending refresh with one delayed by a second. A burst
 * of changes therefore causes a single reload on the main looper, followed by a local broadcast of
 * addOnUpdatedAction. disconnect works on the host held in service and drops that reference on a
 * final call.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Keeps the list of installed battery icon add-on services and schedules a reload when packages change. */
public class AddOnManager
{
	/**
	 * Holds only components that passed validation in reloadComponents, keyed by component.
	 */
	public Map<ComponentName, AddonInfo> infos;
	/**
	 * Sorted by package, then label, then component name, so that each package's components sit
	 * next to each other.
	 */
	public ArrayList<ComponentName> components;
	public ArrayList<String> packageNames;
	/**
	 * Index in components of each package's first component; for [a/X, a/Y, b/Z], a maps to 0 and
	 * b to 2.
	 */
	public Map<String, Integer> packageFirstIndex;
	/**
	 * Inclusive index of each package's last component; for [a/X, a/Y, b/Z], a maps to 1 and b to
	 * 2.
	 */
	public Map<String, Integer> packageLastIndex;
	public BatteryAddOnHost service;
	/**
	 * Volatile so that the unlocked first check in getInstance sees a fully built instance.
	 */
	public static volatile AddOnManager instance;
	public Context context;
	public static final String addOnUpdatedAction = StringUtils2.withClassName(AddOnManager.class, new StringBuilder(), "ActionAddOnUpdated");
	private static final int REFRESH_MSG = 103; // only schedule one refresh
	public Handler handler;
	public BroadcastReceiver receiver;
	/**
	 * Package names gathered since the last refresh; RefreshHandler clears them after reloading.
	 */
	public HashSet<String> pendingPackages;

	public AddOnManager (final Context c)
	{
		// The static singleton keeps this context, so storing the application context keeps no
		// caller's activity alive.
		context = c.getApplicationContext();
		// Runs before the handler and receiver exist, so the lists are filled when the constructor
		// returns.
		reloadComponents();
		BaseService.isEnabled();
		pendingPackages = new HashSet<>();
		handler = new RefreshHandler(this);
		receiver = new PackageReceiver(this);
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: URI, and without this scheme the filter would match
		// none of them.
		filter.addDataScheme("package");
		context.registerReceiver(receiver, filter);
	}

	public void disconnect (final ComponentName currentComponent, final boolean final_)
	{
		BaseService.isEnabled();
		final BatteryAddOnHost service = this.service;
		if (service == null) return;
		if (service.isActive())
		{
			// Sends command 0 through ServiceCallback, binding the component first if the host has
			// no connection to it.
			if (currentComponent != null)
			{
				if (!service.connections.containsKey(currentComponent)) service.switchTo(currentComponent);
				final Bundle data = new Bundle();
				service.execute(currentComponent, new ServiceCallback(service, data), 0, data);
			}
			if (final_) service.handler.postDelayed(new RefreshTask(service), 1000); // run after 1s
		}
		// Cleared on a final call even when the host is inactive, so later calls return early.
		if (final_) this.service = null;
	}

	public static AddOnManager getInstance (final Context context)
	{
		if (instance == null)
			synchronized (AddOnManager.class)
			{
				if (instance == null) instance = new AddOnManager(context);
			}
		return instance;
	}

	/**
	 * Expects a flattened "package/class" string and returns null when it is malformed or names no
	 * validated add-on.
	 */
	public ComponentName findComponent (String pkg)
	{
		final ComponentName cn = ComponentName.unflattenFromString(pkg);
		if (cn == null) return null;
		final AddonInfo info = infos.get(cn);
		if (info == null) return null;
		return cn;
	}

	public static boolean isAvailable ()
	{
		BaseService.isEnabled();
		return true;
	}

	/**
	 * Returns an explicit intent for the first activity in pkg that answers the add-on action, or
	 * null when pkg is empty or has none; NEW_TASK lets a non-activity context start it.
	 */
	public static Intent buildLaunchIntent (final Context ctx, final String pkg)
	{
		if (TextUtils.isEmpty(pkg)) return null;
		final PackageManager pm = ctx.getPackageManager();
		final Intent mainIntent = new Intent("com.lorsaza.gphone.aDataOnOff.AddOn.BatteryIcon");
		mainIntent.setPackage(pkg);
		final List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
		if (pkgAppsList == null || pkgAppsList.size() == 0) return null;
		final ResolveInfo resolveInfo = pkgAppsList.get(0);
		final Intent intentLaunch = new Intent(mainIntent);
		intentLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final ActivityInfo activityInfo = resolveInfo.activityInfo;
		intentLaunch.setClassName(activityInfo.packageName, activityInfo.name);
		return intentLaunch;
	}

	public final void reloadComponents ()
	{
		final PackageManager localPackageManager = context.getPackageManager();
		BaseService.isEnabled();
		HashSet<ComponentName> list;
		final List<ResolveInfo> resolveServices =
				context.getPackageManager().queryIntentServices(
						new Intent("com.lorsaza.gphone.aDataOnOff.AddOn.BatteryIcon"),
						PackageManager.GET_DISABLED_COMPONENTS);
		if (resolveServices != null)
		{
			// The set removes duplicate components before they are copied into the list.
			list = new HashSet<>(resolveServices.size());
			for (final ResolveInfo info : resolveServices)
				if (info.serviceInfo != null && info.serviceInfo.packageName != null &&
						info.serviceInfo.name != null) list.add(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
		}
		else list = new HashSet<>();
		components = new ArrayList<>(list);
		int n = components.size();
		infos = new HashMap<>(n);
		final HashSet<ComponentName> invalidComps = new HashSet<>();
		for (final ComponentName component : components)
		{
			final AddonInfo info = new AddonInfo(
					context,
					localPackageManager,
					component);
			// Components without a resolved component or with an unsupported protocol version are
			// left out of infos.
			if (info.component == null || !BatteryAddOnHost.isValidType(info.protocolVersion))
			{
				invalidComps.add(component);
				continue;
			}
			infos.put(component, info);
		}
		// Removed after the loop, because removing from components while iterating it would throw
		// ConcurrentModificationException.
		if (invalidComps.size() > 0) for (final ComponentName invalidComp : invalidComps)
			components.remove(invalidComp);
		Collections.sort(components, new Comparator()
		{
			@Override public int compare (Object obj1, Object obj2)
			{
				final ComponentName componentName1 = (ComponentName) obj1;
				final ComponentName componentName2 = (ComponentName) obj2;
				final String pkg1 = componentName1.getPackageName();
				final String pkg2 = componentName2.getPackageName();
				final int compare = pkg1.compareTo(pkg2);
				if (compare != 0) return compare;
				final AddonInfo info1 = infos.get(componentName1);
				final AddonInfo info2 = infos.get(componentName2);
				// A missing info or label counts as equal, and the stable sort then keeps the
				// existing order of those entries.
				if (info1 == null || info2 == null || info1.label == null || info2.label == null) return 0;
				final int compare2 = info1.label.compareTo(info2.label);
				if (compare2 != 0) return compare2;
				return componentName1.compareTo(componentName2);
			}
		});
		// search to find out groups
		packageFirstIndex = new HashMap<>();
		packageLastIndex = new HashMap<>();
		packageNames = new ArrayList<>();
		// Single pass that opens a group at each package change and closes the previous one at n -
		// 1.
		String oldPkg = null;
		String pkg;
		n = 0;
		for (final ComponentName component : components)
		{
			pkg = component.getPackageName();
			if (oldPkg == null ||
				!oldPkg.equals(pkg))
			{
				packageFirstIndex.put(pkg, n);
				if (oldPkg != null) packageLastIndex.put(oldPkg, n - 1);
				packageNames.add(pkg);
				oldPkg = pkg;
			}
			n++;
		}
		// Closes the last group, which the loop never reaches; nothing is stored when components
		// is empty.
		if (oldPkg != null) packageLastIndex.put(oldPkg, n - 1);
	}

	/**
	 * Removing the queued message before sending a new one restarts the one-second delay, so only
	 * the last change in a burst triggers the reload.
	 */
	public static void queuePackage (final AddOnManager t, final String pkg)
	{
		if (t.handler != null)
		{
			t.handler.removeMessages(REFRESH_MSG);
			t.pendingPackages.add(pkg);
			t.handler.sendEmptyMessageDelayed(REFRESH_MSG, 1000); // refresh after 1s
		}
	}

	/** Reloads the add-ons once the package changes have settled, then tells the windows. */
	public static final class RefreshHandler extends Handler
	{
		public final AddOnManager owner;

		public RefreshHandler (final AddOnManager owner)
		{
			super(Looper.getMainLooper());
			this.owner = owner;
		}

		@Override public void handleMessage (final Message msg)
		{
			if (msg.what != REFRESH_MSG) return;
			owner.reloadComponents();
			// Cleared only after the reload, so names queued during the delay are covered by it.
			owner.pendingPackages.clear();
			LocalBroadcastManager.getInstance(owner.context).sendBroadcast(new Intent(addOnUpdatedAction));
		}
	}

	/** Queues a reload for each added, removed, replaced or changed package. */
	public static final class PackageReceiver extends BroadcastReceiver
	{
		public final AddOnManager owner;

		public PackageReceiver (final AddOnManager owner)
		{
			this.owner = owner;
		}

		@Override public void onReceive (final Context context, final Intent intent)
		{
			final Uri data = intent.getData();
			if (data == null) return;
			// The scheme-specific part of a package: URI is the package name.
			queuePackage(owner, data.getSchemeSpecificPart());
		}
	}

	/** Sends command 0 with the given extras to the add-on. */
	public static final class ServiceCallback implements BatteryAddOnHost.ServiceCallback
	{
		public final BatteryAddOnHost host;
		public final Bundle data;

		public ServiceCallback (final BatteryAddOnHost host, final Bundle data)
		{
			this.host = host;
			this.data = data;
		}

		@Override public void call (final AddOnApi svr) throws RemoteException
		{
			svr.sendExtras(0, data);
		}
	}

	/** Drops every add-on binding of the host. */
	public static final class RefreshTask implements Runnable
	{
		public final BatteryAddOnHost host;

		public RefreshTask (final BatteryAddOnHost host)
		{
			this.host = host;
		}

		@Override public void run ()
		{
			// Passing null makes the host switch away from every add-on connection.
			host.switchTo(null);
		}
	}
}
