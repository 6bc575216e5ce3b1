package com.lorsaza.gphone.uninstaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSigningInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
	/** Intents that only another app (the system's settings, the uninstaller, a browser...) answers. */
	public final List<Intent> external = new ArrayList<>();
	/** Starts for a result not yet paired with their twin in the list of starts (requestCodeOf). */
	private final List<ShadowActivity.IntentForResult> forResults = new ArrayList<>();
	/** Set when the app ends its own process (its checks fail on a build not signed by its maker). */
	public static volatile boolean processEnded;

	static {
		// On a device the process would be gone; here the JVM runs the tests, so the app's exit is
		// noted and refused (the app swallows the refusal), and the host's own exit goes through.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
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
		playServices.applicationInfo = new android.content.pm.ApplicationInfo();
		playServices.applicationInfo.packageName = playServices.packageName;
		shadowOf(app.getPackageManager()).installPackage(playServices);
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

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/**
	 * Runs the main thread, 50 ms of app time at a time, following the activities and services
	 * the app starts and the activities it finishes, until nothing has happened for 1 s (or 10 s
	 * have passed).
	 */
	public void settle() {
		long quiet = 0;
		for (long t = 0; quiet < 1000 && t < 10000; t += 50) {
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

	/** Whether the app's background threads (its AsyncTasks and Bolts tasks) still have work. */
	private static boolean backgroundBusy() {
		return busy(android.os.AsyncTask.THREAD_POOL_EXECUTOR, 0)
				|| busy(bolts.Task.BACKGROUND_EXECUTOR, waitingLogWriters());
	}

	private static boolean busy(java.util.concurrent.Executor executor, int idle) {
		if (executor instanceof java.util.concurrent.ThreadPoolExecutor) {
			java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) executor;
			return pool.getActiveCount() > idle || !pool.getQueue().isEmpty();
		}
		return false;
	}

	/**
	 * The app's logs are written by workers that wait for entries on a Bolts thread for as long as
	 * the app runs; one that waits has no work.
	 */
	private static int waitingLogWriters() {
		int n = 0;
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey().getState() == Thread.State.WAITING) {
				for (StackTraceElement frame : thread.getValue()) {
					if (frame.getClassName().equals("unnamed.LogCache$QueueWorker")) {
						n++;
						break;
					}
				}
			}
		}
		return n;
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
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			runService(service);
			return true;
		}
		return false;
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
			return;
		}
		intent = new Intent(intent).setComponent(target);
		Activity below = top();
		if (below != null && !below.isFinishing()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		Class<? extends Activity> cls = classOf(target, Activity.class);
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		requestCodes.add(requestCode);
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
			stack.get(stack.size() - 1).restart().resume();
		}
	}

	private void runService(Intent intent) {
		Class<? extends Service> cls = classOf(intent.getComponent(), Service.class);
		Robolectric.buildService(cls, intent).create().startCommand(0, 1);
	}

	private <T> Class<? extends T> classOf(ComponentName component, Class<T> type) {
		try {
			return Class.forName(component.getClassName()).asSubclass(type);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("not in the app: " + component, e);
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

	/**
	 * Runs the jobs the app has left with the system's job scheduler, as the scheduler does once
	 * their time has come: each job's service is started and asked to run it. (Work queued for a
	 * JobIntentService is not run.)
	 */
	public void runScheduledJobs() {
		android.app.job.JobScheduler scheduler = app.getSystemService(android.app.job.JobScheduler.class);
		for (android.app.job.JobInfo job : scheduler.getAllPendingJobs()) {
			Class<? extends Service> cls = classOf(job.getService(), Service.class);
			if (!android.app.job.JobService.class.isAssignableFrom(cls)) {
				continue;
			}
			android.app.job.JobService service = (android.app.job.JobService) Robolectric.buildService(cls).create().get();
			service.onStartJob(new android.app.job.JobParameters(null, null, job.getId(), job.getExtras(),
					job.getTransientExtras(), null, 0, true, false, false, null, null, null));
			org.robolectric.shadows.ShadowJobService done = Shadow.extract(service);
			for (int i = 0; i < 200 && !done.getIsJobFinished(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				pauseForBackgroundWork();
			}
		}
		settle();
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
