package com.lorsaza.gphone.uninstaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;
import android.preference.Preference;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of a start, as Android does it: the Application (made by the runner from the
 * manifest), then the manifest's launcher activity, resumed and visible; activities the app
 * starts come on top (with their results handed back), and services it starts are run.
 * {@code mvn -q -B test -Dtest=Host} starts the app, prints the screen and writes
 * target/start.png.
 */
@RunWith(Host.FreshApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class Host {
	/**
	 * Runs each test case in an app of its own, as a new install starts a new process: the app's
	 * classes, with their statics, are loaded anew for each case.
	 */
	public static final class FreshApp extends RobolectricTestRunner {
		public FreshApp(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// A configuration of its own gives the case a class loader of its own.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquireClass("case." + method.getDeclaringClass().getName() + "." + method.getName())
					.build();
		}
	}

	public final Application app = RuntimeEnvironment.getApplication();
	/** Started activities, the top one last, each with the request code it was started for. */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	public final List<Integer> requestCodes = new ArrayList<>();
	/** The services the app has started that still run, by class name. */
	public final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();
	/** Intents that only another app (the system's settings, the uninstaller, a browser...) answers. */
	public final List<Intent> external = new ArrayList<>();
	/** The request code each intent in external was started for (-1 for none). */
	private final List<Integer> externalRequestCodes = new ArrayList<>();
	/** Starts for a result not yet paired with their twin in the list of starts (requestCodeOf). */
	private final List<ShadowActivity.IntentForResult> forResults = new ArrayList<>();
	/** The permission requests the system's dialog has answered. */
	private final List<ShadowActivity.PermissionsRequest> answeredRequests = new ArrayList<>();
	/** Every window of the app that was opened, in order, as the intent that opened it. */
	public final List<Intent> opened = new ArrayList<>();
	/** The widget ids the home screen has handed out. */
	private int lastWidgetId;
	/** Set when the app ends its own process (its checks fail on a build not signed by its maker). */
	public static volatile boolean processEnded;

	static {
		// On a device the process would be gone; here the JVM runs the tests, so the app's exit is
		// noted and refused (the app swallows the refusal), and the host's own exit goes through.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			/** The host's device is not rooted: it has no su, and starting one fails as it does there. */
			@Override
			public void checkExec(String cmd) {
				if ("su".equals(cmd)) {
					Host.<RuntimeException>fail(new java.io.IOException(
							"Cannot run program \"su\": error=2, No such file or directory"));
				}
			}

			@Override
			public void checkExit(int status) {
				for (StackTraceElement frame : new Throwable().getStackTrace()) {
					if (frame.getClassName().startsWith("unnamed.ProcessHelper")) {
						processEnded = true;
						throw new SecurityException("the app ended its process: " + status);
					}
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void fail(Throwable e) throws T {
		throw (T) e;
	}

	/**
	 * Android installs an app with its signing certificate. This build has none: the package gets
	 * the host's own, which is not the one the app expects, so its checks fail as they would for
	 * any build not signed by its maker.
	 */
	public Host() {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		if (info.signatures == null) {
			Signature cert = new Signature("robolectric host".getBytes(StandardCharsets.UTF_8));
			SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
			((ShadowSigningInfo) Shadow.extract(signingInfo)).setSignatures(new Signature[] {cert});
			info.signatures = new Signature[] {cert};
			info.signingInfo = signingInfo;
		}
		// A phone with Play services installed.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		playServices.setLongVersionCode(Integer.MAX_VALUE);
		playServices.applicationInfo = new ApplicationInfo();
		playServices.applicationInfo.packageName = playServices.packageName;
		shadowOf(app.getPackageManager()).installPackage(playServices);
		matchManifestReceivers();
	}

	/**
	 * Android hands a manifest receiver what its whole intent filter matches (a package: data
	 * scheme, say), and nothing once the app has turned the receiver off; Robolectric registers the
	 * filter's actions alone and keeps the receiver.
	 */
	private void matchManifestReceivers() {
		PackageManager pm = app.getPackageManager();
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			ComponentName component = new ComponentName(app, receiver.broadcastReceiver.getClass());
			List<IntentFilter> declared;
			try {
				declared = shadowOf(pm).getIntentFiltersForReceiver(component);
			} catch (IllegalArgumentException registeredAtRuntime) {
				continue;
			}
			if (pm.getComponentEnabledSetting(component) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
				app.unregisterReceiver(receiver.broadcastReceiver);
				continue;
			}
			for (IntentFilter filter : declared) {
				for (int i = 0; i < filter.countDataSchemes(); i++) {
					if (!receiver.intentFilter.hasDataScheme(filter.getDataScheme(i))) {
						receiver.intentFilter.addDataScheme(filter.getDataScheme(i));
					}
				}
			}
		}
	}

	@Test
	public void start() throws Exception {
		Host host = new Host();
		host.launchAndAccept();
		System.out.println(host.describe());
		System.out.println("screenshot: " + host.snapshot("start").getPath());
	}

	/** Starts the manifest's launcher activity and lets the app run. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		push(intent, -1);
		settle();
		return top();
	}

	/**
	 * Starts the app as a user who accepts what a start asks for the first time: the privacy
	 * policy, then the ads consent form (personalised ads). A later start asks neither.
	 */
	public Activity launchAndAccept() {
		launch();
		Dialog policy = dialog();
		if (policy != null && policy.findViewById(R.id.agree) != null) {
			policy.findViewById(R.id.agree).performClick();
			settle();
		}
		android.app.AlertDialog consent = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		if (consent != null && consent.isShowing()) {
			shadowOf(consent).clickOnItem(0);
			settle();
		}
		return top();
	}

	/** Closes the tip the window shows over itself (the side-menu hint) with its OK button, if one shows. */
	public void dismissHint() {
		Dialog tip = dialog();
		if (tip != null && tip.findViewById(android.R.id.button1) != null) {
			tip.findViewById(android.R.id.button1).performClick();
			settle();
		}
	}

	/** Taps the item with this title in the top window's side menu, as a user does, and follows it. */
	public void sideMenu(String title) {
		android.widget.ListView menu = ((unnamed.MenuDrawerActivity) top()).menuList;
		for (int i = 0; i < menu.getCount(); i++) {
			Object item = menu.getItemAtPosition(i);
			if (item instanceof android.view.MenuItem && title.contentEquals(((android.view.MenuItem) item).getTitle())) {
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getItemIdAtPosition(i));
				settle();
				dismissHint();
				return;
			}
		}
		throw new AssertionError("no side-menu item " + title + " in " + top().getClass().getSimpleName());
	}

	/**
	 * Picks the entry with this title in the top window's toolbar drop-down (the page list a phone
	 * shows in place of tabs), as a user's tap on it does, and follows it.
	 */
	public void dropDown(String title) {
		android.widget.Spinner list = spinnerWith(top().getWindow().getDecorView(), title);
		if (list == null) {
			throw new AssertionError("no drop-down entry " + title + " in " + top().getClass().getSimpleName());
		}
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equalsIgnoreCase(String.valueOf(list.getItemAtPosition(i)))) {
				list.setSelection(i);
				settle();
				return;
			}
		}
	}

	private static android.widget.Spinner spinnerWith(View view, String title) {
		if (view instanceof android.widget.Spinner && view.isShown()) {
			android.widget.Spinner list = (android.widget.Spinner) view;
			for (int i = 0; i < list.getCount(); i++) {
				if (title.equalsIgnoreCase(String.valueOf(list.getItemAtPosition(i)))) {
					return list;
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				android.widget.Spinner found = spinnerWith(((ViewGroup) view).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Taps the row (of a list or grid, or a view that takes taps) that shows a text containing
	 * this one, under the given view, as a user does, and follows it.
	 */
	public void tapRow(View root, String text) {
		View v = textView(root, text);
		if (v == null) {
			throw new AssertionError("no row with " + text + " in " + top().getClass().getSimpleName());
		}
		for (; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				break;
			}
			if (v.hasOnClickListeners()) {
				v.performClick();
				break;
			}
		}
		settle();
	}

	/** The view under this one that shows a text containing this one. */
	public static View textView(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = textView(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/**
	 * Runs the main thread, 50 ms of app time at a time, following the activities and services
	 * the app starts or stops and the activities it finishes, until nothing has happened for 1 s
	 * (or 10 s have passed).
	 */
	public void settle() {
		long quiet = 0;
		for (long t = 0; quiet < 1000 && t < 10000; t += 50) {
			matchManifestReceivers();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			quiet += 50;
			pauseForBackgroundWork();
			if (backgroundBusy()) {
				quiet = 0;
			}
			while (follow()) {
				shadowOf(Looper.getMainLooper()).idle();
				quiet = 0;
			}
		}
	}

	/** The app's background threads run in real time: a short wait lets their work come back. */
	private static void pauseForBackgroundWork() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Whether the app's background threads (its AsyncTasks and Bolts tasks) still have work: a
	 * task queued, or one running. A task that waits for good (a worker taking from a queue of its
	 * own) is not work.
	 */
	private static boolean backgroundBusy() {
		return queued(android.os.AsyncTask.THREAD_POOL_EXECUTOR) || queued(bolts.Task.BACKGROUND_EXECUTOR)
				|| taskRunning();
	}

	private static boolean queued(java.util.concurrent.Executor executor) {
		return executor instanceof java.util.concurrent.ThreadPoolExecutor
				&& !((java.util.concurrent.ThreadPoolExecutor) executor).getQueue().isEmpty();
	}

	private static boolean taskRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			Thread t = thread.getKey();
			if (t == Thread.currentThread() || t.getState() == Thread.State.WAITING
					|| t.getContextClassLoader() != Host.class.getClassLoader()) {
				continue;
			}
			boolean inTask = false;
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getMethodName().equals("getTask")) {
					inTask = false;
					break;
				}
				inTask |= frame.getMethodName().equals("runWorker")
						&& frame.getClassName().equals(java.util.concurrent.ThreadPoolExecutor.class.getName());
			}
			if (inTask) {
				return true;
			}
		}
		return false;
	}


	private boolean follow() {
		Activity top = top();
		if (top != null && top.isFinishing()) {
			pop();
			return true;
		}
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started != null) {
			push(started, requestCodeOf(started, top));
			return true;
		}
		if (top != null && answerPermissions(top)) {
			return true;
		}
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			runService(service);
			return true;
		}
		Intent stopped = shadowOf(app).getNextStoppedService();
		if (stopped != null) {
			ServiceController<? extends Service> running = services.remove(stopped.getComponent().getClassName());
			if (running != null) {
				running.destroy();
			}
			return true;
		}
		return false;
	}

	/**
	 * Answers the system's permission dialog over the top window as a user who allows: Android
	 * grants what the app's manifest asks for on this version and denies, with no dialog, what it
	 * does not (or asks for only up to an older version); the window, covered by the dialog
	 * meanwhile, hears the results as it comes back. Each request is answered once.
	 */
	private boolean answerPermissions(Activity top) {
		ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
		if (asked == null || answeredRequests.contains(asked)) {
			return false;
		}
		answeredRequests.add(asked);
		List<String> declared;
		try {
			String[] names = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
			declared = java.util.Arrays.asList(names == null ? new String[0] : names);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		int[] results = new int[asked.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) {
			boolean allowed = declared.contains(asked.requestedPermissions[i]);
			if (allowed) {
				shadowOf(app).grantPermissions(asked.requestedPermissions[i]);
			}
			results[i] = allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
		ActivityController<? extends Activity> window = stack.get(stack.size() - 1);
		boolean resumed = state(window).equals("RESUMED");
		if (resumed) {
			window.pause();
		}
		top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
		if (resumed) {
			window.resume();
		}
		return true;
	}

	/** Whether a service of the app runs: started and not stopped. */
	public boolean running(Class<? extends Service> cls) {
		return services.containsKey(cls.getName());
	}

	/** Ends the services still running, as when the app's process ends. */
	public void stopServices() {
		for (ServiceController<? extends Service> running : services.values()) {
			running.destroy();
		}
		services.clear();
		settle();
	}

	/**
	 * The request code of a start, -1 for a plain one. Robolectric logs each start twice: in the
	 * list of starts and, with its request code, in the list of starts for a result; the two are
	 * paired here, so an activity comes on top once.
	 */
	private int requestCodeOf(Intent started, Activity any) {
		if (any != null) {
			for (ShadowActivity.IntentForResult r; (r = shadowOf(any).getNextStartedActivityForResult()) != null; ) {
				forResults.add(r);
			}
		}
		for (int i = 0; i < forResults.size(); i++) {
			if (forResults.get(i).intent == started) {
				return forResults.remove(i).requestCode;
			}
		}
		return -1;
	}

	private void push(Intent intent, int requestCode) {
		ComponentName target = intent.getComponent();
		if (target == null) {
			// As Android resolves it: the app's own activity whose manifest entry answers the intent.
			ResolveInfo answer = app.getPackageManager().resolveActivity(intent, 0);
			target = answer == null ? null : new ComponentName(answer.activityInfo.packageName, answer.activityInfo.name);
		}
		if (target == null || !app.getPackageName().equals(target.getPackageName())) {
			external.add(intent);
			externalRequestCodes.add(requestCode);
			return;
		}
		intent = new Intent(intent).setComponent(target);
		opened.add(intent);
		Class<? extends Activity> cls = classOf(target, Activity.class);
		// As Android does: NEW_TASK with CLEAR_TASK starts the task anew; CLEAR_TOP ends the windows
		// above the one of the same class in the task, and that one too unless SINGLE_TOP hands it
		// the intent; SINGLE_TOP alone hands the intent to a top window of the same class.
		int flags = intent.getFlags();
		boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		int reuse = -1;
		if ((flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK))
				== (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
			end(0);
		} else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().getClass() == cls && !stack.get(i).get().isFinishing()) {
					reuse = singleTop ? i : -1;
					end(singleTop ? i + 1 : i);
					break;
				}
			}
		} else if (singleTop && top() != null && top().getClass() == cls && !top().isFinishing()) {
			reuse = stack.size() - 1;
		}
		if (reuse >= 0) {
			ActivityController<? extends Activity> again = stack.get(reuse);
			if (state(again).equals("RESUMED")) {
				again.pause().newIntent(intent).resume();
			} else {
				again.newIntent(intent).restart().resume();
			}
			return;
		}
		Activity below = top();
		if (below != null && !below.isFinishing()) {
			// As Android does: a floating (dialog) or translucent window leaves the windows below in sight, paused;
			// any other stops them all.
			stack.get(stack.size() - 1).pause();
			if (!floats(target)) {
				for (ActivityController<? extends Activity> under : stack) {
					if (state(under).equals("PAUSED")) {
						under.stop();
					}
				}
			}
		}
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		requestCodes.add(requestCode);
	}

	/** Ends the windows from this place in the stack up, the top one first. */
	private void end(int from) {
		while (stack.size() > from) {
			ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
			requestCodes.remove(requestCodes.size() - 1);
			String state = state(done);
			if (state.equals("RESUMED")) {
				done.pause();
			}
			if (!state.equals("STOPPED")) {
				done.stop();
			}
			done.destroy();
		}
	}

	/** Where the window is in its life (RESUMED, PAUSED, STOPPED...), as its controller has it. */
	private static String state(ActivityController<? extends Activity> controller) {
		return String.valueOf((Object) ReflectionHelpers.getField(controller, "currentState"));
	}

	/**
	 * The user comes back with back from the other app's screen last started (the system's
	 * settings...): the app's top window stops and starts again, and hears RESULT_CANCELED when it
	 * asked for a result, as Android does.
	 */
	public void backFromExternal() {
		ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
		int last = external.size() - 1;
		top.pause().stop().restart();
		if (externalRequestCodes.get(last) >= 0) {
			shadowOf(top.get()).receiveResult(external.get(last), Activity.RESULT_CANCELED, null);
		}
		top.resume();
		settle();
	}

	private void pop() {
		int last = stack.size() - 1;
		ActivityController<? extends Activity> done = stack.remove(last);
		int requestCode = requestCodes.remove(last);
		Activity finished = done.get();
		ShadowActivity finishedShadow = shadowOf(finished);
		done.pause().stop().destroy();
		Activity below = top();
		if (below != null) {
			if (requestCode >= 0) {
				shadowOf(below).receiveResult(finished.getIntent(), finishedShadow.getResultCode(),
						finishedShadow.getResultIntent());
			}
			// The windows in sight again start again: the top one and those below floating ones.
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (state(stack.get(i)).equals("STOPPED")) {
					stack.get(i).restart();
				}
				if (!floats(stack.get(i).get().getComponentName())) {
					break;
				}
			}
			stack.get(stack.size() - 1).resume();
		}
	}

	/** Whether the window's theme in the manifest floats (a dialog) or lets the windows below show through. */
	private boolean floats(ComponentName window) {
		try {
			Resources.Theme theme = app.getResources().newTheme();
			theme.applyStyle(app.getPackageManager().getActivityInfo(window, 0).getThemeResource(), true);
			TypedArray is = theme.obtainStyledAttributes(
					new int[] {android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
			return is.getBoolean(0, false) || is.getBoolean(1, false);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * As Android does, a service runs once: a later start reaches the running one, until it stops
	 * itself or is stopped.
	 */
	private void runService(Intent intent) {
		for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
			ServiceController<? extends Service> gone = services.remove(stopped.getComponent().getClassName());
			if (gone != null) {
				gone.destroy();
			}
		}
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> running = services.get(name);
		if (running != null && shadowOf(running.get()).isStoppedBySelf()) {
			services.remove(name).destroy();
			running = null;
		}
		if (running == null) {
			running = Robolectric.buildService(classOf(intent.getComponent(), Service.class), intent).create();
			services.put(name, running);
		}
		running.withIntent(intent).startCommand(0, services.size());
	}

	private <T> Class<? extends T> classOf(ComponentName component, Class<T> type) {
		try {
			return Class.forName(component.getClassName()).asSubclass(type);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("not in the app: " + component, e);
		}
	}

	/**
	 * Answers an intent kept in {@link #external} as the other app does when its window closes:
	 * the top activity, covered meanwhile, gets the result and comes back to the front.
	 */
	public void answer(Intent request, int resultCode, Intent result) {
		ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
		top.pause().stop();
		shadowOf(top.get()).receiveResult(request, resultCode, result);
		top.restart().resume();
		settle();
	}

	/**
	 * Runs the jobs the app gave JobScheduler, as JobScheduler does once their time has come and
	 * their network is there: the job's service gets the job's parameters, and a job that runs once
	 * is dropped when it is finished (unless it asks to run again). Waits up to 3 minutes a job.
	 * Work queued for a JobIntentService is not run here.
	 */
	public void runScheduledJobs() {
		JobScheduler scheduler = app.getSystemService(JobScheduler.class);
		for (JobInfo job : scheduler.getAllPendingJobs()) {
			Class<? extends Service> cls = classOf(job.getService(), Service.class);
			if (!JobService.class.isAssignableFrom(cls)) {
				continue;
			}
			JobService service = (JobService) Robolectric.buildService(cls).create().get();
			JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
					ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
					ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
					ClassParameter.from(Bundle.class, job.getTransientExtras()), ClassParameter.from(ClipData.class, null),
					ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
					ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
					ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
					ClassParameter.from(Network.class, null));
			if (service.onStartJob(params)) {
				for (int i = 0; i < 3600 && !shadowOf(service).getIsJobFinished(); i++) {
					shadowOf(Looper.getMainLooper()).idle();
					pauseForBackgroundWork();
				}
			}
			if (!job.isPeriodic() && !shadowOf(service).getIsRescheduleNeeded()) {
				scheduler.cancel(job.getId());
			}
			settle();
		}
	}

	/** Taps an item of the top window's side menu. */
	public void sideMenu(int itemId) {
		unnamed.MenuDrawerActivity wnd = (unnamed.MenuDrawerActivity) top();
		for (int i = 0; i < wnd.menuAdapter.getCount(); i++) {
			if (wnd.menuAdapter.getItem(i) != null && wnd.menuAdapter.getItem(i).getItemId() == itemId) {
				int position = i + wnd.menuList.getHeaderViewsCount();
				wnd.menuList.performItemClick(null, position, wnd.menuList.getItemIdAtPosition(position));
				settle();
				return;
			}
		}
		throw new AssertionError("no side menu item " + itemId + "\n" + describe());
	}

	/** An app's package as the package manager lists it: its name, label and version. */
	public static PackageInfo packageInfo(String pkg, String label, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		return info;
	}

	/**
	 * Installs the package on the phone, with a launcher entry (MAIN / LAUNCHER) when asked; as
	 * Android, it stamps the install's time (an update keeps the first one) where the test gives
	 * none (an app installed before the test).
	 */
	public void install(PackageInfo info, boolean launcher) {
		if (info.lastUpdateTime == 0) {
			info.lastUpdateTime = System.currentTimeMillis();
			try {
				info.firstInstallTime = app.getPackageManager().getPackageInfo(info.packageName, 0).firstInstallTime;
			} catch (PackageManager.NameNotFoundException e) {
				info.firstInstallTime = info.lastUpdateTime;
			}
		}
		shadowOf(app.getPackageManager()).installPackage(info);
		if (launcher) {
			ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		}
	}

	/** Taps the row of the preference with this key in a settings list, as a user does, and follows it. */
	public Preference tapSetting(ListView list, String key) {
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
				settle();
				return (Preference) row;
			}
		}
		throw new AssertionError("no setting " + key + "\n" + describe());
	}

	/** Opens one of the app's windows as the launcher or another app does, and lets the app run. */
	public Activity open(Intent intent) {
		push(intent, -1);
		settle();
		return top();
	}

	/** Fires the alarm that the app set for the action, as the alarm manager does when it is due. */
	public void fireAlarm(String action) {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm due = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				due = alarm;
			}
		}
		if (due == null) {
			throw new IllegalStateException("no alarm set for " + action);
		}
		shadowOf(alarms).fireAlarm(due);
		settle();
	}

	/**
	 * Sets the phone's time zone and tells the apps, as the system does; any offset, where Android
	 * takes named zones only, so that a test puts midnight where it needs it. The alarm manager is
	 * asked first: Robolectric sets back, after the test, the zone it first saw.
	 */
	public void setTimeZone(java.util.TimeZone zone) {
		app.getSystemService(AlarmManager.class);
		java.util.TimeZone.setDefault(zone);
		app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra(Intent.EXTRA_TIMEZONE, zone.getID()));
	}

	/**
	 * Adds the provider's widget to the home screen as a launcher does: the system knows the
	 * provider from its manifest entry and appwidget-provider xml, binds a new widget id to it and
	 * tells the provider (enabled for its first widget, then an update for the new id); the
	 * launcher then opens the configuration window that the xml names, for the new id.
	 */
	public int addWidget(Class<? extends AppWidgetProvider> providerClass) {
		ComponentName provider = new ComponentName(app, providerClass);
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		ShadowAppWidgetManager shadow = shadowOf(widgets);
		AppWidgetProviderInfo info = null;
		for (AppWidgetProviderInfo installed : widgets.getInstalledProviders()) {
			info = provider.equals(installed.provider) ? installed : info;
		}
		if (info == null) {
			info = providerInfo(provider);
			shadow.addInstalledProvider(info);
		}
		boolean first = widgets.getAppWidgetIds(provider).length == 0;
		int id = ++lastWidgetId;
		shadow.setAllowedToBindAppWidgets(true);
		// The launcher draws each update into the widget's frame anew.
		shadow.setAlwaysRecreateViewsDuringUpdate(true);
		widgets.bindAppWidgetIdIfAllowed(id, provider);
		if (first) {
			deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		}
		deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		settle();
		if (info.configure != null) {
			push(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(info.configure)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id), -1);
			settle();
		}
		return id;
	}

	/**
	 * An explicit broadcast reaches the named receiver alone (Robolectric also hands it to every
	 * receiver whose filter has its action): a new instance of it, on the main thread.
	 */
	private void deliver(ComponentName receiver, Intent intent) {
		BroadcastReceiver instance = ReflectionHelpers.callConstructor(classOf(receiver, BroadcastReceiver.class));
		instance.onReceive(app, intent.setComponent(receiver));
	}

	/** The provider's info, as the system reads it from the appwidget-provider xml it names. */
	private AppWidgetProviderInfo providerInfo(ComponentName provider) {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = provider;
		try {
			info.providerInfo = app.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA);
			XmlResourceParser xml = app.getResources()
					.getXml(info.providerInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
			while (xml.next() != XmlPullParser.START_TAG) {
			}
			String android = "http://schemas.android.com/apk/res/android";
			info.initialLayout = xml.getAttributeResourceValue(android, "initialLayout", 0);
			String configure = xml.getAttributeValue(android, "configure");
			info.configure = configure == null ? null : new ComponentName(provider.getPackageName(), configure);
		} catch (Exception e) {
			throw new IllegalStateException("no appwidget-provider for " + provider, e);
		}
		return info;
	}

	/** What the home screen shows of the widget. */
	public View widget(int id) {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
	}

	/**
	 * The rows of a list in a widget, as a launcher gets them: from the RemoteViewsService that the
	 * provider named for the list, asked for its views as the system asks it.
	 */
	public List<View> widgetRows(int id, int listId) {
		AbsListView list = widget(id).findViewById(listId);
		RemoteViewsAdapter adapter = ReflectionHelpers.getField(list, "mRemoteAdapter");
		Intent intent = adapter.getRemoteViewsServiceIntent();
		RemoteViewsService service = Robolectric.buildService(classOf(intent.getComponent(), RemoteViewsService.class),
				intent).create().get();
		RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
		factory.onCreate();
		factory.onDataSetChanged();
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < factory.getCount(); i++) {
			rows.add(factory.getViewAt(i).apply(app, list));
		}
		return rows;
	}

	/** The dialog shown over the top activity, if any. */
	public Dialog dialog() {
		Activity top = top();
		if (top instanceof FragmentActivity) {
			for (Fragment f : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
				if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
						&& ((DialogFragment) f).getDialog().isShowing()) {
					return ((DialogFragment) f).getDialog();
				}
			}
		}
		Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return latest != null && latest.isShowing() ? latest : null;
	}

	/** The texts that a view shows, one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/**
	 * The text of the page a web view shows, as the view loads it from the app's assets (which
	 * Robolectric's web view does not): its body, from the element that the URL's anchor names on
	 * if it has one. A missing page or anchor fails.
	 */
	public String page(android.webkit.WebView view) {
		String url = shadowOf(view).getLastLoadedUrl();
		String[] parts = url.replaceFirst("^file:///android_asset/", "").split("#", 2);
		String html;
		try (java.io.InputStream in = app.getAssets().open(parts[0])) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceFirst("(?s).*?<body>", "");
		} catch (java.io.IOException e) {
			throw new AssertionError("no page " + url, e);
		}
		if (parts.length > 1) {
			int at = html.indexOf("id=\"" + parts[1] + "\"");
			if (at < 0) {
				throw new AssertionError("no anchor in " + url);
			}
			html = html.substring(html.indexOf('>', at) + 1);
		}
		return html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
	}

	/** The top window's fragment of that type. */
	public <T extends Fragment> T fragment(Class<T> type) {
		for (Fragment f : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " in\n" + describe());
	}

	/** What the screen shows: the window's title, its texts and its buttons. */
	public String describe() {
		Activity top = top();
		StringBuilder sb = new StringBuilder();
		sb.append("window: ").append(top == null ? "none" : top.getClass().getSimpleName()).append('\n');
		if (top != null) {
			sb.append("title: ").append(top.getTitle()).append('\n');
			if (processEnded) {
				sb.append("(the app has ended its process)\n");
			}
			describe(top.getWindow().getDecorView(), sb);
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			sb.append("dialog:\n");
			describe(dialog.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private static void describe(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				sb.append(view instanceof Button ? "  button: " : "  text: ").append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), sb);
			}
		}
	}

	/** Draws the top window, and the dialog at the bottom of it, to target/NAME.png. */
	public File snapshot(String name) throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = dialog();
		if (dialog != null) {
			View sheet = dialog.getWindow().getDecorView();
			canvas.translate(0, Math.max(0, root.getHeight() - sheet.getHeight()));
			sheet.draw(canvas);
		}
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
