/*
 * Keeps one bound connection per add-on service component and runs callbacks against its binder on
 * a private background HandlerThread. Callers go through execute or switchTo. connect binds the
 * service, and once it connects, wraps the binder, queues a registerListener call and drains the
 * pending queue. enqueue posts a callback straight to the handler when the record is connected, or
 * parks it in the record's pending queue otherwise. A callback that throws or finds no binder is
 * parked too, so the next connect retries it. The connections map and each record are touched by
 * the caller's thread, the main-thread connection callbacks and the handler thread.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Pair;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class BatteryAddOnHost {
	public static interface ServiceCallback {
		void call(AddOnApi svr) throws RemoteException;
	}

	/**
	 * Callbacks keyed by 0 and 1; entry 1 is executed right after each connection made with
	 * onDemand false.
	 */
	public static final SparseArray<ServiceCallback> serviceFactories = new SparseArray<>();

	static {
		serviceFactories.put(0, new ActionCallback2(0));
		serviceFactories.put(1, new ActionCallback2(1));
	}

	/**
	 * Per-component state: connected and service are set when the binder arrives and cleared on
	 * disconnect. pending holds (key, callback) pairs waiting for a binder and is also the lock
	 * for that queue.
	 */
	public static class ServiceRecord {
		public ComponentName component;
		public AddOnApi service;
		public ServiceConnection connection;
		public boolean connected = false;
		public final Queue<Pair<Object, ServiceCallback>> pending = new LinkedList<>();
	}

	public final Context context;
	public final Looper looper;
	public final Handler handler;
	public final Map<ComponentName, ServiceRecord> connections = new HashMap<>();
	public boolean destroyed;

	public BatteryAddOnHost(final Context context) {
		this.context = context.getApplicationContext();
		// All service callbacks run on this thread's looper, off the caller's thread.
		final HandlerThread t = new HandlerThread("BatteryAddOnHost");
		t.start();
		looper = t.getLooper();
		handler = new Handler(looper);
	}

	public final boolean isActive() {
		return !destroyed;
	}

	public static boolean isValidType(final int type) {
		return type > 0 && type <= 1;
	}

	public final void switchTo(final ComponentName component) {
		if (!isActive()) {
			return;
		}
		// A component already in the map leaves everything untouched. Otherwise every existing
		// binding is dropped, and for a non-null component one eager (onDemand false) connection
		// takes its place. A null component just disconnects everything.
		if (null == component || !connections.containsKey(component)) {
			for (ComponentName curr_comp : connections.keySet()) {
				final ServiceRecord record = connections.get(curr_comp);
				if (!isActive()) {
					continue;
				}
				record.service = null;
				if (null != record.connection) {
					context.unbindService(record.connection);
					record.connection = null;
				}
			}
			connections.clear();
			if (null != component) {
				final ServiceRecord record = connect(component, false);
				if (null != record) {
					connections.put(component, record);
				}
			}
		}
	}

	/**
	 * Binds lazily with onDemand true on first use; if the bind fails the method returns and the
	 * callback is discarded.
	 */
	public final void execute(final ComponentName component, final ServiceCallback cb, final int flags, final Object flagObj) {
		if (!isActive()) {
			return;
		}
		ServiceRecord record = connections.get(component);
		if (null == record) {
			record = connect(component, true);
			if (null == record) {
				return;
			}
			connections.put(component, record);
		}
		enqueue(record, cb, flags, flagObj);
	}

	/**
	 * Returns null when inactive, or when bindService refuses or throws SecurityException. The
	 * record is not stored here, so callers must put it into connections themselves.
	 */
	public final ServiceRecord connect(final ComponentName component, final boolean onDemand) {
		if (!isActive()) {
			return null;
		}
		final ServiceRecord record = new ServiceRecord();
		record.component = component;
		record.connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// Set before enqueueing so that the registerListener call below is posted to the
				// handler rather than parked.
				record.connected = true;
				record.service = AddOnApi.AddOnStub.asInterface(binder);
				enqueue(record, new ServiceCallback() {
					@Override
					public void call(AddOnApi svr) throws RemoteException {
						try {
							svr.registerListener(null, onDemand);
						} catch (SecurityException e) {}
					}
				}, 0, null);
				// execute looks the record up by component in connections, so an eager connection
				// runs factory 1 through the same record.
				if (!onDemand) {
					execute(record.component, serviceFactories.get(1), 0, null);
				}
				synchronized (record.pending) {
					if (!record.connected) {
						return;
					}
					// Re-post queued calls, keeping only the first one per key
					Set<Object> posted = new HashSet<>();
					final Iterator<Pair<Object, ServiceCallback>> i = record.pending.iterator();
					while (i.hasNext()) {
						final Pair<Object, ServiceCallback> entry = i.next();
						// Entries with a null key are all re-posted, but a later entry whose key
						// was already posted stays in the queue. Re-posting uses flags 0, so any
						// original delay is dropped.
						final boolean shouldPost = null == entry.first || !posted.contains(entry.first);
						if (shouldPost) {
							final ServiceCallback cb = entry.second;
							if (null != entry.first) {
								posted.add(entry.first);
							}
							enqueue(record, cb, 0, null);
							i.remove();
						}
					}
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// After unbinding, this record is no longer bound. The map entry is removed on
				// another thread, so a later execute for the component binds a fresh record.
				context.unbindService(this);
				record.connection = null;
				record.service = null;
				record.connected = false;
				TaskExecutor.executeOn(new TaskExecutor.NoErrorListener() {
					@Override
					public void run() {
						connections.remove(name);
					}
				}, ThreadPool.DEFAULT);
			}
		};

		try {
			final Intent intent = new Intent().setComponent(component);
			if (!context.bindService(intent, record.connection, Context.BIND_AUTO_CREATE)) {
				return null;
			}
		} catch (SecurityException e) {
			return null;
		}
		return record;
	}

	public final void enqueue(final ServiceRecord record, final ServiceCallback cb,
			final int flags, final Object flagObj) {
		if (!isActive()) {
			return;
		}
		final Object key;
		// A key exists only with a positive delay and a flag object. Example: flags 500 and
		// flagObj "sync" give key (component, "sync") and a call 500 ms later; a second such call
		// inside that window removes the first, so only the latest runs.
		if (flags <= 0 || null == flagObj) {
			key = null;
		} else {
			key = new Pair<>(record.component, flagObj);
		}
		final Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					if (null == record.service) {
						throw new IllegalArgumentException("Binder is unavailable.");
					}
					cb.call(record.service);
				} catch (Exception e) {
					synchronized (record.pending) {
						record.pending.add(new Pair<>(key, cb));
					}
				}
			}
		};
		if (record.connected) {
			if (null != key) {
				handler.removeCallbacksAndMessages(key);
			}
			if (flags > 0) {
				handler.postAtTime(task, key, SystemClock.uptimeMillis() + flags);
			} else {
				handler.post(task);
			}
		} else {
			// Not connected yet: the callback is added to pending on the handler thread and waits
			// for onServiceConnected to re-post it.
			handler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (record.pending) {
						record.pending.add(new Pair<>(key, cb));
					}
				}
			});
		}
	}
}
